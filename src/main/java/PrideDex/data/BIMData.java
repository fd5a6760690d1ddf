/*
 * Stores one record as an array of strings, with the name at index 0, and lets DynamicDef
 * listeners subscribe to single field indexes. Each setData call stores the new value and calls
 * dynamicUpdate(upKey, value) on the listeners for that field. cleanUpD first detaches every
 * listener by calling removeDynWriter on it and then empties the storage.
 */
package PrideDex.data;

import BIMForm.DynRefInfo;
import BIMForm.DynamicDef;
import BIMForm.DynamicWriter;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class BIMData extends DynamicWriter implements Serializable {


	String[] dStorage = new String[0];
	Integer numOfFields;

	String syncDynW = new String("");
	DynRefInfo refInfo = new DynRefInfo();

	public BIMData(){
	}


	/**
	 * Copies the first num entries, so reserved needs at least num elements.
	 */
	public BIMData( String[] reserved, int num ){

		numOfFields = new Integer( num );
		dStorage = new String[num];
		System.arraycopy( reserved, 0, dStorage, 0, num );

	}

	public BIMData( String[] reserved, int num, String[] refKeys ){

		numOfFields = new Integer( num );
		dStorage = new String[num];
		System.arraycopy( reserved, 0, dStorage, 0, num );

		refInfo.setRefType( new String( "String" ) );


		long memorySum = 0;
		for( int i = 0; i < dStorage.length; i++ ) {
			if ( dStorage[i] != null )
				memorySum += (new Integer(dStorage[i].length()).longValue());
		}

		refInfo.setRefDesc( refKeys );
	}

	public void cleanUpD(){

		Enumeration en = dynListeners.keys();

		// All listeners are collected before any removeDynWriter call, so the enumeration of
		// dynListeners finishes before those calls run.
		Vector tempdSRCListener = new Vector();
		while (en.hasMoreElements() ) {

			Object fdkey = en.nextElement();
			Vector refVec =(Vector) dynListeners.get(fdkey) ;

			int refVecSize = refVec.size();
			for ( int i = 0; i < refVecSize; i++ ) {
				// Each entry is {listener, upKey}. A listener registered on several fields is
				// collected, and later detached, once per registration.
				tempdSRCListener.addElement(((Object[]) refVec.elementAt(i))[0]);

			}

		}

		for ( int i = 0; i < tempdSRCListener.size(); i++ ) {

			((DynamicDef) tempdSRCListener.elementAt(i)).removeDynWriter(this);
		}

		for ( int i = 0; i < dStorage.length; i++ ) {

			dStorage[i] = null;
		}

		dStorage = new String[0];
	}

	/**
	 * The copy gets its own array holding the first numOfFields strings, and its refInfo gets the
	 * "String" type and the same ref descriptions.
	 */
	public Object clone(){

		BIMData copy = new BIMData(dStorage, numOfFields.intValue(), refInfo.getRefDesc()  );

		// dynListeners are not copied

		return copy;

	}

	public String getDName(){

		return dStorage[0];
	}

	public String[] getData(){

		String[] copy = new String[numOfFields.intValue()];
		System.arraycopy( dStorage, 0, copy, 0, copy.length );

		return copy;
	}

	public String getData( int index ){

		return dStorage[index];
	}

	public int getSize(){

		return numOfFields.intValue();
	}


	/**
	 * Registrations are appended and never checked for duplicates, so registering twice means the
	 * listener is notified twice per change.
	 */
	public void registerDynListener(DynamicDef linked, int fieldNum, String upKey ){


		Vector vecDef = (Vector) dynListeners.get(new Integer(fieldNum));
		if ( vecDef == null ) {
			vecDef = new Vector();
			dynListeners.put(new Integer(fieldNum), vecDef);
		}
		Object[] structDef = new Object[2];
		structDef[0] = linked;
		structDef[1] = upKey;
		vecDef.addElement(structDef);

	}

	/**
	 * Listeners on this index are called in the order they registered, each with the value just
	 * stored.
	 */
	public void setData(String input, int index ){

		dStorage[index] = input;

		Vector vecDef = (Vector) dynListeners.get(new Integer(index));

		if ( vecDef == null ) {
			return;
		}

		int vecSize = vecDef.size();

		for(int i = 0; i < vecSize; i++ ){

			Object[] getStruct = (Object[]) vecDef.elementAt(i);

			((DynamicDef) getStruct[0]).dynamicUpdate(getStruct[1], dStorage[index]);

		}
	}

	/**
	 * After copying, every listener on every field is notified, even when that field's value did
	 * not change.
	 */
	public void setData(String[] reserved){

		System.arraycopy( reserved, 0, dStorage, 0, numOfFields.intValue() );

		Enumeration en = dynListeners.keys();

		while (en.hasMoreElements() ) {

			// Keys are the Integer field numbers put in by registerDynListener.
			Integer fdkey = (Integer) en.nextElement();
			Vector refVec =(Vector) dynListeners.get(fdkey) ;

			int refVecSize = refVec.size();
			for ( int i = 0; i < refVecSize; i++ ) {

				Object[] getStruct = (Object[]) refVec.elementAt(i);
				(( BIMForm.DynamicDef) getStruct[0]).dynamicUpdate(getStruct[1], dStorage[fdkey.intValue()] );
			}

		}


	}

	/**
	 * Removes every entry whose listener is the same object as rl, on every field. Field vectors
	 * that become empty stay in the map.
	 */
	public void unregisterDynListener(DynamicDef rl ){

		Enumeration en = dynListeners.keys();

		Object[] tempOnlyData = new Object[2];

		int vecSize = -1;
		while (en.hasMoreElements() ) {

			Object theKey = en.nextElement();
			Vector theCVec = (Vector) dynListeners.get(theKey);

			vecSize = theCVec.size();

			int count = 0;

			// The bound shrinks by count, and i-- checks the element that shifted into slot i
			// again. For example, [rl, rl, x] removes index 0 twice and then stops after checking
			// x.
			for ( int i = 0; i < (vecSize - count); i++ ) {

				 tempOnlyData = (Object[]) theCVec.elementAt(i);

				if ( ((DynamicDef) tempOnlyData[0]) == rl) {

					theCVec.removeElementAt(i);
					count++;
					i--;
				}
			}
		}
	}

}
