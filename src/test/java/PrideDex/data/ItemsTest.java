/*
 * Drives the window's item commands through their dialogs: copy and paste, range deletes, search
 * with and without per-column restrictions, result sets and associations. start writes catalog Cat
 * with template Two and two data files of fixed-width records. The tests then read the saved files
 * back or look at the open tables, the search list and the status line. Association tests that
 * need two number columns build their folder through TableTest with the SCORES template instead.
 * Helpers stand in for the user: select picks a list row by its text, entry and removeEntry reach
 * the rows of a dialog's rsPan, and restrict and associate fill whole dialogs.
 */
package PrideDex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.*;
import java.util.List;

import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** Copy, paste and delete items, search, result sets and associations, from the window. */
public class ItemsTest {

	/**
	 * A and B are CAT's path with template Two and their data file appended, so all three name
	 * nodes of one tree.
	 */
	static final String CAT = "[Database Tree, localhost, Cat]", A = CAT.replace("]", ", Two, DatabasefileA]"),
		B = CAT.replace("]", ", Two, DatabasefileB]");

	/**
	 * Set by start; tests read the saved data files from it.
	 */
	File dir;

	/** Template Two (Name, Price; 5 a page); A holds Apple 1 .. Grape 7, B Mango 10, Papaya 20, Melon 30. */
	BIMDataExec start() throws Exception {
		dir = TestData.folder();
		TestData.write(dir, "Templates/Two", "Two`30`10`10`100`5`1`null`null`nPrice`true`\n");
		TestData.write(dir, "CatalogStorage", "Cat`sTwo`dDatabasefileA`dDatabasefileB`\n");
		TestData.write(dir, "BranchPermissions", "0000");
		TestData.write(dir, "DatabasefileA", records("Apple", "1", "Banana", "2", "Cherry", "3", "Date", "4", "Elder", "5",
			"Fig", "6", "Grape", "7"));
		TestData.write(dir, "DatabasefileB", records("Mango", "10", "Papaya", "20", "Melon", "30"));
		return TestData.start(dir);
	}

	/**
	 * Each value gets a trailing backtick and is padded with dashes or cut to 10 characters:
	 * "Apple" gives "Apple`----" and "10" gives "10`-------". A record of two values thus takes 20
	 * characters, so 8 items make a 160-byte file.
	 */
	static String records(String... values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values)
			sb.append((v + "`----------").substring(0, 10));
		return sb.toString();
	}

	static BIMDTable table(BIMDataExec w, String p) {
		return (BIMDTable)w.openTables.get(p);
	}

	static List<String> names(BIMDTable t, List<?> keys) {
		List<String> l = new ArrayList<>();
		for (Object k : keys)
			l.add(((BIMData)t.get(k)).getDName());
		return l;
	}

	/**
	 * Search entries read "name`key`path", and the text before the first backtick is the item's
	 * name. For example, "Apple" comes from "Apple`DatabasefileA0`" plus the path.
	 */
	static List<String> found(BIMDataExec w) {
		List<String> l = new ArrayList<>();
		for (Object o : w.searchModel.toArray())
			l.add(o.toString().substring(0, o.toString().indexOf('`')));
		return l;
	}

	static void select(java.awt.List list, String item) {
		list.select(Arrays.asList(list.getItems()).indexOf(item));
	}

	/**
	 * Each entry of rsPan is a Panel holding its TextField at index 1 and its Remove Entry button
	 * at index 2.
	 */
	static TextField entry(Panel rsPan, int i) {
		return (TextField)((Panel)rsPan.getComponent(i)).getComponent(1);
	}

	/** Presses the Remove Entry button of the entry at i. */
	static void removeEntry(Panel rsPan, int i) {
		Button b = (Button)((Panel)rsPan.getComponent(i)).getComponent(2);
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	static void restrictionsOn(SearchDatabasesDialog sd) {
		// setState on an AWT Checkbox sends no item event, so the dialog's handler is called by
		// hand.
		sd.allowR.setState(true);
		sd.itemStateChanged(new ItemEvent(sd.allowR, ItemEvent.ITEM_STATE_CHANGED, sd.allowR, ItemEvent.SELECTED));
	}

	/** Clicks the column's button, adds one contains / does-not-contain expression, finishes it. */
	static void restrict(SearchDatabasesDialog sd, int col, boolean contains, String expr) {
		sd.enCG.setSelectedCheckbox(contains ? sd.enCon : sd.enNCon);
		// tCols holds one button per column of the current table, in column order. Clicking a
		// button opens that column's editing panel.
		Button b = (Button)sd.tCols.elementAt(col);
		sd.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
		sd.sexpr.setText(expr);
		TestData.press(sd, "Add Restriction");
		TestData.press(sd, "Done Adding Restrictions");
	}

	/** Defines an association of the open table p: columns (Integer) and numbers (String) joined by op. */
	static void associate(BIMDataExec w, String p, String name, String start, String op, Object... parts)
		throws Exception {
		TestData.queue(w, "Associations");
		AssociationsDialog ad = (AssociationsDialog)TestData.dialog(w, "Associations");
		ad.assocName.setText(name);
		select(ad.dbList, p);
		ad.itemStateChanged(new ItemEvent(ad.dbList, ItemEvent.ITEM_STATE_CHANGED, p, ItemEvent.SELECTED));
		// An Integer picks that row of colList and adds it as a column entry. A String adds a
		// number entry and types into the last one.
		for (Object part : parts)
			if (part instanceof Integer) {
				ad.colList.select((Integer)part);
				TestData.press(ad, "Add Column");
			} else {
				TestData.press(ad, "Add Number");
				entry(ad.rsPan, ad.rsPan.getComponentCount() - 1).setText((String)part);
			}
		// With more than one entry, component 1 of rsPan is taken as the operator Choice between
		// the first two entries.
		if (ad.rsPan.getComponentCount() > 1)
			((Choice)ad.rsPan.getComponent(1)).select(op);
		ad.stCol.setText(start);
		TestData.press(ad, "Add Association");
		TestData.waitIdle(w);
	}

	/** The values association i shows beside the items of the page. */
	static List<String> beside(BIMDataExec w, int i) {
		List<String> l = new ArrayList<>();
		for (JButton b : TableTest.table(w).getbutPDisFields())
			l.add(((JTextField)b.getParent().getComponent(3 + 2 * i)).getText());
		return l;
	}

	static final String SCORES = "Scores`30`10`10`100`15`2`null`null`nQty`nPrice`true`true`";

	@Test
	public void associationFromALaterStartShowsEachValueBesideItsOwnItem() throws Exception {
		// Each item has three values, Name, Qty and Price, for example Apple with 3 and 10.
		BIMDataExec w = TableTest.open(TableTest.folder(SCORES, records("Apple", "3", "10", "Bread", "6", "2.5",
			"Cheese", "7", "4")));
		String p = TableTest.path(w);
		// An empty association name is refused in the status line, and nothing enters aplModel.
		associate(w, p, "", "0", "+", 1);
		assertTrue(w.statusL.getText(), w.statusL.getText().startsWith("Error. The name is empty"));
		assertEquals(0, w.aplModel.size());

		// Starting at item 1 with column 2, Price: Apple (item 0) shows nothing, Bread shows 2.5
		// and Cheese 4.0.
		associate(w, p, "Shift", "1", "+", 2);
		TestData.click(w, w.assocPList, 0);
		assertEquals(Arrays.asList("", "2.5", "4.0"), beside(w, 0));
	}

	@Test
	public void associationsAreWorkedOutAgainAfterADeleteAndAnAdd() throws Exception {
		BIMDataExec w = TableTest.open(TableTest.folder(SCORES, records("Apple", "3", "10", "Bread", "6", "2.5",
			"Cheese", "7", "4")));
		String p = TableTest.path(w);
		// Sum is Qty plus 100 and Cost is Qty times Price: Apple gives 103 and 30, Bread 106 and
		// 15, Cheese 107 and 28. Deleting Apple (DatabasefileT0) drops its values, and the rest
		// shift up.
		associate(w, p, "Sum", "0", "+", 1, "100");
		associate(w, p, "Cost", "", "*", 1, 2);
		TestData.click(w, w.assocPList, 0);
		TestData.click(w, w.assocPList, 1);
		TableTest.select(w, "DatabasefileT0");
		TableTest.delete(w, "Delete Item Now");
		assertEquals(Arrays.asList("106.0", "107.0"), beside(w, 0));
		assertEquals(Arrays.asList("15.0", "28.0"), beside(w, 1));

		// The added Dates item has Qty 1 and Price 1, so 1 + 100 = 101.0 and 1 * 1 = 1.0 join the
		// end.
		TableTest.run(w, "Add Item", "Dates", "1", "1");
		assertEquals(Arrays.asList("106.0", "107.0", "101.0"), beside(w, 0));
		assertEquals(Arrays.asList("15.0", "28.0", "1.0"), beside(w, 1));
	}

	@Test
	public void copyAPageOfAClosedTableAndPasteItIntoTheOther() throws Exception {
		BIMDataExec w = start();
		TestData.queue(w, "Copy Items");
		CopyItemsDialog cd = (CopyItemsDialog)TestData.dialog(w, "Copy Items");
		select(cd.dbList, A);
		cd.djifTF.setText("C1");
		// The copy takes A's first five items, Apple to Elder, and opens A. The paste appends them
		// after B's three items.
		TestData.press(cd, "Copy Now");
		TestData.press(cd, "Done");
		TestData.waitIdle(w);
		assertEquals(Arrays.asList("C1"), w.cIDVec);
		assertTrue(w.openTables.containsKey(A));

		TestData.queue(w, "Paste Items");
		PasteItemsDialog pd = (PasteItemsDialog)TestData.dialog(w, "Paste Items");
		select(pd.dbList, B);
		select(pd.djifIDList, "C1");
		TestData.press(pd, "Paste Now");
		TestData.press(pd, "Done");
		TestData.waitIdle(w);
		BIMDTable b = table(w, B);
		assertEquals(Arrays.asList("Mango", "Papaya", "Melon", "Apple", "Banana", "Cherry", "Date", "Elder"), names(b,
			b.getholdDItems()));

		TestData.run(w, "Save Table");
		assertTrue(TestData.read(dir, "DatabasefileB").endsWith(records("Elder", "5")));
		// Eight records of 20 characters each make 160 bytes.
		assertEquals(8 * 20, new File(dir, "DatabasefileB").length());
	}

	@Test
	public void deleteARangeAndARangeToTheLastItem() throws Exception {
		BIMDataExec w = start();
		TestData.queue(w, "Delete Items");
		DeleteItemsDialog dd = (DeleteItemsDialog)TestData.dialog(w, "Delete Items");
		select(dd.dbList, A);
		dd.cbgdjif.setSelectedCheckbox(dd.djifN);
		// The range counts from item 0, so 1 to 2 removes Banana and Cherry. Of the five left
		// (Apple, Date, Elder, Fig, Grape), 3 to "*" removes Fig and Grape.
		dd.djifTFF.setText("1");
		dd.djifTFT.setText("2");
		TestData.press(dd, "Delete Items Now");
		dd.djifTFF.setText("3");
		dd.djifTFT.setText("*");
		TestData.press(dd, "Delete Items Now");
		TestData.press(dd, "Done");
		TestData.waitIdle(w);
		BIMDTable a = table(w, A);
		assertEquals(Arrays.asList("Apple", "Date", "Elder"), names(a, a.getholdDItems()));

		TestData.run(w, "Save Table");
		assertEquals(records("Apple", "1", "Date", "4", "Elder", "5"), TestData.read(dir, "DatabasefileA"));
	}

	@Test
	public void searchUnderABranchWithAndWithoutRestrictionsAndClickAResult() throws Exception {
		BIMDataExec w = start();
		TestData.select(w, A);
		TestData.queue(w, "Search");
		SearchDatabasesDialog sd = (SearchDatabasesDialog)TestData.dialog(w, "Search");
		assertEquals("no", sd.allExpr);
		// "AP" matches Apple and Grape regardless of case. The search reads A without opening it,
		// so openTables stays empty.
		sd.searchTF.setText("AP");
		TestData.press(sd, "Done");
		TestData.waitIdle(w);
		assertEquals(Arrays.asList("Apple`DatabasefileA0`" + A, "Grape`DatabasefileA6`" + A), Arrays.asList(
			w.searchModel.toArray()));
		assertTrue(w.openTables.isEmpty());
		assertEquals(0, w.rDB.iBSR);

		// Clicking Grape, key DatabasefileA6, opens A at the page that starts at item 5 and
		// selects that key.
		TestData.click(w, w.searchList, 1);
		assertEquals(A, w.currTable);
		assertEquals(5, table(w, A).getvecIndex());
		assertEquals("DatabasefileA6", w.myActionHandler.selKeys.get(A));

		// A is now the current table: its columns are offered; the catalog takes in B too
		TestData.select(w, CAT);
		TestData.queue(w, "Search");
		TestData.dialog(w, "Search");
		assertEquals("yes", sd.allExpr);
		restrictionsOn(sd);
		// Name must contain a but not p, and Price must not contain 4. From A only Banana passes:
		// Apple and Grape hold p, Date costs 4, and Cherry, Elder and Fig lack a. From B only
		// Mango passes: Papaya holds p and Melon lacks a.
		restrict(sd, 0, true, "a");
		restrict(sd, 0, false, "p");
		restrict(sd, 1, false, "4");
		// Each column's restrictions form one string: its contains groups, a backtick, its
		// does-not-contain groups, a backtick. Price has no contains group, hence "`(4)`".
		assertEquals(Arrays.asList("(a)`(p)`", "`(4)`"), sd.tColsF);
		TestData.press(sd, "Done");
		TestData.waitIdle(w);
		assertEquals(Arrays.asList("Banana", "Mango"), found(w));

		// reused after restrictions were on, it opens without them
		TestData.queue(w, "Search");
		TestData.dialog(w, "Search");
		assertFalse(sd.allowR.getState());
		assertTrue(sd.tCols.isEmpty() && sd.tColsF.isEmpty());
		// With allO chosen, "e" matches the five items of A that hold it, and Melon of B is not
		// among the results.
		sd.cbg2.setSelectedCheckbox(sd.allO);
		sd.searchTF.setText("e");
		TestData.press(sd, "Done");
		TestData.waitIdle(w);
		assertEquals(Arrays.asList("Apple", "Cherry", "Date", "Elder", "Grape"), found(w));
	}

	@Test
	public void restrictionGroupsContainAndDoNotContain() throws Exception {
		BIMDataExec w = start();
		TestData.open(w, A);
		BIMDTable a = table(w, A);
		// one restriction per column, Name then Price
		String[][] cases = { { "(a)(e)``", "``", "Apple, Date, Grape" }, { "(b&n)``", "``", "Banana" },
			{ "(fig|date)``", "``", "Date, Fig" }, { "`(e)`", "``", "Banana, Fig" }, { "(a)`(p|n)`", "``", "Date" },
			{ "`(r&y)`", "``", "Apple, Banana, Date, Elder, Fig, Grape" }, { "``", "(3|7)``", "Cherry, Grape" } };
		// Traced from the cases: "(a)(e)" and "&" need every part, "|" needs any part, and the
		// part after the first backtick must not match. So (a)(e) leaves out Banana and Elder,
		// `(r&y)` leaves out only Cherry, and (3|7) on Price picks Cherry and Grape.
		for (String[] c : cases) {
			Vector keys = w.myActionHandler.searchForTheItem(new Vector(Arrays.asList(A)), new Vector(Arrays.asList(c[0],
				c[1])), Thread.currentThread(), "Import");
			assertEquals(c[0] + c[1], c[2], String.join(", ", names(a, keys)));
		}
	}

	@Test
	public void createViewAndDeleteAResultSet() throws Exception {
		BIMDataExec w = start();
		TestData.open(w, A);
		TestData.queue(w, "Create Result Set");
		CreateResultSetDialog cr = (CreateResultSetDialog)TestData.dialog(w, "Create Result Set");
		cr.rsNTF.setText("Totals");
		// The number 3 gives values for three items, starting at item 0 of column 1 as "1:0" names
		// it: (1 + 10) * 2 = 22, then 24 and 26.
		cr.rsSTF.setText("3");
		TestData.press(cr, "Add Column");
		TestData.press(cr, "Add Number");
		TestData.press(cr, "Add Number");
		entry(cr.rsPan, 0).setText("1:0");
		entry(cr.rsPan, 2).setText("10");
		((Choice)cr.rsPan.getComponent(3)).select("*");
		entry(cr.rsPan, 4).setText("2");
		TestData.press(cr, "Add Word");
		// The Add Word entry at index 6 is removed again, leaving the column, two numbers and the
		// operators between them.
		removeEntry(cr.rsPan, 6);
		// After the removal, the scroll pane keeps the width of the panel it sits in.
		assertEquals(cr.pan.getWidth(), cr.rsSP.getWidth());
		TestData.press(cr, "Done");
		TestData.waitIdle(w);
		// (price + 10) * 2, left to right, for items 0 to 2
		assertEquals(Arrays.asList("22.0", "24.0", "26.0"), ((Hashtable)w.rsHash.get(A)).get("Totals"));

		TestData.queue(w, "View Result Set");
		ViewResultSetDialog vr = (ViewResultSetDialog)TestData.dialog(w, "View Result Set");
		assertEquals(Arrays.asList("Totals"), Arrays.asList(vr.resSetList.getItems()));
		vr.resSetList.select(0);
		TestData.press(vr, "View Result Set");
		JDialog shown = null;
		// The result set opens as a JDialog titled after it, found among all showing windows. Its
		// list holds one value per item.
		for (Window win : Window.getWindows())
			if (win.isShowing() && win instanceof JDialog && ((JDialog)win).getTitle().equals("Result set Totals"))
				shown = (JDialog)win;
		JScrollPane sp = (JScrollPane)shown.getContentPane().getComponent(0);
		assertEquals("26.0", ((JList)sp.getViewport().getView()).getModel().getElementAt(2));
		shown.dispose();
		TestData.press(vr, "Done");
		TestData.waitIdle(w);

		TestData.queue(w, "Delete Result Set");
		DeleteResultSetDialog dr = (DeleteResultSetDialog)TestData.dialog(w, "Delete Result Set");
		dr.resSetList.select(0);
		TestData.press(dr, "Delete Result Set");
		TestData.press(dr, "Done");
		TestData.waitIdle(w);
		assertFalse(((Hashtable)w.rsHash.get(A)).containsKey("Totals"));
	}

	@Test
	public void resultSetRefusesAColumnBeyondTheTableAndTakesAnEmptyNumberAsZero() throws Exception {
		BIMDataExec w = start();
		TestData.open(w, A);
		TestData.queue(w, "Create Result Set");
		CreateResultSetDialog cr = (CreateResultSetDialog)TestData.dialog(w, "Create Result Set");
		cr.rsNTF.setText("R");
		cr.rsSTF.setText("2");
		TestData.press(cr, "Add Column");
		TestData.press(cr, "Add Number");
		// Column 2 lies beyond the two columns Name and Price, so Done is refused and no result
		// set is stored.
		entry(cr.rsPan, 0).setText("2:0");
		TestData.press(cr, "Done");
		assertFalse(cr.isFinished());
		assertTrue(w.statusL.getText(), w.statusL.getText().contains("beyond the table"));
		assertNull(w.rsHash.get(A));

		// From item 5, two items (Fig 6 and Grape 7) plus the empty number taken as 0 give 6.0 and
		// 7.0.
		entry(cr.rsPan, 0).setText("1:5");
		TestData.press(cr, "Done");
		assertTrue(w.statusL.getText(), cr.isFinished());
		TestData.waitIdle(w);
		assertEquals(Arrays.asList("6.0", "7.0"), ((Hashtable)w.rsHash.get(A)).get("R"));
	}

	@Test
	public void associationOfColumnPlusNumberShowsAndFollowsItsItems() throws Exception {
		BIMDataExec w = start();
		TestData.open(w, A);
		// Price + 100 gives 101.0 for Apple and 105.0 for Elder (item 4). After Apple's Price is
		// edited to 50, it gives 150.0.
		associate(w, A, "Sum", "0", "+", 1, "100");
		assertEquals(Arrays.asList("Sum"), Arrays.asList(w.aplModel.toArray()));
		BIMAssoc sum = table(w, A).getAssocStore("Sum");
		assertEquals("Price + 100", sum.getColAName());

		TestData.click(w, w.assocPList, 0);
		AssocDisplay shown = (AssocDisplay)table(w, A).getAssocDisPanels().get("Sum");
		assertEquals("101.0", ((JTextField)shown.fields.get("0")).getText());
		assertEquals("105.0", ((JTextField)shown.fields.get("4")).getText());

		// edit item 0 through its page button: its value follows
		table(w, A).getbutPDisFields()[0].doClick(0);
		TestData.waitIdle(w);
		((JTextComponent)table(w, A).getdatTemplate().getFields().elementAt(1)).setText("50");
		TestData.run(w, "Edit Item");
		assertEquals("150.0", ((JTextField)shown.fields.get("0")).getText());

		// empty start and finish stand for the first and the last item ("*")
		associate(w, A, "Twice", "", "+", "2");
		// A number-only association with an empty start is stored with start "*".
		assertTrue(w.statusL.getText(), w.aplModel.contains("Twice"));
		assertEquals("*", table(w, A).getAssocStore("Twice").getAssocSt());
	}

	@Test
	public void associationEntriesStayInViewAfterARemoveAndANoticeShowsAtOnce() throws Exception {
		BIMDataExec w = start();
		TestData.open(w, A);
		associate(w, A, "Sum", "0", "+", 1, "100");
		TestData.queue(w, "Associations");
		AssociationsDialog ad = (AssociationsDialog)TestData.dialog(w, "Associations");
		TestData.press(ad, "Add Word");
		TestData.press(ad, "Add Number");
		// Removing entry 0 must leave the scroll pane as wide as its panel.
		removeEntry(ad.rsPan, 0);
		assertEquals(ad.pan.getWidth(), ad.rsSP.getWidth());

		ad.assocName.setText("Sum");
		TestData.press(ad, "Add Association");
		// A name already in use is refused with a notice in the name field, which shows the typed
		// name again after the 3.5 second wait.
		assertEquals("Association name is already in use", ad.assocName.getText());
		Thread.sleep(3500);
		assertEquals("Sum", ad.assocName.getText());
		TestData.press(ad, "Cancel");
		TestData.waitIdle(w);
	}

	@Test
	public void refusedInputsChangeNothing() throws Exception {
		BIMDataExec w = start();
		TestData.run(w, "Create Result Set");
		// With no open table the command is refused, and no dialog is kept.
		assertTrue(w.statusL.getText().startsWith("Error. Open a table first"));
		assertNull(w.myActionHandler.dialogs.get("Create Result Set"));

		TestData.queue(w, "Copy Items");
		CopyItemsDialog cd = (CopyItemsDialog)TestData.dialog(w, "Copy Items");
		// Copy Now with no table chosen opens nothing.
		TestData.press(cd, "Copy Now");
		assertTrue(w.openTables.isEmpty());
		select(cd.dbList, A);
		cd.cbgdjif.setSelectedCheckbox(cd.djifN);
		TestData.press(cd, "Copy Now");
		// With a numbered range, a From field not yet filled gets a hint, then the To field does.
		// "3" to "1" is refused as a bad range.
		assertEquals("Digits only or \"*\"(*=0)", cd.djifTFF.getText());
		cd.djifTFF.setText("3");
		TestData.press(cd, "Copy Now");
		assertEquals("Digits only or \"*\"(*=Last Item)", cd.djifTFT.getText());
		cd.djifTFT.setText("1");
		TestData.press(cd, "Copy Now");
		assertTrue(w.statusL.getText(), w.statusL.getText().startsWith("Error. Bad range"));
		cd.cbgdjif.setSelectedCheckbox(cd.djifA);
		// A copy ID holding a backtick, the separator of the stored values, is refused.
		cd.djifTF.setText("a`b");
		TestData.press(cd, "Copy Now");
		assertTrue(w.statusL.getText().startsWith("Error. A copy ID"));
		TestData.press(cd, "Done");
		TestData.waitIdle(w);
		assertTrue(w.cIDVec.isEmpty() && w.myActionHandler.copies.isEmpty());

		TestData.queue(w, "Delete Items");
		DeleteItemsDialog dd = (DeleteItemsDialog)TestData.dialog(w, "Delete Items");
		select(dd.dbList, A);
		dd.cbgdjif.setSelectedCheckbox(dd.djifN);
		// A range starting at 9 in a 7-item table deletes nothing.
		dd.djifTFF.setText("9");
		dd.djifTFT.setText("*");
		TestData.press(dd, "Delete Items Now");
		TestData.press(dd, "Done");
		TestData.waitIdle(w);
		assertEquals(7, table(w, A).getholdDItems().size());

		TestData.queue(w, "Search");
		SearchDatabasesDialog sd = (SearchDatabasesDialog)TestData.dialog(w, "Search");
		restrictionsOn(sd);
		Button name = (Button)sd.tCols.elementAt(0);
		sd.actionPerformed(new ActionEvent(name, ActionEvent.ACTION_PERFORMED, name.getLabel()));
		// The unmatched "(" is refused, and no expression is listed.
		sd.sexpr.setText("a(b");
		TestData.press(sd, "Add Restriction");
		assertTrue(w.statusL.getText().startsWith("Restricted characters used"));
		assertEquals(0, sd.exprL.getItemCount());
		// switched off and on again, the column's editing panel is gone until a column is clicked
		sd.allowR.setState(false);
		sd.itemStateChanged(new ItemEvent(sd.allowR, ItemEvent.ITEM_STATE_CHANGED, sd.allowR, ItemEvent.DESELECTED));
		restrictionsOn(sd);
		assertFalse(sd.clRestr.isShowing());
		TestData.press(sd, "Cancel");
		TestData.waitIdle(w);
		// Cancel runs no search, so the result list stays empty.
		assertEquals(0, w.searchModel.size());
	}
}
