package PrideDex.data;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTextField;

import BIMForm.DynamicDef;
import BIMForm.DynamicWriter;

/**
 * Shows an initialized association on the page of its table. The association sends each row's
 * value under the row index; the items it reads send their changes under "item" + row index,
 * and the row's value is then worked out again.
 */
public class AssocDisplay implements DynamicDef {

	BIMAssoc assoc;
	// row index -> the field that shows the row's value
	Hashtable fields = new Hashtable();
	Vector writers = new Vector();

	public AssocDisplay(BIMAssoc assoc) {
		this.assoc = assoc;
	}

	/**
	 * Adds a field for item r of the table and shows in it the value of its association row, r
	 * minus the association's start; an item before the start gets an empty field.
	 */
	JTextField showRow(int r) {
		JTextField f = new JTextField(10);
		f.setEditable(false);
		int row = r - (assoc.getAssocSt().startsWith("*") ? 0 : Integer.parseInt(assoc.getAssocSt()));
		if (row < 0)
			return f;
		fields.put(String.valueOf(row), f);
		assoc.registerDynListener(this, row, String.valueOf(row));
		try {
			assoc.changeItem(row);
		} catch (Exception e) {
		}
		return f;
	}

	/** Forgets the fields of the page shown before. */
	void clearRows() {
		assoc.unregisterDynListener(this);
		fields.clear();
	}

	/** Listens to field column of item, which is row r of the association. */
	void follow(BIMData item, int column, int r) {
		item.registerDynListener(this, column, "item" + r);
		if (!writers.contains(item))
			writers.addElement(item);
	}

	/** Stops listening to the association and the items, before it is initialized again. */
	void detach() {
		for (int i = 0; i < writers.size(); i++)
			((BIMData)writers.elementAt(i)).unregisterDynListener(this);
		writers.removeAllElements();
		clearRows();
	}

	public void dynamicUpdate(Object key, String value) {
		String k = String.valueOf(key);
		if (k.startsWith("item")) {
			try {
				assoc.changeItem(Integer.parseInt(k.substring(4)));
			} catch (Exception e) {
			}
			return;
		}
		Object f = fields.get(k);
		if (f != null)
			((JTextField)f).setText(value);
	}

	public void removeDynWriter(DynamicWriter w) {
		writers.removeElement(w);
		if (w == assoc)
			fields.clear();
	}
}
