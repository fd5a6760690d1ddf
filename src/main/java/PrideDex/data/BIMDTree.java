package PrideDex.data;

import java.io.Serializable;
import java.util.Vector;

public class BIMDTree implements Serializable{
	
	Vector dbVec = new Vector();
	Vector catVec = new Vector();
	Vector dVec = new Vector();

	public BIMDTree(){
	}

	public Vector getDbVec() {
		return dbVec;
	}

	public void setDbVec(Vector string) {
		dbVec = string;
	}

	public Vector getCatVec() {
		return catVec;
	}

	public void setCatVec(Vector string) {
		catVec = string;
	}

	public Vector getDVec(){
		
		return dVec;
	}

	public void setDVec(Vector vec){

		dVec = vec;
	}

	/**
	 * Empties the vectors in place, so any caller holding the same Vector from the getters or
	 * setters sees it emptied. Getters return null afterwards.
	 */
	public void cleanUpD(){

		Object vObj = null;
		Vector vCat = catVec;
		int vCatSize = vCat.size();
		for (int i = 0; i < vCatSize; i++) {
			vObj = vCat.remove(0);
			vObj = null;
		}
		catVec = null;
		Vector vD = dVec;
		int vDSize = vD.size();
		for (int i = 0; i < vDSize; i++) {
			vObj = vD.remove(0);
			vObj = null;
		}
		dVec = null;
		Vector vecDb = dbVec;
		int vecDbSize = (dbVec).size();
		for (int i = 0; i < vecDbSize; i++) {
			vObj = vecDb.remove(0);
			vObj = null;
		}
		dbVec = null;
	}

}
