package BIMForm;

import java.io.Serializable;

/**
 * Describes a referenced value: its type, a description per column and its length.
 */
public class DynRefInfo implements Serializable {

	String refType = "";
	String[] refDesc = new String[0];
	long refLength = 0;

	public void setRefType(String type) {
		refType = type;
	}

	public void setRefDesc(String[] desc) {
		refDesc = desc;
	}

	public String[] getRefDesc() {
		return refDesc;
	}

	public void setRefLength(long length) {
		refLength = length;
	}
}
