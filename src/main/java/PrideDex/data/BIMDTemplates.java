/*
 * Describes a table template made of columns. Three parallel vectors hold each column's label, its
 * Swing input component and its type name, and column 0 is always the "Name:" text column. getData
 * flattens the template into a list of strings, and setData rebuilds the extra columns by reading
 * that same layout in the same order. numOfFieldsNI is always itemsPerPage times the column count,
 * and it is recomputed whenever the columns are reset or loaded.
 */
package PrideDex.data;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public class BIMDTemplates implements Serializable{

	String theName = null;
	Integer numOfXFields = new Integer(0); // not including the name field
	Integer sizeofFields = new Integer(30);
	Integer sizeofFieldsNI= new Integer(10);
	Integer itemsPerPage = new Integer(15); // number of non-batch items per page
	Integer numOfFieldsNI; // calculated in defaultData() and setData()
	Integer partTF = new Integer(10);		// partition size for text field columns
	Integer partTA = new Integer(100);		// partition size for text area columns

	/**
	 * Element i of vecLabels, vecFields and vecTypes all describe column i, so every add or remove
	 * must touch all three vectors.
	 */
	Vector vecLabels = new Vector();
	Vector vecFields = new Vector();
	Vector vecTypes = new Vector();
	String imPath;

	Boolean noPic = new Boolean(true);
	/**
	 * The string "null" means there is no picture column, and setData derives noPic from this
	 * value.
	 */
	String picCol = "null";

	public BIMDTemplates(){

		defaultData();

	}

	/**
	 * Empties the vectors and nulls every field, so any getter called afterwards throws
	 * NullPointerException.
	 */
	public void cleanUpD(){

		theName = null;
		numOfXFields = null;
		sizeofFields = null;
		sizeofFieldsNI = null;
		itemsPerPage = null;
		numOfFieldsNI = null;
		partTF = null;
		partTA = null;
		Vector vLabels = vecLabels;
		int vLabelsSize = vLabels.size();
		// Removing index 0 size times leaves the vector empty.
		for (int i = 0; i < vLabelsSize; i++ ) {
			vLabels.remove(0);
		}
		vecLabels = null;
		Vector vFields = vecFields;
		int vFieldsSize = (vFields).size();
		for (int i = 0; i < vFieldsSize; i++ ) {
			vFields.remove(0);
		}
		vecFields = null;
		Vector vTypes = vecTypes;
		int vTypesSize = (vTypes).size();
		for (int i = 0; i < vTypesSize; i++ ) {
			vTypes.remove(0);
		}
		vecTypes = null;
		imPath = null;
		noPic = null;
		picCol = null;

	}

	/**
	 * Resets to the single name column, with no extra columns.
	 */
	public void defaultData(){
		
		theName = new String("Basic Template");
		
		sizeofFields = new Integer(30);

		itemsPerPage = new Integer(15); // number of non-batch items per page
		partTF = new Integer(10);		// partition size for text field columns
		partTA = new Integer(100);		// partition size for text area columns
		noPic = new Boolean("true");

		picCol = new String("null");

		// Clearing first means that after the re-add below, the name column is the only column and
		// sits at index 0.
		vecLabels.removeAllElements();
		vecFields.removeAllElements();
		vecTypes.removeAllElements();

		vecLabels.trimToSize() ;
		vecFields.trimToSize();
		vecTypes.trimToSize();

		vecLabels.addElement(new String("Name:"));

		vecFields.addElement(new JTextField(sizeofFields.intValue()));

		vecTypes.addElement(new String("Text"));

		numOfXFields = new Integer(0);
		// 15 items * (1 + 0 extra fields) gives 15.
		numOfFieldsNI = new Integer(itemsPerPage.intValue() * (1 + numOfXFields.intValue()));
		sizeofFieldsNI= new Integer(10);
		imPath = new String( System.getProperty("user.dir") + System.getProperty("file.separator") + "Binaries" + System.getProperty("file.separator"));

	}

	/**
	 * Compares labels, types and picCol only; the field components, sizes and template name are
	 * not compared. Vector.equals compares the elements pairwise with equals.
	 */
	public boolean equalsFields(BIMDTemplates tempObj ){

		if (!tempObj.getLabels().equals(vecLabels)) {
			
			return false;
		}
		int myVecSize = vecLabels.size();
		if ( tempObj.getLabels().size() != myVecSize )
			return false;

		if ( !tempObj.getTypes().equals(vecTypes) )
			return false;

		if ( !this.picCol.equals(tempObj.getpicCol() ) )
			return false;

		return true;

	}

	/**
	 * Layout: entries 0 to 7 are the scalar settings. Next comes one label per extra column, with
	 * a type prefix of t, n or b. Last comes one "true" or "false" per extra column, telling
	 * whether it is single-line. For example, one extra single-line Number column named Age gives
	 * "nAge" at 8 and "true" at 9. Column 0 is skipped because setData keeps its own name column.
	 */
	public Vector getData() {

		Vector result = new Vector();
		result.addElement(sizeofFields.toString());
		result.addElement(sizeofFieldsNI.toString());
		result.addElement(partTF.toString());
		result.addElement(partTA.toString());
		result.addElement(itemsPerPage.toString());
		result.addElement(numOfXFields.toString());
		result.addElement(picCol);
		result.addElement(imPath);

		String colTypeS;
		String tLabelS;

		int tablesize = vecTypes.size();
		for(int i = 1; i < tablesize; i++ ) {
			colTypeS = String.valueOf(vecTypes.elementAt(i));
			tLabelS = String.valueOf(vecLabels.elementAt(i));

			if ( colTypeS.equals("Text") )
				tLabelS = "t" + tLabelS;
			else if ( colTypeS.equals("Number") )
				tLabelS = "n" + tLabelS;
			else if ( colTypeS.equals("Binary") )
				tLabelS = "b" + tLabelS;

			result.addElement(tLabelS);

		}

		for(int i = 1; i < tablesize; i++ ) {

			// JTextField columns are single-line, and any other component, such as the JTextArea
			// built by setData, is written as "false".
			if ( vecFields.elementAt(i) instanceof JTextField )
				result.addElement(new String("true") );
			else
				result.addElement(new String("false") );
		}

		return result;
	}

	/**
	 * Returns the live vector, not a copy, so changes made by the caller alter this template.
	 */
	public Vector getFields() {
		return vecFields;
	}

	public Vector getLabels() {
		return vecLabels;
	}

	/**
	 * The count includes the name column.
	 */
	public int getNumOfFields() {
		return vecLabels.size();
	}

	/**
	 * Text field columns use partTF and all others use partTA.
	 */
	public int getPartSize(int column){

		// Column 0 is the name column, which is a JTextField, so it always gets partTF.
		if ( vecFields.elementAt(column) instanceof JTextField)
			return partTF.intValue();
		else
			return partTA.intValue();
	}

	public int getPartTA(){

		return partTA.intValue();
	}

	public int getPartTF(){

		return partTF.intValue();
	}

	/**
	 * The array has one more entry than there are columns; the last entry gives the image column,
	 * or -1 when noPic is set.
	 */
	public String[] getTemplateDescription() {

		String[] theDesc;

		theDesc = new String[vecLabels.size() + 1];

		for( int i = 0; i < vecLabels.size(); i++ ) {

			theDesc[i] = "Column " + i + ": Label=" + vecLabels.elementAt(i) + "  Type=" + vecTypes.elementAt(i);
		}

		if ( noPic.booleanValue() )
			theDesc[theDesc.length - 1] = "Image Column=-1";
		else
			theDesc[theDesc.length - 1] = "Image Column=" + picCol;


		return theDesc;
	}

	public String getTheName() {

		return theName;
	}

	public Vector getTypes() {
		return vecTypes;
	}

	public String getimPath() {

		return imPath;
	}

	public int getitemsPerPage() {

		return itemsPerPage.intValue();
	}

	public boolean getnoPic() {

		return noPic.booleanValue();
	}

	public int getnumOfFieldsNI() {

		return numOfFieldsNI.intValue();
	}

	public String getpicCol() {

		return picCol;
	}

	public int getsizeofFields() {

		return sizeofFields.intValue();
	}

	public int getsizeofFieldsNI() {

		return sizeofFieldsNI.intValue();
	}

	/**
	 * Input must follow getData's layout and hold at least 8 + 2 * numOfXFields entries. A shorter
	 * array throws ArrayIndexOutOfBoundsException, and a non-numeric size throws
	 * NumberFormatException. theName is not changed.
	 */
	public void setData(String[] input) {

		int tablesize = vecLabels.size();

 		// Index 1 is removed again and again so that only the name column remains at index 0.
 		for( int i = 1; i < tablesize; i++ ) {

			vecLabels.removeElementAt(1);
			vecFields.removeElementAt(1);
			vecTypes.removeElementAt(1);
		}

		vecLabels.trimToSize();;
		vecFields.trimToSize();
		vecTypes.trimToSize();


		int m = 0;
		sizeofFields = new Integer(Integer.parseInt( input[m++] ));
		sizeofFieldsNI= new Integer(Integer.parseInt( input[m++] ));;

		partTF = new Integer(Integer.parseInt( input[m++] ));
		partTA = new Integer(Integer.parseInt( input[m++] ));

		itemsPerPage = new Integer(Integer.parseInt( input[m++] ));

		numOfXFields = new Integer(Integer.parseInt( input[m++] ));
		
		picCol = input[m++];
		if ( picCol.equals("null") )
			noPic = new Boolean(true);
		else
			noPic = new Boolean(false);
		
		imPath =  input[m++];
		// A stored "null" path falls back to the default user.dir/Binaries/ folder.
		if ( imPath.equals("null") )
			imPath = new String( System.getProperty("user.dir") + System.getProperty("file.separator") + "Binaries" + System.getProperty("file.separator"));

		boolean[] singleLine = new boolean[numOfXFields.intValue()];

		for ( int i = 0; i < singleLine.length; i++ ) {

			// The first character picks the type and the rest becomes the label; an empty entry
			// throws StringIndexOutOfBoundsException.
			String temp = input[m].substring(0,1);  // m starts at 8

			if ( temp.equals("t") )
				vecTypes.addElement(new String("Text"));
			else if ( temp.equals("n") )
				vecTypes.addElement(new String("Number"));
			else if ( temp.equals("b") )
				vecTypes.addElement(new String("Binary"));

			vecLabels.addElement(new String(input[m++].substring(1))  );
		}

		for ( int i = 0; i < singleLine.length; i++ ) {

			// Boolean.valueOf gives true only for "true", ignoring case, so any other text makes
			// the column a text area.
			singleLine[i] = Boolean.valueOf( input[m++] ).booleanValue();
		}

		// For example, 15 items per page with 2 extra columns gives 15 * 3 = 45.
		numOfFieldsNI = new Integer(itemsPerPage.intValue() * (1 + numOfXFields.intValue()));

		for ( int i = 0; i < singleLine.length; i++ ) {

			if ( singleLine[i] ) {
				vecFields.addElement(new JTextField(sizeofFields.intValue())  );
			} else {
				// Multi-line columns get a 3-row text area with the same column width.
				vecFields.addElement(new JTextArea(3, sizeofFields.intValue())  );
			}
		}
	}

	public void setTheName(String input) {

		theName = input;
	}

	public void setimPath(String input) {

		imPath = input;
	}

	public void setnoPic(boolean ntf) {

		noPic = new Boolean(ntf);
	}

	public void setpicCol(String input) {

		picCol = input;
	}
}
