/*
 * Holds three vectors together in one serializable object. Each setter stores the caller's vector
 * itself, without copying it. cleanUpD empties each vector and then sets it to null, so the
 * getters return null afterwards.
 */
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

	public void setDbVec(Vector vec) {
		dbVec = vec;
	}

	public Vector getCatVec() {
		return catVec;
	}

	public void setCatVec(Vector vec) {
		catVec = vec;
	}

	public Vector getDVec(){
		
		return dVec;
	}

	public void setDVec(Vector vec){

		dVec = vec;
	}

	public void cleanUpD(){

		int catSize = catVec.size();
		for (int i = 0; i < catSize; i++) {
			catVec.remove(0);
		}
		catVec = null;
		int dSize = dVec.size();
		for (int i = 0; i < dSize; i++) {
			dVec.remove(0);
		}
		dVec = null;
		int dbSize = dbVec.size();
		for (int i = 0; i < dbSize; i++) {
			dbVec.remove(0);
		}
		dbVec = null;
	}

}
