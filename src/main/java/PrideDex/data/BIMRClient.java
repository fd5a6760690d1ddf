package PrideDex.data;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The client side that BIMRMIDB calls back: the status line, the live tree and the items of the
 * open tables.
 */
public class BIMRClient {

	BIMDataExec refData;

	public BIMRClient(BIMDataExec refData) {
		this.refData = refData;
	}

	/**
	 * Shows text on the status line. An error also goes to the user error log; detail is "n", ""
	 * or the Exception behind it.
	 */
	public void setLText(String text, boolean isError, Object detail) {
		refData.statusL.setText(text);
		if (isError && refData.rDB != null)
			try {
				refData.rDB.logError(text);
			} catch (Exception e) {
			}
	}

	/**
	 * Adds a node named newName under the branch ("New"), removes the branch ("Remove") or renames
	 * it ("Rename"), in the live tree and the JTree model, and keeps indivTNodes, the dbVec of
	 * treesHash and the open tables' keys in step.
	 */
	public void rearrangeBranches(TreePath tp, String newName, String task) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
		Vector oldKeys = new Vector(), nodes = new Vector(), newKeys = new Vector();
		synchronized (refData.syncTree) {
			Vector dbVec = ((BIMDTree)refData.treesHash.get("localhost")).getDbVec();
			if (task.equals("New")) {
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(newName);
				refData.treeModel.insertNodeInto(child, node, node.getChildCount());
				String key = new TreePath(child.getPath()).toString();
				refData.indivTNodes.put(key, child);
				if (child.getLevel() == 4)
					dbVec.addElement(key);
				refData.tableTree.scrollPathToVisible(new TreePath(child.getPath()));
				return;
			}
			Enumeration en = node.preorderEnumeration();
			while (en.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)en.nextElement();
				String key = new TreePath(n.getPath()).toString();
				refData.indivTNodes.remove(key);
				oldKeys.addElement(key);
				nodes.addElement(n);
			}
			if (task.equals("Remove")) {
				refData.treeModel.removeNodeFromParent(node);
				for (int i = 0; i < oldKeys.size(); i++)
					dbVec.removeElement(oldKeys.elementAt(i));
				return;
			}
			node.setUserObject(newName);
			refData.treeModel.nodeChanged(node);
			for (int i = 0; i < nodes.size(); i++) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)nodes.elementAt(i);
				String key = new TreePath(n.getPath()).toString();
				refData.indivTNodes.put(key, n);
				int at = dbVec.indexOf(oldKeys.elementAt(i));
				if (at != -1)
					dbVec.setElementAt(key, at);
				newKeys.addElement(key);
			}
		}
		// open tables, their result sets and the shown table follow the renamed branch
		synchronized (refData.syncTableI) {
			for (int i = 0; i < oldKeys.size(); i++) {
				String oldKey = String.valueOf(oldKeys.elementAt(i)), key = String.valueOf(newKeys.elementAt(i));
				Object t = refData.openTables.remove(oldKey);
				if (t != null) {
					refData.openTables.put(key, t);
					((BIMDTable)t).setitemFileName(BIMActionHandler.pathParts(key)[4]);
				}
				Object rs = refData.rsHash.remove(oldKey);
				if (rs != null)
					refData.rsHash.put(key, rs);
				if (refData.myActionHandler.deletedIn.remove(oldKey) != null)
					refData.myActionHandler.deletedIn.put(key, key);
				if (refData.currTable.equals(oldKey))
					refData.currTable = key;
				DefaultListModel[] lists = { refData.wonMod, refData.woffMod, refData.tqm };
				for (int j = 0; j < lists.length; j++)
					if (lists[j].indexOf(oldKey) != -1)
						lists[j].setElementAt(key, lists[j].indexOf(oldKey));
			}
		}
		refData.myActionHandler.showTable(refData.currTable);
	}

	/** Stores a new item of the table under itemFileName + pos and shows it. */
	public void enterNewItem(String refID, String[] data, long pos) {
		BIMDTable t = (BIMDTable)refData.openTables.get(refID);
		String key = t.getitemFileName() + pos;
		t.put(key, new BIMData(data, data.length, t.getdatTemplate().getTemplateDescription()));
		t.getholdDItems().addElement(key);
		t.setchangesHaveBeenMade(true);
		refData.myActionHandler.recomputeAssociations(refID);
		refData.myActionHandler.showTable(refID);
	}

	public void editDataObject(String refID, String[] data, String key, boolean fromServer) {
		BIMDTable t = (BIMDTable)refData.openTables.get(refID);
		((BIMData)t.get(key)).setData(data);
		t.setchangesHaveBeenMade(true);
		refData.myActionHandler.showTable(refID);
	}

	/** Removes the item; the table is then saved whole (saveAllData). */
	public void deleteDataObject(String refID, String[] data, String key, boolean fromServer) {
		BIMDTable t = (BIMDTable)refData.openTables.get(refID);
		t.remove(key);
		Vector keys = t.getholdDItems();
		keys.removeElement(key);
		if (t.getvecIndex() >= keys.size())
			t.setvecIndex(Math.max(0, t.getvecIndex() - t.getdatTemplate().getitemsPerPage()));
		t.setchangesHaveBeenMade(true);
		refData.myActionHandler.deletedIn.put(refID, refID);
		refData.myActionHandler.recomputeAssociations(refID);
		refData.myActionHandler.showTable(refID);
	}

	public void dataSaved(String refID) {
		Object t = refData.openTables.get(refID);
		if (t != null)
			((BIMDTable)t).setchangesHaveBeenMade(false);
		setLText("Saved " + refID, false, "");
		refData.myActionHandler.showTable(refID);
	}
}
