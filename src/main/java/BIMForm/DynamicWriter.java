package BIMForm;

import java.util.Hashtable;

/**
 * A source of values that DynamicDef listeners show. dynListeners maps an Integer index to a
 * Vector of Object[]{DynamicDef, String key} pairs; subclasses register and notify them.
 */
public abstract class DynamicWriter {

	protected Hashtable dynListeners = new Hashtable();

	private DynRefInfo writerInfo = new DynRefInfo();

	public DynamicWriter() {
	}

	public DynRefInfo getDynRefInfo() {
		return writerInfo;
	}
}
