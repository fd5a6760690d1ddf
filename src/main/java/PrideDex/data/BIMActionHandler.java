package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Runs every command of the main window. Each runs in the worker thread that eQThr started for
 * it: thrCURRs gives that thread's table path and thrTPs the tree branch selected when the
 * command was given. A command that opens a dialog shows it, waits until it is finished and
 * reads its results; each dialog is made once and reset with initRD when opened again.
 */
public class BIMActionHandler implements ActionListener, ItemListener, MouseListener {

	BIMDataExec refData;

	// Thread -> TreePath, Thread -> current table path
	Hashtable thrTPs = new Hashtable();
	Hashtable thrCURRs = new Hashtable();

	// table path -> table path, for tables whose items were deleted since the last save
	Hashtable deletedIn = new Hashtable();
	// table path -> key of the item picked with its page button
	Hashtable selKeys = new Hashtable();
	// copy ID -> Vector of the copied items' values
	Hashtable copies = new Hashtable();
	// command -> its dialog, made once
	Hashtable dialogs = new Hashtable();
	// table of the running result set command
	String rsPath = "";
	// table whose associations aplModel lists
	String aplFor = "";

	public BIMActionHandler(BIMDataExec refData) {
		this.refData = refData;
	}

	public boolean compareTheTwo(String bottomLine, String possable) {
		return refData.rDB.compareTheTwo(bottomLine, possable);
	}

	/** The table path of the command that thread runs, "" if none. */
	public String getCurrPath(Thread thr) {
		Object o = thrCURRs.get(thr);
		return (o == null) ? "" : String.valueOf(o);
	}

	/** "[Database Tree, localhost, Cat, Template, Table]" -> its names. */
	static String[] pathParts(String path) {
		return path.substring(1, path.length() - 1).split(", ");
	}

	TreePath getTP() {
		return (TreePath)thrTPs.get(Thread.currentThread());
	}

	void lowerBSR() {
		synchronized (refData.rDB.syncBSR) {
			refData.rDB.iBSR--;
		}
	}

	void error(String text) {
		refData.myRClient.setLText("Error. " + text, true, "n");
	}

	/**
	 * The dialog of a command: made on first use, reset through its initRD when opened again.
	 */
	Dialog dialogFor(String c, String label) {
		Dialog dlg = (Dialog)dialogs.get(c);
		if (dlg != null) {
			try {
				dlg.getClass().getMethod("initRD", Container.class).invoke(dlg, dlg);
			} catch (Exception e) {
			}
			return dlg;
		}
		Thread cur = Thread.currentThread();
		if (c.equals("Rename Branch"))
			dlg = new SaveAsDialog(refData, c, label);
		else if (c.equals("New Template"))
			dlg = new WriteTemplateDialog(refData, c, label);
		else if (c.equals("Edit Template"))
			dlg = new EditTemplateDialog(refData, c, label);
		else if (c.equals("Delete Item"))
			dlg = new DeleteItemDialog(refData, c, label);
		else if (c.equals("Copy Items"))
			dlg = new CopyItemsDialog(refData, c, label);
		else if (c.equals("Paste Items"))
			dlg = new PasteItemsDialog(refData, c, label);
		else if (c.equals("Delete Items"))
			dlg = new DeleteItemsDialog(refData, c, label);
		else if (c.equals("Search"))
			dlg = new SearchDatabasesDialog(refData, c, label, cur);
		else if (c.equals("Create Result Set"))
			dlg = new CreateResultSetDialog(refData, c, label);
		else if (c.equals("View Result Set"))
			dlg = new ViewResultSetDialog(refData, c, label, cur);
		else if (c.equals("Delete Result Set"))
			dlg = new DeleteResultSetDialog(refData, c, label, cur);
		else if (c.equals("Associations"))
			dlg = new AssociationsDialog(refData, c, label);
		else if (c.equals("Import Server"))
			dlg = new ImportDataDialog(refData, c, label);
		else if (c.equals("Find Web Tables"))
			dlg = new FindWebTablesDialog(refData, c);
		else if (c.equals("Finish Web Page"))
			dlg = new FinishWebPageDialog(refData, c, label);
		else if (c.equals("Backup"))
			dlg = new BackupDatabaseDialog(refData, c, label);
		else if (c.equals("Restore"))
			dlg = new RestoreDatabaseDialog(refData, c, label);
		else if (c.equals("Delete Backups"))
			dlg = new DeleteBackupsDialog(refData, c, label);
		else if (c.equals("Create User"))
			dlg = new CreateUserDialog(refData, c, label);
		else if (c.equals("Edit User"))
			dlg = new EditUserDialog(refData, c, label);
		else if (c.equals("Delete User"))
			dlg = new DeleteUserDialog(refData, c, label);
		else if (c.equals("View User Log"))
			dlg = new ViewUserLogDialog(refData, c, label);
		else if (c.equals("View Connection Log"))
			dlg = new ViewConnectionLogDialog(refData, c, label);
		else if (c.equals("Server Settings"))
			dlg = new ServerSettingsDialog(refData, c, label);
		else
			return null;
		dialogs.put(c, dlg);
		return dlg;
	}

	/** Shows the dialog and waits until its isFinished turns true; true unless it was cancelled. */
	static boolean showAndWait(Dialog dlg) {
		dlg.setVisible(true);
		try {
			while (!((Boolean)dlg.getClass().getMethod("isFinished").invoke(dlg)).booleanValue())
				Thread.sleep(200);
			return !((Boolean)dlg.getClass().getMethod("getVerdict").invoke(dlg)).booleanValue();
		} catch (NoSuchMethodException e) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void actionPerformed(ActionEvent ae) {
		String c = ae.getActionCommand();
		String path = getCurrPath(Thread.currentThread());
		try {
			if (c.equals("New Catalog")) {
				// commands run side by side: a new name is taken and used before the next one is made
				synchronized (refData.syncTree) {
					refData.rDB.rearrangeBranchesR("[Database Tree, localhost]", refData.rDB.createNewCatalog(), "New");
				}
			} else if (c.equals("New Template Branch"))
				newTemplateBranch();
			else if (c.equals("New Table"))
				newTable();
			else if (c.equals("Rename Branch"))
				renameBranch();
			else if (c.equals("Remove Branch"))
				removeBranch();
			else if (c.equals("Close Application"))
				refData.closeApplication();
			else if (c.equals("New Template")) {
				if (showAndWait(dialogFor(c, "Enter a template name:")))
					fillTemplateChoice();
			} else if (c.equals("Edit Template"))
				editTemplate();
			else if (c.equals("Delete Template")) {
				refData.rDB.deleteTemplate(refData.templateChoice.getSelectedItem());
				fillTemplateChoice();
			} else if (c.equals("Save Table"))
				saveTable(path);
			else if (c.equals("Close Table"))
				closeTable(path);
			else if (c.equals("Add Item") || c.equals("Edit Item") || c.equals("Delete Item"))
				changeItem(c.substring(0, c.indexOf(' ')));
			else if (c.equals("Select Item"))
				selectItem(((ActionListThr)Thread.currentThread()).getExtraS());
			else if (c.equals("Previous Page") || c.equals("Next Page"))
				turnPage(c.equals("Next Page"));
			else if (c.equals("Copy Items") || c.equals("Paste Items") || c.equals("Delete Items"))
				showAndWait(dialogFor(c, "Choose a table:"));
			else if (c.equals("Search"))
				search();
			else if (c.equals("Create Result Set") || c.equals("View Result Set") || c.equals("Delete Result Set"))
				resultSets(c, path);
			else if (c.equals("Associations"))
				newAssociation(c, path);
			else if (c.equals("Import Server"))
				showAndWait(dialogFor(c, "Serve an open table to clients on this machine"));
			else if (c.equals("Find Web Tables"))
				findWebTables();
			else if (c.equals("Finish Web Page"))
				finishWebPage();
			else if (c.equals("Print Page") || c.equals("Print Image"))
				print(c, path);
			else if (c.equals("View Queue"))
				new EQueueDialog(refData, "Command Queue").setVisible(true);
			else if (dialogFor(c, c) != null)
				showAndWait((Dialog)dialogs.get(c));
			else
				refData.myRClient.setLText("Command not available: " + c, false, "");
		} catch (Exception e) {
			refData.myRClient.setLText("Error. " + c + " failed", true, e);
		}
	}

	public void itemStateChanged(ItemEvent ie) {
		refData.myRClient.setLText("Auto-Execute " + (refData.autoEE.isSelected() ? "on" : "off"), false, "");
	}

	/**
	 * The clicks on the tree and the lists: open a table, reload a restored table, show a search
	 * result, initialize an association, move a table onto or off the web page.
	 */
	public void mouseClicked(MouseEvent me) {
		Object src = me.getSource();
		if (src == refData.tableTree) {
			openTable(getTP().toString());
			return;
		}
		int row = ((MouseEListThr)Thread.currentThread()).getSelIndex();
		if (src == refData.tableQueue)
			reloadTable(String.valueOf(removeRow(refData.tableQueue, refData.tqm, row)));
		else if (src == refData.searchList)
			showFound(String.valueOf(refData.searchModel.elementAt(row)));
		else if (src == refData.assocPList)
			initAssociation(getCurrPath(Thread.currentThread()), String.valueOf(refData.aplModel.elementAt(row)));
		else if (src == refData.wonL)
			refData.woffMod.addElement(removeRow(refData.wonL, refData.wonMod, row));
		else if (src == refData.woffL)
			refData.wonMod.addElement(removeRow(refData.woffL, refData.woffMod, row));
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	/**
	 * Takes a row off a list and moves up by one the rows of the clicks on it that wait or run,
	 * so that each still names the row it was given for.
	 */
	Object removeRow(Object list, DefaultListModel model, int row) {
		synchronized (refData.syncQI) {
			synchronized (refData.listIHash) {
				Object removed = model.remove(row);
				Vector holds = new Vector((Vector)refData.listIHash.get(list));
				for (int i = refData.eQThr.getEQInd(); i < refData.eventQVec.size(); i++) {
					Vector entry = (Vector)refData.eventQVec.elementAt(i);
					if (entry.size() > 2 && entry.elementAt(1) instanceof MouseEvent
						&& ((MouseEvent)entry.elementAt(1)).getSource() == list)
						holds.addElement(entry.subList(2, entry.size()));
				}
				for (int i = 0; i < holds.size(); i++) {
					java.util.List hold = (java.util.List)holds.elementAt(i);
					int r = ((Integer)hold.get(0)).intValue();
					if (r > row)
						hold.set(0, new Integer(r - 1));
				}
				return removed;
			}
		}
	}

	// ---------------------------------------------------------------- catalog tree and templates

	/** Refuses an empty or restricted name, with the reason on the status line. */
	boolean badName(String name) {
		if (name.length() == 0 || BIMRMIDB.isRestricted(name) || name.indexOf('`') != -1 || name.indexOf(',') != -1) {
			error("The name is empty or holds a restricted character");
			return true;
		}
		return false;
	}

	/** The branch selected when the command was given, if it lies at that depth. */
	TreePath branchAt(int depth, String what) {
		TreePath tp = getTP();
		if (tp == null || tp.getPathCount() != depth) {
			error("Select a " + what + " first");
			return null;
		}
		return tp;
	}

	boolean hasChild(TreePath tp, String name) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
		for (int i = 0; i < node.getChildCount(); i++)
			if (node.getChildAt(i).toString().equals(name)) {
				error(name + " exists already");
				return true;
			}
		return false;
	}

	void newTemplateBranch() throws Exception {
		TreePath tp = branchAt(3, "catalog");
		String name = refData.templateChoice.getSelectedItem();
		if (tp == null || name == null || hasChild(tp, name))
			return;
		refData.rDB.getRTemplates(name);
		refData.rDB.rearrangeBranchesR(tp.toString(), name, "New");
	}

	void newTable() throws Exception {
		TreePath tp = branchAt(4, "template branch");
		if (tp != null)
			synchronized (refData.syncTree) {
				refData.rDB.rearrangeBranchesR(tp.toString(), refData.rDB.createNewFile(), "New");
			}
	}

	/** A table takes the name Databasefile + the new name, for its file. */
	void renameBranch() throws Exception {
		TreePath tp = getTP();
		if (tp == null || tp.getPathCount() < 3) {
			error("Select a catalog, template branch or table to rename");
			return;
		}
		SaveAsDialog sa = (SaveAsDialog)dialogFor("Rename Branch", "Enter the new name:");
		if (!showAndWait(sa) || badName(sa.getTrName()))
			return;
		String name = sa.getTrName(), old = tp.getLastPathComponent().toString();
		if (tp.getPathCount() == 5)
			name = "Databasefile" + name;
		if (hasChild(tp.getParentPath(), name))
			return;
		if (tp.getPathCount() == 5) {
			refData.rDB.renameIFile(old, name);
		} else if (tp.getPathCount() == 4) {
			refData.rDB.renameTemplate(old, name);
			refData.rDB.getRTemplates(name);
			fillTemplateChoice();
		}
		refData.rDB.rearrangeBranchesR(tp.toString(), name, "Rename");
	}

	/** Removes the branch; the tables in it are closed and their files deleted. */
	void removeBranch() throws Exception {
		TreePath tp = getTP();
		if (tp == null || tp.getPathCount() < 3) {
			error("Select a catalog, template branch or table to remove");
			return;
		}
		Vector tables = new Vector();
		Enumeration en = ((DefaultMutableTreeNode)tp.getLastPathComponent()).preorderEnumeration();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)en.nextElement();
			if (n.getLevel() == 4)
				tables.addElement(new TreePath(n.getPath()).toString());
		}
		refData.rDB.rearrangeBranchesR(tp.toString(), "", "Remove");
		for (int i = 0; i < tables.size(); i++) {
			String path = String.valueOf(tables.elementAt(i));
			closeTable(path);
			refData.rDB.deleteDB(pathParts(path)[4]);
		}
	}

	/**
	 * Writes CatalogStorage from the tree under localhost: a line per catalog, its template
	 * branches as s tokens, each followed by its tables as d tokens.
	 */
	public void saveCatalog() {
		try {
			DefaultMutableTreeNode base = refData.rDB.getCatTree();
			String[] lines = new String[base.getChildCount()];
			for (int i = 0; i < lines.length; i++) {
				DefaultMutableTreeNode cat = (DefaultMutableTreeNode)base.getChildAt(i);
				StringBuffer sb = new StringBuffer(cat.toString()).append("`");
				for (int j = 0; j < cat.getChildCount(); j++) {
					DefaultMutableTreeNode s = (DefaultMutableTreeNode)cat.getChildAt(j);
					sb.append("s").append(s.toString()).append("`");
					for (int k = 0; k < s.getChildCount(); k++)
						sb.append("d").append(s.getChildAt(k).toString()).append("`");
				}
				lines[i] = sb.toString();
			}
			try {
				refData.rDB.saveCatalog(lines);
			} finally {
				lowerBSR();
			}
		} catch (Exception e) {
			refData.myRClient.setLText("Error. Unable to save the catalog", true, e);
		}
	}

	void fillTemplateChoice() {
		try {
			String[] names = refData.rDB.getAllTemplateNames();
			refData.templateChoice.removeAll();
			for (int i = 0; i < names.length; i++)
				refData.templateChoice.add(names[i]);
		} catch (Exception e) {
		}
	}

	/**
	 * The template picked in the window goes to a new EditTemplateDialog, whose sendTemplate builds
	 * its form, and back when Done. Its tables are read with the old template and written whole in
	 * the new layout; under a new name, which must be no other template's, its branches are renamed
	 * too.
	 */
	void editTemplate() throws Exception {
		String name = refData.templateChoice.getSelectedItem();
		Vector v = refData.rDB.getRTemplates(name).getData();
		v.insertElementAt(name, 0);
		dialogs.remove("Edit Template");
		EditTemplateDialog et = (EditTemplateDialog)dialogFor("Edit Template", "Edit the template");
		et.sendTemplate(v);
		if (!showAndWait(et))
			return;
		Vector r = et.receiveTemplate();
		String[] values = new String[r.size()];
		r.copyInto(values);
		if (badName(values[0]))
			return;
		if (!values[0].equals(name) && Arrays.asList(refData.rDB.getAllTemplateNames()).contains(values[0])) {
			error(values[0] + " exists already");
			return;
		}
		Vector paths = new Vector(), wasOpen = new Vector(), branches = new Vector();
		synchronized (refData.syncTableI) {
			Vector dbVec = ((BIMDTree)refData.treesHash.get("localhost")).getDbVec();
			for (int i = 0; i < dbVec.size(); i++) {
				String path = String.valueOf(dbVec.elementAt(i));
				if (!pathParts(path)[3].equals(name))
					continue;
				if (refData.openTables.get(path) != null)
					wasOpen.addElement(path);
				loadTable(path);
				paths.addElement(path);
			}
			refData.rDB.rewriteTemplate(name, values);
			BIMDTemplates tmpl = refData.rDB.getRTemplates(values[0]);
			int n = tmpl.getNumOfFields();
			for (int i = 0; i < paths.size(); i++) {
				BIMDTable t = (BIMDTable)refData.openTables.get(paths.elementAt(i));
				for (int k = 0; k < t.getholdDItems().size(); k++) {
					Object key = t.getholdDItems().elementAt(k);
					String[] row = fit(((BIMData)t.get(key)).getData(), n);
					t.put(key, new BIMData(row, n, tmpl.getTemplateDescription()));
				}
				useTemplate(t, tmpl);
			}
		}
		for (Enumeration en = refData.rDB.getCatTree().depthFirstEnumeration(); en.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
			if (node.getLevel() == 3 && node.toString().equals(name) && !values[0].equals(name))
				branches.addElement(new TreePath(node.getPath()).toString());
		}
		for (int i = 0; i < branches.size(); i++)
			refData.rDB.rearrangeBranchesR(String.valueOf(branches.elementAt(i)), values[0], "Rename");
		for (int i = 0; i < paths.size(); i++) {
			String[] parts = pathParts(String.valueOf(paths.elementAt(i)));
			parts[3] = values[0];
			String path = "[" + String.join(", ", parts) + "]";
			// marked as after a delete, so that saveTable writes the table whole
			deletedIn.put(path, path);
			saveTable(path);
			if (!wasOpen.contains(paths.elementAt(i)))
				closeTable(path);
		}
		fillTemplateChoice();
		reinitMain("Template", values[0]);
	}

	// ---------------------------------------------------------------- tables

	/** rDB.getRDatabase, with iBSR lowered after it. */
	Vector readTable(String path) throws Exception {
		try {
			return refData.rDB.getRDatabase(path);
		} finally {
			lowerBSR();
		}
	}

	/**
	 * The open table of the path; a closed one is read with getRDatabase and set up first.
	 * Called holding syncTableI.
	 */
	BIMDTable loadTable(String path) throws Exception {
		BIMDTable t = (BIMDTable)refData.openTables.get(path);
		if (t != null)
			return t;
		Vector got = readTable(path);
		t = (BIMDTable)got.elementAt(0);
		String[] parts = pathParts(path);
		BIMDTemplates tmpl = refData.rDB.getRTemplates(parts[3]);
		t.setholdDItems((Vector)got.elementAt(1));
		useTemplate(t, tmpl);
		t.setitemFileName(parts[4]);
		t.setvecIndex(0);
		t.setchangesHaveBeenMade(false);
		refData.openTables.put(path, t);
		if (!refData.wonMod.contains(path) && !refData.woffMod.contains(path))
			refData.wonMod.addElement(path);
		return t;
	}

	/** The table takes up the template: its columns and their types. */
	static void useTemplate(BIMDTable t, BIMDTemplates tmpl) {
		t.setdatTemplate(tmpl);
		t.setnumOfFields(tmpl.getNumOfFields());
		t.setTemplateTypes((String[])tmpl.getTypes().toArray(new String[0]));
	}

	/** Opens the table and shows it as the current table of the commands that follow. */
	BIMDTable openTable(String path) {
		BIMDTable t;
		synchronized (refData.syncTableI) {
			try {
				t = loadTable(path);
			} catch (Exception e) {
				refData.myRClient.setLText("Error. Unable to open " + path, true, e);
				return null;
			}
			refData.currTable = path;
			if (thrCURRs.containsKey(Thread.currentThread()))
				thrCURRs.put(Thread.currentThread(), path);
		}
		showTable(path);
		return t;
	}

	/** Saves the table's adds and edits, or the whole table after a delete. */
	void saveTable(String path) {
		if (refData.openTables.get(path) == null) {
			error("No table is open");
			return;
		}
		try {
			try {
				if (deletedIn.remove(path) != null)
					refData.rDB.saveAllData(path);
				else
					refData.rDB.saveNewData(path);
			} finally {
				lowerBSR();
			}
		} catch (Exception e) {
			refData.myRClient.setLText("Error. Unable to save " + path, true, e);
		}
	}

	/** The auto-saver: every open table with changes is saved. */
	void saveChangedTables() {
		Enumeration en = refData.openTables.keys();
		while (en.hasMoreElements()) {
			String path = String.valueOf(en.nextElement());
			BIMDTable t = (BIMDTable)refData.openTables.get(path);
			if (t != null && t.getchangesHaveBeenMade())
				saveTable(path);
		}
	}

	void closeTable(String path) {
		synchronized (refData.syncTableI) {
			if (refData.openTables.remove(path) == null)
				return;
			deletedIn.remove(path);
			selKeys.remove(path);
			refData.wonMod.removeElement(path);
			if (refData.currTable.equals(path)) {
				Enumeration en = refData.openTables.keys();
				refData.currTable = en.hasMoreElements() ? String.valueOf(en.nextElement()) : "";
			}
		}
		showTable(refData.currTable);
	}

	/**
	 * "Table": queues the restored table in tableQueue, where a click reloads it. "Template": the
	 * open tables of that template take it up again.
	 */
	public void reinitMain(String kind, String name) throws Exception {
		if (kind.equals("Table")) {
			if (!refData.tqm.contains(name))
				refData.tqm.addElement(name);
			return;
		}
		synchronized (refData.syncTableI) {
			Enumeration en = refData.openTables.keys();
			while (en.hasMoreElements()) {
				String path = String.valueOf(en.nextElement());
				if (pathParts(path)[3].equals(name)) {
					useTemplate((BIMDTable)refData.openTables.get(path), refData.rDB.getRTemplates(name));
				}
			}
		}
		showTable(refData.currTable);
	}

	/** Reloads a table of tableQueue from disk. */
	void reloadTable(String path) {
		synchronized (refData.syncTableI) {
			refData.openTables.remove(path);
			deletedIn.remove(path);
			selKeys.remove(path);
		}
		openTable(path);
	}

	void turnPage(boolean next) {
		String path = getCurrPath(Thread.currentThread());
		BIMDTable t = (BIMDTable)refData.openTables.get(path);
		if (t == null)
			return;
		int per = t.getdatTemplate().getitemsPerPage(), at = t.getvecIndex();
		if (next && at + per < t.getholdDItems().size())
			t.setvecIndex(at + per);
		else if (!next && at > 0)
			t.setvecIndex(Math.max(0, at - per));
		showTable(path);
	}

	/** The page button of an item puts its values into the editor fields, for Edit and Delete. */
	void selectItem(String key) {
		String path = getCurrPath(Thread.currentThread());
		BIMDTable t = (BIMDTable)refData.openTables.get(path);
		if (t == null || t.get(key) == null)
			return;
		selKeys.put(path, key);
		String[] values = ((BIMData)t.get(key)).getData();
		Vector fields = t.getdatTemplate().getFields();
		for (int i = 0; i < fields.size() && i < values.length; i++)
			((JTextComponent)fields.elementAt(i)).setText(values[i]);
		refData.myRClient.setLText("Item " + values[0] + " selected", false, "");
	}

	/**
	 * "Add" takes the editor fields as a new item; "Edit" writes them to the selected item;
	 * "Delete" removes the selected item once DeleteItemDialog is answered.
	 */
	void changeItem(String what) throws Exception {
		String path = getCurrPath(Thread.currentThread());
		BIMDTable t = (BIMDTable)refData.openTables.get(path);
		if (t == null) {
			error("No table is open");
			return;
		}
		String key = what.equals("Add") ? "" : (String)selKeys.get(path);
		if (key == null || (!what.equals("Add") && t.get(key) == null)) {
			error("Select an item with its page button first");
			return;
		}
		BIMData data;
		if (what.equals("Delete")) {
			if (!showAndWait(dialogFor("Delete Item", "Delete the selected item?")))
				return;
			data = (BIMData)t.get(key);
		} else {
			Vector fields = t.getdatTemplate().getFields();
			String[] values = new String[fields.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = ((JTextComponent)fields.elementAt(i)).getText();
			if (!binariesAllowed(t.getdatTemplate(), values))
				return;
			data = new BIMData(values, values.length);
		}
		try {
			refData.rDB.changeDID(path, data, key, what);
		} catch (Exception e) {
			refData.myRClient.setLText("Error. " + what + " refused: a value holds '`' or a Number column holds "
				+ "other characters", true, e);
			return;
		}
		if (what.equals("Delete"))
			selKeys.remove(path);
	}

	/**
	 * A Binary column names a file in the template's image folder; it must be one of
	 * rDB.getBinTypes() (unless all types are allowed) and no longer than rDB.getMaxBinLength().
	 */
	boolean binariesAllowed(BIMDTemplates tmpl, String[] values) {
		Vector types = tmpl.getTypes();
		for (int i = 0; i < values.length; i++) {
			if (!String.valueOf(types.elementAt(i)).equals("Binary") || values[i].length() == 0)
				continue;
			File f = new File(tmpl.getimPath(), values[i]);
			String ext = values[i].substring(values[i].lastIndexOf('.') + 1).toLowerCase();
			if (!f.isFile() || f.length() > refData.rDB.getMaxBinLength()
				|| (!refData.rDB.isAllBins() && !refData.rDB.getBinTypes().contains(ext))) {
				error(values[i] + " is no allowed binary file of " + tmpl.getimPath());
				return false;
			}
		}
		return true;
	}

	/** The picture of an item, or null when its template has no picture column. */
	File picture(BIMDTemplates tmpl, BIMData item) {
		if (tmpl.getnoPic())
			return null;
		int pc = Integer.parseInt(tmpl.getpicCol());
		if (pc >= item.getSize() || item.getData(pc).length() == 0)
			return null;
		return new File(tmpl.getimPath(), item.getData(pc));
	}

	/**
	 * Draws the table in the main window: the editor fields of its template, then one page of
	 * itemsPerPage items from vecIndex, each with its page button, a field per column (a one-line
	 * field for one-line columns, a text area otherwise), its picture when the template has a
	 * picture column, and the value of each initialized association. A table that is not the one
	 * on show is left undrawn.
	 */
	void showTable(String path) {
		if (!path.equals(refData.currTable))
			return;
		JPanel tp = refData.tablePanel;
		tp.removeAll();
		BIMDTable t = (BIMDTable)refData.openTables.get(path);
		if (!aplFor.equals(path)) {
			aplFor = path;
			refData.aplModel.removeAllElements();
			if (t != null)
				for (Enumeration en = t.getAssocStore().keys(); en.hasMoreElements();)
					refData.aplModel.addElement(en.nextElement());
		}
		if (t != null) {
			BIMDTemplates tmpl = t.getdatTemplate();
			Vector labels = tmpl.getLabels(), fields = tmpl.getFields();
			int n = t.getnumOfFields();
			JPanel editor = new JPanel(new GridLayout(0, 1));
			for (int i = 0; i < n; i++) {
				JPanel field = new JPanel(new FlowLayout(FlowLayout.LEFT));
				field.add(new JLabel(String.valueOf(labels.elementAt(i))));
				field.add((Component)fields.elementAt(i));
				editor.add(field);
			}
			Vector assocs = new Vector(), names = t.getAssocListeners();
			for (int i = 0; i < names.size(); i++) {
				AssocDisplay ad = (AssocDisplay)t.getAssocDisPanels().get(names.elementAt(i));
				ad.clearRows();
				assocs.addElement(ad);
			}
			Vector keys = t.getholdDItems(), inv = new Vector(), comps = new Vector();
			int per = tmpl.getitemsPerPage(), start = t.getvecIndex(), end = Math.min(start + per, keys.size());
			JButton[] buts = new JButton[Math.max(0, end - start)];
			JPanel page = new JPanel(new GridLayout(0, 1));
			for (int r = start; r < end; r++) {
				String key = String.valueOf(keys.elementAt(r));
				BIMData item = (BIMData)t.get(key);
				JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
				JButton b = buts[r - start] = new JButton("Item " + r);
				b.setName(key);
				b.setActionCommand("Select Item");
				b.addActionListener(refData);
				row.add(b);
				JTextField keyF = new JTextField(key);
				keyF.setVisible(false);
				row.add(keyF);
				inv.addElement(keyF);
				for (int i = 0; i < assocs.size(); i++) {
					AssocDisplay ad = (AssocDisplay)assocs.elementAt(i);
					row.add(new JLabel(ad.assoc.getAssocName() + " (" + ad.assoc.getColAName() + ")"));
					row.add(ad.showRow(r));
				}
				for (int i = 0; i < n && i < item.getSize(); i++) {
					row.add(new JLabel(String.valueOf(labels.elementAt(i))));
					JTextComponent f = (fields.elementAt(i) instanceof JTextField) ? new JTextField(
						item.getData(i), tmpl.getsizeofFieldsNI()) : new JTextArea(item.getData(i), 3, tmpl
						.getsizeofFieldsNI());
					f.setEditable(false);
					row.add(f);
					comps.addElement(f);
				}
				File pic = picture(tmpl, item);
				if (pic != null) {
					ImageIcon im = new ImageIcon(pic.getPath());
					if (im.getIconHeight() > 64)
						im = new ImageIcon(im.getImage().getScaledInstance(-1, 64, Image.SCALE_DEFAULT));
					row.add(new JLabel(im));
				}
				page.add(row);
			}
			t.setdisfInv(inv);
			t.setdisptemplateFields(comps);
			t.setbutPDisFields(buts);
			JPanel top = new JPanel(new BorderLayout());
			top.add("North", new JLabel(pathParts(path)[4] + (end == 0 ? ": no items" : ": items " + start + " to "
				+ (end - 1) + " of " + keys.size()) + (t.getchangesHaveBeenMade() ? " (changed)" : "")));
			top.add("Center", editor);
			top.add("South", page);
			tp.add("North", top);
		}
		tp.revalidate();
		tp.repaint();
	}

	// ---------------------------------------------------------------- items across tables

	/**
	 * The keys of a table that mode names: "Page" (the page on show), "All", or "start`finish`",
	 * both counted from 0 and '*' standing for the first and the last item. Null for a bad range.
	 */
	Vector rangeKeys(BIMDTable t, String mode) {
		Vector keys = t.getholdDItems();
		int start = 0, finish = keys.size() - 1;
		if (mode.equals("Page")) {
			start = t.getvecIndex();
			finish = Math.min(finish, start + t.getdatTemplate().getitemsPerPage() - 1);
		} else if (!mode.equals("All")) {
			String s = mode.substring(0, mode.indexOf('`')), f = mode.substring(mode.indexOf('`') + 1, mode
				.length() - 1);
			if (!s.startsWith("*"))
				start = Integer.parseInt(s);
			if (!f.startsWith("*"))
				finish = Math.min(finish, Integer.parseInt(f));
			if (start > finish) {
				error("Bad range " + s + " to " + f + ": the table holds items 0 to " + (keys.size() - 1));
				return null;
			}
		}
		return new Vector(keys.subList(start, finish + 1));
	}

	/** Keeps the values of the items of db that mode names under copyId. */
	public void copyItems(String db, String copyId, String mode) {
		if (copyId.length() == 0 || copyId.indexOf('`') != -1) {
			error("A copy ID must not be empty or hold '`'");
			return;
		}
		BIMDTable t = openTable(db);
		Vector keys = (t == null) ? null : rangeKeys(t, mode);
		if (keys == null)
			return;
		Vector items = new Vector();
		for (int i = 0; i < keys.size(); i++)
			items.addElement(((BIMData)t.get(keys.elementAt(i))).getData());
		copies.put(copyId, items);
		if (!refData.cIDVec.contains(copyId))
			refData.cIDVec.addElement(copyId);
		refData.myRClient.setLText(items.size() + " items copied as " + copyId, false, "");
	}

	/** "db`copyId`": adds the items kept under copyId to db. */
	public void pasteItems(String request) {
		String db = request.substring(0, request.indexOf('`'));
		String copyId = request.substring(db.length() + 1, request.length() - 1);
		BIMDTable t = openTable(db);
		Vector items = (Vector)copies.get(copyId);
		if (t == null || items == null)
			return;
		int n = t.getnumOfFields(), done = 0;
		for (int i = 0; i < items.size(); i++) {
			try {
				refData.rDB.changeDID(db, new BIMData(fit((String[])items.elementAt(i), n), n), "", "Add");
				done++;
			} catch (Exception e) {
			}
		}
		refData.myRClient.setLText(done + " of " + items.size() + " items pasted", done < items.size(), "n");
	}

	/** The values for n columns: those of from, an empty value in a column from lacks. */
	static String[] fit(String[] from, int n) {
		String[] values = new String[n];
		for (int j = 0; j < n; j++)
			values[j] = (j < from.length) ? from[j] : "";
		return values;
	}

	/** Deletes the items of db that mode names. */
	public void deleteItems(String db, String mode) {
		BIMDTable t = openTable(db);
		Vector keys = (t == null) ? null : rangeKeys(t, mode);
		if (keys == null)
			return;
		for (int i = 0; i < keys.size(); i++)
			try {
				refData.rDB.changeDID(db, (BIMData)t.get(keys.elementAt(i)), String.valueOf(keys.elementAt(i)),
					"Delete");
			} catch (Exception e) {
			}
		selKeys.remove(db);
		refData.myRClient.setLText(keys.size() + " items deleted", false, "");
	}

	void search() {
		Thread cur = Thread.currentThread();
		String yn = (refData.openTables.get(getCurrPath(cur)) != null) ? "yes" : "no";
		SearchDatabasesDialog sd = (SearchDatabasesDialog)dialogs.get("Search");
		if (sd != null) {
			sd.setAllExpr(yn);
			sd.setExeThread(cur);
		}
		showAndWait(dialogFor("Search", "Search the databases for:" + yn));
	}

	/**
	 * Searches for the phrase in searchItem, under the restrictions tColsF, in the tables of scope:
	 * "Descendants" (under the branch of the command thr runs), "Open" or "All". The matches
	 * fill searchModel as "item name`item key`table path".
	 */
	public void findSearchPaths(String scope, Vector tColsF, Thread thr) {
		Vector paths = new Vector();
		Vector dbVec = ((BIMDTree)refData.treesHash.get("localhost")).getDbVec();
		if (scope.equals("Open")) {
			paths.addAll(refData.openTables.keySet());
		} else if (scope.equals("All")) {
			paths.addAll(dbVec);
		} else {
			TreePath tp = (TreePath)thrTPs.get(thr);
			if (tp == null) {
				error("Select the branch to search under first");
				return;
			}
			String under = tp.toString();
			for (int i = 0; i < dbVec.size(); i++) {
				String p = String.valueOf(dbVec.elementAt(i));
				if (p.equals(under) || p.startsWith(under.substring(0, under.length() - 1) + ", "))
					paths.addElement(p);
			}
		}
		String phrase = refData.searchItem.getText().toLowerCase();
		refData.searchModel.removeAllElements();
		for (int i = 0; i < paths.size(); i++) {
			String path = String.valueOf(paths.elementAt(i));
			Hashtable items = (Hashtable)refData.openTables.get(path);
			Vector keys;
			try {
				if (items != null) {
					keys = ((BIMDTable)items).getholdDItems();
				} else {
					Vector got = readTable(path);
					items = (Hashtable)got.elementAt(0);
					keys = (Vector)got.elementAt(1);
				}
			} catch (Exception e) {
				continue;
			}
			for (int j = 0; j < keys.size(); j++) {
				BIMData item = (BIMData)items.get(keys.elementAt(j));
				if (matches(item.getData(), phrase, tColsF))
					refData.searchModel.addElement(item.getDName() + "`" + keys.elementAt(j) + "`" + path);
			}
		}
		refData.myRClient.setLText(refData.searchModel.size() + " items found", false, "");
	}

	/** The keys of the items of the open tables that meet the restrictions. */
	public Vector searchForTheItem(Vector tables, Vector restrictions, Thread thr, String purpose) {
		Vector found = new Vector();
		for (int i = 0; i < tables.size(); i++) {
			BIMDTable t = (BIMDTable)refData.openTables.get(tables.elementAt(i));
			if (t == null)
				continue;
			Vector keys = t.getholdDItems();
			for (int j = 0; j < keys.size(); j++)
				if (matches(((BIMData)t.get(keys.elementAt(j))).getData(), "", restrictions))
					found.addElement(keys.elementAt(j));
		}
		return found;
	}

	/**
	 * An item matches when a value holds the phrase (any case) and each column meets its
	 * restriction "contains`doesNotContain`": every group of contains, such as (a)(b&c)(d|e),
	 * holds for the column, and no group of doesNotContain does.
	 */
	static boolean matches(String[] values, String phrase, Vector restrictions) {
		boolean hit = phrase.length() == 0;
		for (int i = 0; i < values.length && !hit; i++)
			hit = values[i].toLowerCase().indexOf(phrase) != -1;
		if (!hit)
			return false;
		for (int i = 0; i < restrictions.size(); i++) {
			String[] r = String.valueOf(restrictions.elementAt(i)).split("`", -1);
			String col = (i < values.length) ? values[i].toLowerCase() : "";
			if (!groupsHold(col, r[0], true) || (r.length > 1 && !groupsHold(col, r[1], false)))
				return false;
		}
		return true;
	}

	/** Each "(...)" group of groups holds for col (want true) or none does (want false). */
	static boolean groupsHold(String col, String groups, boolean want) {
		int at = groups.indexOf('(');
		while (at != -1) {
			int end = groups.indexOf(')', at);
			String g = groups.substring(at + 1, end).toLowerCase();
			boolean holds = g.indexOf('|') == -1;
			String[] words = g.split(holds ? "&" : "\\|", -1);
			for (int i = 0; i < words.length; i++)
				holds = (g.indexOf('|') == -1) ? holds && col.indexOf(words[i]) != -1 : holds
					|| col.indexOf(words[i]) != -1;
			if (holds != want)
				return false;
			at = groups.indexOf('(', end);
		}
		return true;
	}

	/** A search result: its table opens at the page that holds the item, and the item is selected. */
	void showFound(String found) {
		int at1 = found.indexOf('`'), at2 = found.indexOf('`', at1 + 1);
		String key = found.substring(at1 + 1, at2), path = found.substring(at2 + 1);
		BIMDTable t = openTable(path);
		int at = (t == null) ? -1 : t.getholdDItems().indexOf(key);
		if (at == -1) {
			error("The item is no longer in " + path);
			return;
		}
		int per = t.getdatTemplate().getitemsPerPage();
		t.setvecIndex(at - at % per);
		selectItem(key);
		showTable(path);
	}

	void resultSets(String c, String path) {
		if (refData.openTables.get(path) == null) {
			error("Open a table first");
			return;
		}
		rsPath = path;
		Dialog dlg = (Dialog)dialogs.get(c);
		if (dlg instanceof ViewResultSetDialog)
			((ViewResultSetDialog)dlg).setExeThread(Thread.currentThread());
		else if (dlg instanceof DeleteResultSetDialog)
			((DeleteResultSetDialog)dlg).setExeThread(Thread.currentThread());
		showAndWait(dialogFor(c, "Result sets of " + path));
	}

	/**
	 * Keeps count results for the current table: result i works the entries out left to right,
	 * as BIMAssoc does. Column "c:r" reads column c of item r + i, Row "r:c" column c + i of item
	 * r. With a Word among the entries the words and cells are joined; else the values are
	 * reckoned with the operators.
	 */
	public boolean createResultSet(String name, int count, Vector kinds, Vector values, Vector ops) {
		BIMDTable t = (BIMDTable)refData.openTables.get(rsPath);
		if (t == null || name.length() == 0 || kinds.size() == 0) {
			error("A result set needs an open table, a name and an entry");
			return false;
		}
		boolean word = kinds.contains("Word");
		Vector keys = t.getholdDItems(), results = new Vector();
		for (int i = 0; i < count; i++) {
			StringBuffer words = new StringBuffer();
			double sum = 0;
			for (int k = 0; k < kinds.size(); k++) {
				String kind = String.valueOf(kinds.elementAt(k)), val = String.valueOf(values.elementAt(k)), cell = val;
				if (kind.equals("Column") || kind.equals("Row")) {
					int a = Integer.parseInt(val.substring(0, val.indexOf(':')));
					int b = Integer.parseInt(val.substring(val.indexOf(':') + 1)) + i;
					int item = kind.equals("Column") ? b : a, col = kind.equals("Column") ? a : b;
					if (col >= t.getnumOfFields() || item >= keys.size()) {
						error(kind + " " + val + " reaches beyond the table for result " + i);
						return false;
					}
					cell = ((BIMData)t.get(keys.elementAt(item))).getData(col);
				}
				if (word) {
					if (!kind.equals("Number"))
						words.append(cell);
					continue;
				}
				double x;
				try {
					x = Double.parseDouble(cell);
				} catch (Exception e) {
					if (kind.equals("Number")) {
						error("Bad number " + val);
						return false;
					}
					x = Double.NaN;
				}
				String op = (k == 0) ? "+" : String.valueOf(ops.elementAt(k - 1));
				sum = (k == 0) ? x : op.equals("+") ? sum + x : op.equals("-") ? sum - x : op.equals("*") ? sum * x
					: op.equals("/") ? sum / x : sum % x;
			}
			results.addElement(word ? words.toString() : String.valueOf((Double.isNaN(sum) || Double.isInfinite(sum))
				? 0.0 : sum));
		}
		synchronized (refData.syncTableI) {
			Hashtable sets = (Hashtable)refData.rsHash.get(rsPath);
			if (sets == null)
				refData.rsHash.put(rsPath, sets = new Hashtable());
			sets.put(name, results);
		}
		refData.myRClient.setLText("Result set " + name + " kept", false, "");
		return true;
	}

	/** Shows the results of the set in a window of their own. */
	public void openResultSet(String name, boolean modify) {
		Hashtable sets = (Hashtable)refData.rsHash.get(rsPath);
		Vector results = (sets == null) ? null : (Vector)sets.get(name);
		if (results == null)
			return;
		JDialog show = new JDialog(refData, "Result set " + name);
		show.getContentPane().add(new JScrollPane(new JList(results)));
		show.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		show.setSize(refData.d.width / 3, refData.d.height / 2);
		show.setLocationRelativeTo(refData);
		show.setVisible(true);
	}

	public void deleteResultSet(String name) {
		Hashtable sets = (Hashtable)refData.rsHash.get(rsPath);
		if (sets != null)
			sets.remove(name);
	}

	/**
	 * AssociationsDialog gives "count`name`" then its entries "Word`w`", "Number`n`" and
	 * "Column`table`column`" with an operator between two, then "start`finish`". The BIMAssoc made
	 * of it is kept with the open table and listed in assocPList.
	 */
	void newAssociation(String c, String path) throws Exception {
		BIMDTable t = (BIMDTable)refData.openTables.get(path);
		if (t == null) {
			error("Open a table first");
			return;
		}
		AssociationsDialog ad = (AssociationsDialog)dialogFor(c, "Define an association");
		if (!showAndWait(ad))
			return;
		String[] tok = ad.getTrName().split("`", -1);
		if (badName(tok[1]))
			return;
		BIMAssoc a = new BIMAssoc();
		a.setAssocName(tok[1]);
		StringBuffer colNames = new StringBuffer();
		int i = 2;
		while (true) {
			a.getOrderAssoc().addElement(tok[i]);
			if (tok[i].equals("Column")) {
				a.getDbNameAll().addElement(tok[i + 1]);
				a.getColANumAll().addElement(tok[i + 2]);
				Vector labels = refData.rDB.getRTemplates(pathParts(tok[i + 1])[3]).getLabels();
				colNames.append(labels.elementAt(Integer.parseInt(tok[i + 2]))).append("`");
				i += 3;
			} else {
				(tok[i].equals("Word") ? a.getStoreWord() : a.getStoreNum()).addElement(tok[i + 1]);
				i += 2;
			}
			// the last three tokens are start, finish and the empty one after the last '`'
			if (i >= tok.length - 3)
				break;
			a.getOpAll().addElement(tok[i++]);
		}
		a.setAssocSt(tok[i]);
		a.setAssocFi(tok[i + 1]);
		a.setIsWord(a.getOrderAssoc().contains("Word"));
		a.setColAName(colNames.toString());
		t.addAssocStore(a, tok[1]);
		if (aplFor.equals(path))
			refData.aplModel.addElement(tok[1]);
		refData.myRClient.setLText("Association " + tok[1] + " kept; click it to initialize it", false, "");
	}

	/** Works out the association and shows its value for each item on the page. */
	void initAssociation(String path, String name) {
		if (!computeAssociation(path, name))
			return;
		showTable(path);
		refData.myRClient.setLText("Association " + name + " initialized", false, "");
	}

	/** After an item was added or deleted, the table's initialized associations are worked out again. */
	void recomputeAssociations(String path) {
		BIMDTable t = (BIMDTable)refData.openTables.get(path);
		for (int i = 0; t != null && i < t.getAssocListeners().size(); i++)
			computeAssociation(path, String.valueOf(t.getAssocListeners().elementAt(i)));
	}

	/** Fills the association's storeCol with the items start to finish of each table it names. */
	boolean computeAssociation(String path, String name) {
		synchronized (refData.syncTableI) {
			BIMDTable t = (BIMDTable)refData.openTables.get(path);
			BIMAssoc a = (t == null) ? null : t.getAssocStore(name);
			if (a == null)
				return false;
			AssocDisplay ad = (AssocDisplay)t.getAssocDisPanels().get(name);
			if (ad != null)
				ad.detach();
			ad = new AssocDisplay(a);
			Vector storeCol = new Vector();
			try {
				for (int k = 0; k < a.getDbNameAll().size(); k++) {
					BIMDTable from = loadTable(String.valueOf(a.getDbNameAll().elementAt(k)));
					Vector keys = from.getholdDItems(), rows = new Vector();
					int st = a.getAssocSt().startsWith("*") ? 0 : Integer.parseInt(a.getAssocSt());
					int fi = a.getAssocFi().startsWith("*") ? keys.size() - 1 : Math.min(keys.size() - 1, Integer
						.parseInt(a.getAssocFi()));
					int col = Integer.parseInt(String.valueOf(a.getColANumAll().elementAt(k)));
					for (int r = st; r <= fi; r++) {
						BIMData item = (BIMData)from.get(keys.elementAt(r));
						rows.addElement(item);
						ad.follow(item, col, r - st);
					}
					storeCol.addElement(rows);
				}
			} catch (Exception e) {
				refData.myRClient.setLText("Error. Unable to initialize " + name, true, e);
				return false;
			}
			a.setStoreCol(storeCol);
			t.getAssocDisPanels().put(name, ad);
			if (!t.getAssocListeners().contains(name))
				t.addAssocListener(name);
		}
		return true;
	}

	// ---------------------------------------------------------------- web page and printing

	/** The tables FindWebTablesDialog found join the web page designer's list. */
	void findWebTables() {
		FindWebTablesDialog fw = (FindWebTablesDialog)dialogFor("Find Web Tables", "");
		if (!showAndWait(fw))
			return;
		String[] found = fw.getAddedTables();
		for (int i = 0; i < found.length; i++)
			if (!refData.wonMod.contains(found[i]) && !refData.woffMod.contains(found[i]))
				refData.wonMod.addElement(found[i]);
	}

	/**
	 * Writes "page name".html into the data folder: the header text, then an HTML table for each
	 * entry of woffL, in the chosen colours. An open table gives its items (sorted by name and with
	 * their pictures when so chosen); a found web table is copied from its file.
	 */
	void finishWebPage() throws Exception {
		FinishWebPageDialog fd = (FinishWebPageDialog)dialogFor("Finish Web Page", "Type in a name for this web page.");
		if (!showAndWait(fd))
			return;
		String[] det = fd.getWebDetails();
		if (badName(det[0]))
			return;
		String colours = (det[4].equals("Default") ? "" : " bgcolor=\"" + det[4] + "\"")
			+ (det[5].equals("Default") ? "" : " text=\"" + det[5] + "\"");
		File page = new File(refData.fileHome, det[0] + ".html");
		PrintWriter out = new PrintWriter(new FileWriter(page));
		out.println("<html><head><title>" + html(det[0]) + "</title></head>");
		out.println("<body" + colours + ">");
		out.println("<h1>" + html(det[1]) + "</h1>");
		for (int i = 0; i < refData.woffMod.size(); i++) {
			String entry = String.valueOf(refData.woffMod.elementAt(i));
			if (entry.startsWith("["))
				out.println(htmlTable(entry, det));
			else
				out.println(copyWebTable(entry));
		}
		out.println("</body></html>");
		out.close();
		refData.myRClient.setLText("Web page written to " + page.getPath(), false, "");
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	String htmlTable(String path, String[] det) {
		BIMDTable t = (BIMDTable)refData.openTables.get(path);
		if (t == null)
			return "";
		BIMDTemplates tmpl = t.getdatTemplate();
		StringBuffer sb = new StringBuffer("<table border=\"1\"><caption>" + html(det[6].equals("Default")
			? pathParts(path)[4] : det[6]) + "</caption>\n<tr>");
		for (int i = 0; i < t.getnumOfFields(); i++)
			sb.append("<th>").append(html(String.valueOf(tmpl.getLabels().elementAt(i)))).append("</th>");
		sb.append("</tr>\n");
		Vector items = new Vector();
		for (int i = 0; i < t.getholdDItems().size(); i++)
			items.addElement(t.get(t.getholdDItems().elementAt(i)));
		if (det[2].equals("Yes"))
			Collections.sort(items, (x, y) -> ((BIMData)x).getDName().compareToIgnoreCase(((BIMData)y).getDName()));
		for (int i = 0; i < items.size(); i++) {
			BIMData item = (BIMData)items.elementAt(i);
			sb.append("<tr>");
			for (int j = 0; j < t.getnumOfFields() && j < item.getSize(); j++)
				sb.append("<td>").append(html(item.getData(j))).append("</td>");
			File pic = picture(tmpl, item);
			if (det[3].equals("Yes") && pic != null)
				sb.append("<td><img src=\"").append(html(pic.toURI().toString())).append("\"></td>");
			sb.append("</tr>\n");
		}
		return sb.append("</table>").toString();
	}

	/** "file  Table: name`length": the table of that name is copied from the file. */
	String copyWebTable(String entry) throws Exception {
		String file = entry.substring(0, entry.lastIndexOf("  Table: "));
		String name = entry.substring(file.length() + 9, entry.lastIndexOf('`'));
		FileReader fr = new FileReader(file);
		int nth = ((FindWebTablesDialog)dialogs.get("Find Web Tables")).checkForTable(fr).indexOf(name);
		fr.close();
		String text = new String(Files.readAllBytes(new File(file).toPath()), "ISO-8859-1"), low = text.toLowerCase();
		int at = -1, depth = 0, start = -1;
		for (int i = low.indexOf("<table"); i != -1; i = low.indexOf("<", i + 1)) {
			if (low.startsWith("<table", i)) {
				if (depth++ == 0 && ++at == nth)
					start = i;
			} else if (low.startsWith("</table", i) && --depth == 0 && start != -1) {
				return text.substring(start, low.indexOf('>', i) + 1);
			}
		}
		return "";
	}

	/**
	 * Print Page queues a landscape Book of the page's items, titled with the table name; Print
	 * Image queues the picture of the selected item.
	 */
	void print(String c, String path) throws Exception {
		BIMDTable t = (BIMDTable)refData.openTables.get(path);
		if (t == null) {
			error("Open a table first");
			return;
		}
		PrinterJob pj = PrinterJob.getPrinterJob();
		if (pj.getPrintService() == null) {
			error("No printer is available");
			return;
		}
		PageFormat pf = pj.defaultPage(new PageFormat());
		pf.setOrientation(PageFormat.LANDSCAPE);
		Book book = new Book();
		if (c.equals("Print Page")) {
			DTubePagePrint dp = new DTubePagePrint();
			dp.setPContext(refData.printThr);
			dp.setTitle(pathParts(path)[4]);
			dp.setTitleP(true);
			Vector keys = rangeKeys(t, "Page");
			for (int i = 0; i < keys.size(); i++)
				dp.add(t.get(keys.elementAt(i)));
			book.append(dp, pf);
			pj.setPageable(book);
			refData.printThr.addPJ(pj);
			return;
		}
		Object key = selKeys.get(path);
		File pic = (key == null) ? null : picture(t.getdatTemplate(), (BIMData)t.get(key));
		if (pic == null || !pic.isFile()) {
			error("Select an item with a picture first");
			return;
		}
		ImagePagePrint ip = new ImagePagePrint();
		ip.setTitle(((BIMData)t.get(key)).getDName());
		ip.setTitleP(true);
		int hv = ip.add(refData.printThr.pDialog);
		book.append(ip, pf);
		pj.setPageable(book);
		refData.printThr.addHVar(pj, hv);
		refData.printThr.addImageURL(pj, pic.toURI().toURL());
		refData.printThr.addPJ(pj);
	}
}
