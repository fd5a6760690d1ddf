/*
 * Tests the table views of the window: opening a table from the tree, paging, adding, editing and
 * deleting items, saving, closing and reloading, binary columns, and value checks. Each test
 * writes a folder with one template and one table, starts a window and opens the table, then fills
 * the editor fields and runs menu commands through TestData. Helpers read the open table back
 * through its item keys, which are the file name plus a running number, and through page buttons
 * named after those keys. Refusals are recognised by a status line starting with Error, which run
 * clears first.
 */
package PrideDex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** Tables: open, page, add, edit, delete, save, close, reinitialize; binary and picture columns. */
public class TableTest {

	// Name and Price one-line fields of 10, Note a text area of 20; two items a page
	static final String THREE = "Three`30`10`10`20`2`2`null`null`nPrice`tNote`true`false`";

	/** A data folder whose Main Catalog holds the template's branch with the table DatabasefileT. */
	static File folder(String template, String records) throws Exception {
		File dir = TestData.folder();
		// The template's name is the text before its first backtick, for example Three for THREE.
		String name = template.substring(0, template.indexOf('`'));
		TestData.write(dir, "Templates/" + name, template + "\n");
		TestData.write(dir, "CatalogStorage", "Main Catalog`s" + name + "`dDatabasefileT`\n");
		TestData.write(dir, "BranchPermissions", "000");
		TestData.write(dir, "DatabasefileT", records);
		return dir;
	}

	/** A record of THREE: each value, then '`' and '-' to the end of its slot unless it fills it. */
	static String rec(String... v) {
		// Slot widths of THREE's columns. For rec("a","1","x"): a, a backtick and 8 dashes fill
		// 10, 1 fills its 10 the same way, and x with a backtick and 18 dashes fills 20, giving 40
		// characters.
		int[] w = { 10, 10, 20 };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length; i++) {
			sb.append(v[i]);
			// A value as long as its slot, such as abcdefghij in a slot of 10, is written with no
			// backtick.
			if (v[i].length() < w[i])
				sb.append('`').append("-".repeat(w[i] - v[i].length() - 1));
		}
		return sb.toString();
	}

	static BIMDataExec open(File dir) throws Exception {
		BIMDataExec w = TestData.start(dir);
		TestData.open(w, path(w));
		return w;
	}

	static String path(BIMDataExec w) {
		// The first table path in localhost's tree, as a string; it is the key into openTables.
		return String.valueOf(((BIMDTree)w.treesHash.get("localhost")).getDbVec().get(0));
	}

	static BIMDTable table(BIMDataExec w) {
		return (BIMDTable)w.openTables.get(path(w));
	}

	static String[] data(BIMDataExec w, int i) {
		BIMDTable t = table(w);
		// Looks the item up by its i-th key, so i follows the table's order of keys, not the page.
		return ((BIMData)t.get(t.getholdDItems().get(i))).getData();
	}

	static List<String> buttons(BIMDataExec w) {
		List<String> names = new ArrayList<>();
		// Page buttons are named after item keys, so this lists the items the current page shows.
		table(w).butPDisFields.forEach(b -> names.add(((JButton)b).getName()));
		return names;
	}

	static void fill(BIMDataExec w, String... v) {
		// Fields are filled in column order, and any field past the given values keeps what it
		// held, which the edit tests rely on.
		Vector f = table(w).getdatTemplate().getFields();
		for (int i = 0; i < v.length; i++)
			((JTextComponent)f.get(i)).setText(v[i]);
	}

	static void run(BIMDataExec w, String command, String... v) throws Exception {
		fill(w, v);
		// Cleared so that a status check reflects only this command.
		w.statusL.setText("");
		TestData.run(w, command);
	}

	static void refused(BIMDataExec w, String command, String... v) throws Exception {
		run(w, command, v);
		assertTrue(w.statusL.getText(), w.statusL.getText().startsWith("Error"));
	}

	/** A click on the item's page button. */
	static void select(BIMDataExec w, String key) throws Exception {
		for (JButton b : table(w).getbutPDisFields())
			if (b.getName().equals(key)) {
				// Fires the Select Item action with the button as its source, as a click would,
				// then waits for it to finish.
				w.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "Select Item"));
				TestData.waitIdle(w);
				return;
			}
		fail("no page button for " + key);
	}

	static void delete(BIMDataExec w, String answer) throws Exception {
		// Delete Item first asks in a dialog, and the answer is pressed by its label.
		TestData.queue(w, "Delete Item");
		TestData.press(TestData.dialog(w, "Delete Item"), answer);
		TestData.waitIdle(w);
	}

	static List<Component> all(Container c) {
		List<Component> found = new ArrayList<>();
		// Depth-first walk that returns every descendant component, not just the direct children.
		for (Component k : c.getComponents()) {
			found.add(k);
			if (k instanceof Container)
				found.addAll(all((Container)k));
		}
		return found;
	}

	@Test
	public void treeClickOpensTheTableAndMakesItCurrent() throws Exception {
		BIMDataExec w = open(folder(THREE, rec("a", "1", "x") + rec("b", "2", "y") + rec("c", "3", "z")));
		BIMDTable t = table(w);
		// Keys are the file name with 0, 1 and 2 for the three records, in file order.
		assertEquals(Arrays.asList("DatabasefileT0", "DatabasefileT1", "DatabasefileT2"), t.getholdDItems());
		assertArrayEquals(new String[] { "b", "2", "y" }, data(w, 1));
		assertSame(w.rDB.getRTemplates("Three"), t.getdatTemplate());
		assertEquals(3, t.getnumOfFields());
		assertEquals("DatabasefileT", t.getitemFileName());
		assertEquals(0, t.getvecIndex());
		assertFalse(t.getchangesHaveBeenMade());
		// Two items a page with three fields each: 2 entries in disfInv and 2 × 3 = 6 display
		// fields.
		assertEquals(2, t.getdisfInv().size());
		assertEquals(6, t.getdisptemplateFields().size());
		assertEquals(path(w), w.currTable);
		assertEquals(0, w.rDB.iBSR);
	}

	@Test
	public void pageShowsItemsPerPageWithAFieldPerColumnAndTurns() throws Exception {
		BIMDataExec w = open(folder(THREE, rec("a", "1", "x") + rec("b", "2", "y") + rec("c", "3", "z")));
		Vector f = table(w).getdisptemplateFields();
		assertTrue(f.get(1) instanceof JTextField);
		assertTrue(f.get(2) instanceof JTextArea);
		// Index 5 is the second item's note, 1 × 3 + 2.
		assertEquals("y", ((JTextComponent)f.get(5)).getText());
		int notes = 0;
		for (Component c : all(w.tablePanel))
			if (c instanceof JLabel && "Note".equals(((JLabel)c).getText()))
				notes++;
		assertEquals("the editor's label and one a row", 3, notes);
		assertEquals(Arrays.asList("DatabasefileT0", "DatabasefileT1"), buttons(w));

		// The second page holds only the third item. Another Next Page leaves the index at 2, and
		// Previous Page goes back to the first page.
		TestData.run(w, "Next Page");
		assertEquals(Arrays.asList("DatabasefileT2"), buttons(w));
		TestData.run(w, "Next Page");
		assertEquals(2, table(w).getvecIndex());
		TestData.run(w, "Previous Page");
		assertEquals(Arrays.asList("DatabasefileT0", "DatabasefileT1"), buttons(w));
	}

	@Test
	public void addItemStoresItUnderTheNextKeyAndShowsIt() throws Exception {
		BIMDataExec w = open(folder(THREE, rec("a", "1", "x")));
		// The new item takes the next number, 1, marks the table changed and appears on the
		// current page.
		run(w, "Add Item", "b", "2", "y");
		assertEquals(Arrays.asList("DatabasefileT0", "DatabasefileT1"), table(w).getholdDItems());
		assertArrayEquals(new String[] { "b", "2", "y" }, data(w, 1));
		assertTrue(table(w).getchangesHaveBeenMade());
		assertEquals(Arrays.asList("DatabasefileT0", "DatabasefileT1"), buttons(w));
	}

	@Test
	public void editItemChangesTheSelectedItemOnly() throws Exception {
		BIMDataExec w = open(folder(THREE, rec("a", "1", "x") + rec("b", "2", "y")));
		select(w, "DatabasefileT1");
		assertEquals("b", ((JTextComponent)table(w).getdatTemplate().getFields().get(0)).getText());
		// Only two values are given, so the note keeps y from the selected item.
		run(w, "Edit Item", "b", "7");
		assertArrayEquals(new String[] { "b", "7", "y" }, data(w, 1));
		assertArrayEquals(new String[] { "a", "1", "x" }, data(w, 0));
		assertTrue(table(w).getchangesHaveBeenMade());
	}

	@Test
	public void deleteItemAsksFirst() throws Exception {
		BIMDataExec w = open(folder(THREE, rec("a", "1", "x") + rec("b", "2", "y")));
		select(w, "DatabasefileT0");
		// Cancel leaves both items; the confirmed delete drops the key and its data.
		delete(w, "Cancel");
		assertEquals(2, table(w).getholdDItems().size());
		delete(w, "Delete Item Now");
		assertEquals(Arrays.asList("DatabasefileT1"), table(w).getholdDItems());
		assertNull(table(w).get("DatabasefileT0"));
		assertEquals(Arrays.asList("DatabasefileT1"), buttons(w));
	}

	/** saveNewData after adds and edits, saveAllData after a delete, the auto-saver; full slots. */
	@Test
	public void saveTableWritesTheRecordsAndClearsTheChangedMark() throws Exception {
		File dir = folder(THREE, rec("a", "1", "x") + rec("b", "2", "y"));
		BIMDataExec w = open(dir);
		String twenty = "twenty characters ok";
		select(w, "DatabasefileT0");
		// abcdefghij fills its 10 slot and twenty fills its 20 slot, so both are stored without a
		// backtick.
		run(w, "Edit Item", "abcdefghij");
		run(w, "Add Item", "c", "3", twenty);
		run(w, "Save Table");
		assertEquals(rec("abcdefghij", "1", "x") + rec("b", "2", "y") + rec("c", "3", twenty), TestData.read(dir,
			"DatabasefileT"));
		assertFalse(table(w).getchangesHaveBeenMade());
		// A save clears the changed mark and puts the table path on the status line.
		assertEquals("Saved " + path(w), w.statusL.getText());
		assertEquals(0, w.rDB.iBSR);

		select(w, "DatabasefileT1");
		delete(w, "Delete Item Now");
		// After the delete, the file is written again without the middle record.
		TestData.run(w, "Save Table");
		assertEquals(rec("abcdefghij", "1", "x") + rec("c", "3", twenty), TestData.read(dir, "DatabasefileT"));
		assertEquals(0, w.rDB.iBSR);

		run(w, "Add Item", "d", "4", "z");
		// A short saver sleep lets the auto-saver write the new item; the loop waits up to 100 ×
		// 100 ms for the changed mark to clear.
		w.rDB.setSaverSleep(100);
		for (int i = 0; i < 100 && table(w).getchangesHaveBeenMade(); i++)
			Thread.sleep(100);
		assertEquals(rec("abcdefghij", "1", "x") + rec("c", "3", twenty) + rec("d", "4", "z"), TestData.read(dir,
			"DatabasefileT"));
	}

	/** Two columns, three adds, an edit and a delete, save, close, restart. */
	@Test
	public void closedTableComesBackAfterARestart() throws Exception {
		// An empty table file on a two-column template, so the three adds get keys 0 to 2.
		File dir = folder("Two`30`10`10`100`15`1`null`null`tNote`true`", "");
		BIMDataExec w = open(dir);
		run(w, "Add Item", "one", "1");
		run(w, "Add Item", "two", "2");
		run(w, "Add Item", "0123456789", "full slot!");
		select(w, "DatabasefileT1");
		run(w, "Edit Item", "two", "2b");
		select(w, "DatabasefileT0");
		// Deleting item 0 leaves the edited item and the full one, which load as items 0 and 1
		// after the restart.
		delete(w, "Delete Item Now");
		TestData.run(w, "Save Table");
		TestData.run(w, "Close Table");
		assertNull(table(w));
		// Closing removes the table from openTables and clears the current table.
		assertEquals("", w.currTable);
		w.dispose();

		w = open(dir);
		assertEquals(2, table(w).getholdDItems().size());
		assertArrayEquals(new String[] { "two", "2b" }, data(w, 0));
		assertArrayEquals(new String[] { "0123456789", "full slot!" }, data(w, 1));
	}

	@Test
	public void reinitializeReloadsTheTableAndTheTemplate() throws Exception {
		File dir = folder(THREE, rec("a", "1", "x"));
		BIMDataExec w = open(dir);
		TestData.write(dir, "DatabasefileT", rec("a", "1", "x") + rec("b", "2", "y") + rec("c", "3", "z"));
		// Reinitializing an open table puts its path on the table queue, and clicking that row
		// reloads the table from the rewritten file.
		w.myActionHandler.reinitMain("Table", path(w));
		assertEquals(Arrays.asList(path(w)), Arrays.asList(w.tqm.toArray()));
		TestData.click(w, w.tableQueue, 0);
		assertEquals(0, w.tqm.size());
		assertEquals(3, table(w).getholdDItems().size());
		assertArrayEquals(new String[] { "c", "3", "z" }, data(w, 2));

		// With this template value changed, the page shows one item where it showed two before.
		TestData.write(dir, "Templates/Three", THREE.replace("`20`2`2`", "`20`1`2`") + "\n");
		w.rDB.initializeTemplate("Three");
		w.myActionHandler.reinitMain("Template", "Three");
		// After the template is reinitialized, the table holds the window's new template object.
		assertSame(w.rDB.getRTemplates("Three"), table(w).getdatTemplate());
		assertEquals(Arrays.asList("DatabasefileT0"), buttons(w));
	}

	@Test
	public void binaryColumnTakesAllowedFilesAndThePictureShows() throws Exception {
		File dir = folder("Pic`30`10`20`100`15`1`1`null`bPhoto`true`", "");
		// A real 4 × 4 JPEG, a text file, and a 100001-byte file named .jpg, all in Binaries.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "Binaries/p.jpg"));
		TestData.write(dir, "Binaries/a.txt", "text");
		TestData.write(dir, "Binaries/big.jpg", "x".repeat(100001));
		BIMDataExec w = open(dir);
		// A missing file, a type outside the allowed list and the oversized file are each refused,
		// and nothing is added.
		refused(w, "Add Item", "x", "missing.jpg");
		refused(w, "Add Item", "x", "a.txt");
		refused(w, "Add Item", "x", "big.jpg");
		assertEquals(0, table(w).getholdDItems().size());

		run(w, "Add Item", "x", "p.jpg");
		assertEquals(1, table(w).getholdDItems().size());
		int pictures = 0;
		// The picture shows as a label whose icon is 4 pixels wide.
		for (Component c : all(w.tablePanel))
			if (c instanceof JLabel && ((JLabel)c).getIcon() != null && ((JLabel)c).getIcon().getIconWidth() == 4)
				pictures++;
		assertEquals(1, pictures);

		// Allowing all binaries lets the text file in.
		w.rDB.setAllBins(true);
		run(w, "Add Item", "y", "a.txt");
		assertEquals(2, table(w).getholdDItems().size());
	}

	/** '`' in a value and letters in a Number column are refused and leave the item as it was. */
	@Test
	public void refusedChangesLeaveTheItemAsItWas() throws Exception {
		BIMDataExec w = open(folder(THREE, rec("a", "1", "x")));
		// Edit Item with no item selected is refused too.
		refused(w, "Edit Item", "a", "5", "x");
		refused(w, "Add Item", "b`", "2", "y");
		// Letters, or more than one point, in the Number column are refused.
		refused(w, "Add Item", "b", "12a", "y");
		refused(w, "Add Item", "b", "1.2.3", "y");
		select(w, "DatabasefileT0");
		refused(w, "Edit Item", "a", "1", "x`y");
		refused(w, "Edit Item", "a", "-x", "x");
		assertEquals(1, table(w).getholdDItems().size());
		assertArrayEquals(new String[] { "a", "1", "x" }, data(w, 0));
		assertFalse(table(w).getchangesHaveBeenMade());

		// A minus sign, a thousands comma and one point are accepted, and so is an empty number.
		run(w, "Add Item", "b", "-1,234.5", "y");
		assertArrayEquals(new String[] { "b", "-1,234.5", "y" }, data(w, 1));
		run(w, "Add Item", "c", "", "an empty number holds no letters");
		assertEquals(3, table(w).getholdDItems().size());
	}
}
