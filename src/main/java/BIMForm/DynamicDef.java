package BIMForm;

/**
 * Shows the values of DynamicWriters it is registered with.
 */
public interface DynamicDef {

	/** Shows the new value bound to key. */
	void dynamicUpdate(Object key, String value);

	/** Forgets w; may be called more than once for the same writer. */
	void removeDynWriter(DynamicWriter w);
}
