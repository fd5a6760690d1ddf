/*
 * Drives the catalog and template jobs end to end. Each test builds a data folder through TestData
 * or TableTest and starts a window on it. It then queues menu commands or fills the dialogs they
 * open, and waits for the window to go idle. It checks both the live state (indivTNodes, the
 * localhost tree's dbVec, openTables, the template choice, the status line) and the files written,
 * often starting a second window on the same folder to show the change survives a restart. An
 * error is detected by clearing statusL first and finding it non-empty afterwards.
 */
package PrideDex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.event.TextEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The catalog tree and the templates, each job run from the window. */
public class CatalogTest {

	/**
	 * A template line as the New Template wizard writes it: the name first, items per page (15)
	 * sixth and the number of extra columns (2) seventh. Then come one type-prefixed label per
	 * column (n Number, t Text) and one flag per column, each field ended by a backquote.
	 */
	static final String PRICES = "Prices`30`10`10`100`15`2`null`null`nPrice`tAuthor`true`true`\n";
	/**
	 * TreePath.toString form of the Books catalog node, the key indivTNodes and dbVec use.
	 */
	static final String BOOKS = "[Database Tree, localhost, Books]";

	/** Base data plus a catalog Books with a Prices branch holding DatabasefileOld, and Music. */
	static File books() throws Exception {
		File dir = TestData.folder();
		TestData.write(dir, "Templates/Prices", PRICES);
		// One line per catalog: its name, then its template branch with an s prefix and that
		// branch's table files with a d prefix.
		TestData.write(dir, "CatalogStorage", "Books`sPrices`dDatabasefileOld`\nMusic`\n");
		// One character per branch listed in CatalogStorage, four here (Books, Prices,
		// DatabasefileOld, Music).
		TestData.write(dir, "BranchPermissions", "0000");
		TestData.write(dir, "DatabasefileOld", "");
		return dir;
	}

	static void rename(BIMDataExec w, String path, String name) throws Exception {
		TestData.select(w, path);
		TestData.queue(w, "Rename Branch");
		SaveAsDialog sa = (SaveAsDialog)TestData.dialog(w, "Rename Branch");
		sa.tfield.setText(name);
		TestData.press(sa, "Rename Now");
		// A refused name leaves the dialog open, so Cancel closes it and the window can go idle
		// for the next step.
		if (!sa.isFinished())
			TestData.press(sa, "Cancel");
		TestData.waitIdle(w);
	}

	/**
	 * One wizard step: the typed value is taken when Input is pressed and the wizard moves to its
	 * next question.
	 */
	static void input(WriteTemplateDialog wt, String text) {
		wt.tfield.setText(text);
		TestData.press(wt, "Input");
	}

	static List<String> choices(BIMDataExec w) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < w.templateChoice.getItemCount(); i++)
			l.add(w.templateChoice.getItem(i));
		return l;
	}

	/** Entry j of the Edit Template form: 0 the name, 5 items per page, 6 the number of extra columns, 9 on their labels. */
	static TextField entry(EditTemplateDialog et, int j) {
		// The form's fields come after the first templateCount + extranum elements of tempStorage,
		// so the offset moves whenever extranum changes. Indexes from 9 up follow the column
		// count: with 2 columns, 9 and 10 are labels and 11 and 12 their flags.
		return (TextField)et.tempStorage.elementAt(et.templateCount + et.extranum + j);
	}

	/** Templates > Edit Template on the template picked in the window: its dialog, once it shows. */
	static EditTemplateDialog edit(BIMDataExec w, String name) throws Exception {
		w.templateChoice.select(name);
		TestData.queue(w, "Edit Template");
		return (EditTemplateDialog)TestData.dialog(w, "Edit Template");
	}

	static void renameTemplate(BIMDataExec w, String name, String to) throws Exception {
		EditTemplateDialog et = edit(w, name);
		TextField field = entry(et, 0);
		assertEquals(name, field.getText());
		// The field's grandparent pane must be the topmost component at its own centre, so nothing
		// covers the form when the dialog opens; a failure names the component found there.
		Component pane = field.getParent().getParent();
		Component top = et.findComponentAt(SwingUtilities.convertPoint(pane, pane.getWidth() / 2, pane.getHeight() / 2, et));
		assertTrue(String.valueOf(top), SwingUtilities.isDescendingFrom(top, pane));
		field.setText(to);
		TestData.press(et, "Done");
		TestData.waitIdle(w);
	}

	/** Types n as the number of extra columns of the Edit Template form, as its text listener sees it. */
	static void columns(EditTemplateDialog et, String n) throws Exception {
		// Runs on the event dispatch thread and calls the listener itself, so the form is rebuilt
		// for the new count before this returns and later entry() offsets see the new extranum.
		EventQueue.invokeAndWait(() -> {
			entry(et, 6).setText(n);
			et.textValueChanged(new TextEvent(entry(et, 6), TextEvent.TEXT_VALUE_CHANGED));
		});
	}

	/**
	 * Table paths sit in the dbVec of the localhost tree as TreePath strings.
	 */
	static boolean dbVecHas(BIMDataExec w, String path) {
		return ((BIMDTree)w.treesHash.get("localhost")).getDbVec().contains(path);
	}

	/**
	 * An empty folder starts with Main Catalog holding Basic Template. The first new catalog is
	 * New Catalog0 and adds a third permission character. A second window finds it, and its own
	 * New Catalog picks New Catalog1, so the number carries on after a restart.
	 */
	@Test
	public void newCatalogIsSavedAndSurvivesRestart() throws Exception {
		File dir = TestData.folder();
		TestData.run(TestData.start(dir), "New Catalog");

		assertEquals("Main Catalog`sBasic Template`\nNew Catalog0`\n", TestData.read(dir, "CatalogStorage"));
		assertEquals("000", TestData.read(dir, "BranchPermissions"));
		BIMDataExec w = TestData.start(dir);
		assertTrue(w.indivTNodes.containsKey("[Database Tree, localhost, New Catalog0]"));
		TestData.run(w, "New Catalog");
		assertTrue(w.indivTNodes.containsKey("[Database Tree, localhost, New Catalog1]"));
	}

	/**
	 * New Template Branch puts the template picked in templateChoice under the selected catalog
	 * and appends sPrices to that catalog's line.
	 */
	@Test
	public void newTemplateBranchAddsAnSToken() throws Exception {
		File dir = books();
		BIMDataExec w = TestData.start(dir);
		TestData.select(w, "[Database Tree, localhost, Music]");
		w.templateChoice.select("Prices");
		TestData.run(w, "New Template Branch");

		assertEquals("Books`sPrices`dDatabasefileOld`\nMusic`sPrices`\n", TestData.read(dir, "CatalogStorage"));
		assertTrue(TestData.start(dir).indivTNodes.containsKey("[Database Tree, localhost, Music, Prices]"));
	}

	/**
	 * The new table's file is DatabasefileNew Database0 in the data folder. The full path of that
	 * level-4 node goes into dbVec, and a d token into the catalog line.
	 */
	@Test
	public void newTableMakesAFileAndADToken() throws Exception {
		File dir = books();
		BIMDataExec w = TestData.start(dir);
		TestData.select(w, "[Database Tree, localhost, Books, Prices]");
		TestData.run(w, "New Table");

		String table = "[Database Tree, localhost, Books, Prices, DatabasefileNew Database0]";
		assertTrue(new File(dir, "DatabasefileNew Database0").isFile());
		assertTrue(dbVecHas(w, table));
		assertEquals("Books`sPrices`dDatabasefileOld`dDatabasefileNew Database0`\nMusic`\n",
			TestData.read(dir, "CatalogStorage"));
		assertTrue(dbVecHas(TestData.start(dir), table));
	}

	/**
	 * Renames go from the deepest branch up, so each path given still exists. The table file
	 * becomes DatabasefileSold, and Templates/Prices moves to Templates/Costs with the name inside
	 * it changed. The catalog line changes all three tokens. The dbVec key follows every step,
	 * both live and after a restart.
	 */
	@Test
	public void renameRenamesTableFileTemplateAndCatalog() throws Exception {
		File dir = books();
		BIMDataExec w = TestData.start(dir);
		rename(w, "[Database Tree, localhost, Books, Prices, DatabasefileOld]", "Sold");
		rename(w, "[Database Tree, localhost, Books, Prices]", "Costs");
		rename(w, BOOKS, "Novels");

		assertTrue(new File(dir, "DatabasefileSold").isFile());
		assertFalse(new File(dir, "DatabasefileOld").exists());
		assertFalse(new File(dir, "Templates/Prices").exists());
		assertTrue(TestData.read(dir, "Templates/Costs").startsWith("Costs`30`"));
		assertEquals("Novels`sCosts`dDatabasefileSold`\nMusic`\n", TestData.read(dir, "CatalogStorage"));
		String table = "[Database Tree, localhost, Novels, Costs, DatabasefileSold]";
		assertTrue(dbVecHas(w, table));
		w = TestData.start(dir);
		assertTrue(dbVecHas(w, table));
		assertTrue(Arrays.asList(w.rDB.getAllTemplateNames()).contains("Costs"));
	}

	/**
	 * Removing an open table closes it, drops its dbVec key, deletes its file and drops its d
	 * token. Removing the whole catalog then leaves one permission character, for Music.
	 */
	@Test
	public void removeClosesAndDeletesTablesAndDropsTheBranch() throws Exception {
		File dir = books();
		BIMDataExec w = TestData.start(dir);
		String table = "[Database Tree, localhost, Books, Prices, DatabasefileOld]";
		TestData.open(w, table);
		assertTrue(w.openTables.containsKey(table));
		TestData.select(w, table);
		TestData.run(w, "Remove Branch");

		assertFalse(w.openTables.containsKey(table));
		assertFalse(dbVecHas(w, table));
		assertFalse(new File(dir, "DatabasefileOld").exists());
		assertEquals("Books`sPrices`\nMusic`\n", TestData.read(dir, "CatalogStorage"));
		TestData.select(w, BOOKS);
		TestData.run(w, "Remove Branch");
		assertEquals("Music`\n", TestData.read(dir, "CatalogStorage"));
		assertEquals("0", TestData.read(dir, "BranchPermissions"));
		assertFalse(TestData.start(dir).indivTNodes.containsKey(BOOKS));
	}

	/**
	 * Wizard order: name, three values, "false", then one label per extra column until Done.
	 * Picking cht2n before typing Price makes that a Number column, while Author keeps the Text
	 * default, so the file equals PRICES exactly.
	 */
	@Test
	public void newTemplateWritesNumberAndTextColumns() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		TestData.queue(w, "New Template");
		WriteTemplateDialog wt = (WriteTemplateDialog)TestData.dialog(w, "New Template");
		for (String s : new String[] { "Prices", "10", "100", "15", "false" })
			input(wt, s);
		wt.cht2g.setSelectedCheckbox(wt.cht2n);
		input(wt, "Price");
		input(wt, "Author");
		TestData.press(wt, "Done");
		TestData.waitIdle(w);

		assertEquals(PRICES, TestData.read(dir, "Templates/Prices"));
		assertTrue(choices(w).contains("Prices"));
		BIMDTemplates t = TestData.start(dir).rDB.getRTemplates("Prices");
		assertEquals(Arrays.asList("Price", "Author"), t.getLabels().subList(1, 3));
		assertEquals(Arrays.asList("Number", "Text"), t.getTypes().subList(1, 3));
	}

	/**
	 * Checking the first box of tempCBTNBP[0] turns the first extra column from Number to Text
	 * (nPrice becomes tPrice) and items per page drops to 5. The open table already reports the
	 * new type without being reopened.
	 */
	@Test
	public void editTemplateRewritesItAndReloadsOpenTables() throws Exception {
		File dir = books();
		BIMDataExec w = TestData.start(dir);
		String table = "[Database Tree, localhost, Books, Prices, DatabasefileOld]";
		TestData.open(w, table);
		EditTemplateDialog et = edit(w, "Prices");
		entry(et, 5).setText("5");
		((Checkbox)et.tempCBTNBP[0].getComponent(0)).setState(true);
		TestData.press(et, "Done");
		TestData.waitIdle(w);

		String written = TestData.read(dir, "Templates/Prices");
		assertTrue(written, written.startsWith("Prices`30`10`10`100`5`2`null`"));
		assertTrue(written, written.endsWith("`tPrice`tAuthor`true`true`\n"));
		BIMDTable t = (BIMDTable)w.openTables.get(table);
		assertEquals("Text", t.getTemplateTypes()[1]);
		assertEquals(5, TestData.start(dir).rDB.getRTemplates("Prices").getitemsPerPage());
	}

	@Test
	public void deleteTemplateRemovesItsFileAndChoice() throws Exception {
		File dir = books();
		BIMDataExec w = TestData.start(dir);
		w.templateChoice.select("Prices");
		TestData.run(w, "Delete Template");

		assertFalse(new File(dir, "Templates/Prices").exists());
		assertFalse(choices(w).contains("Prices"));
		assertFalse(Arrays.asList(TestData.start(dir).rDB.getAllTemplateNames()).contains("Prices"));
	}

	/**
	 * Each refused rename (empty, slash, backquote, comma, "Old temp", or the existing sibling
	 * Music) must set the status line and keep the branch. Renaming the table to Old gives the
	 * file name it already has, DatabasefileOld. Removing the localhost branch is refused too.
	 * Afterwards storage, both catalogs and the table file are unchanged.
	 */
	@Test
	public void refusedNamesAndRootRemovalShowAnErrorAndChangeNothing() throws Exception {
		File dir = books();
		BIMDataExec w = TestData.start(dir);
		String before = TestData.read(dir, "CatalogStorage");
		String[] bad = { "", "a/b", "Old temp", "x`y", "x,y", "Music" };
		for (String name : bad) {
			w.statusL.setText("");
			rename(w, BOOKS, name);
			assertNotEquals("no error for '" + name + "'", "", w.statusL.getText());
			assertTrue(name, w.indivTNodes.containsKey(BOOKS));
		}
		w.statusL.setText("");
		rename(w, "[Database Tree, localhost, Books, Prices, DatabasefileOld]", "Old");
		assertNotEquals("", w.statusL.getText());
		w.statusL.setText("");
		TestData.select(w, "[Database Tree, localhost]");
		TestData.run(w, "Remove Branch");
		assertNotEquals("", w.statusL.getText());

		assertEquals(before, TestData.read(dir, "CatalogStorage"));
		assertEquals(2, w.rDB.getCatTree().getChildCount());
		assertTrue(new File(dir, "DatabasefileOld").isFile());
	}

	/**
	 * A name may be refused at the first step, when the prompt still asks for a template name, or
	 * only at Done. The loop covers both and each time checks Templates still holds just Basic
	 * Template.
	 */
	@Test
	public void newTemplateRefusesBadNames() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		for (String name : new String[] { "", "a/b", "x,y", "Old temp" }) {
			TestData.queue(w, "New Template");
			WriteTemplateDialog wt = (WriteTemplateDialog)TestData.dialog(w, "New Template");
			w.statusL.setText("");
			input(wt, name);
			if (!wt.thLabel.getText().startsWith("Enter a template name")) {
				for (String s : new String[] { "10", "100", "15", "false", "Price" })
					input(wt, s);
				TestData.press(wt, "Done");
			}
			assertNotEquals("no error for '" + name + "'", "", w.statusL.getText());
			if (!wt.isFinished())
				TestData.press(wt, "Cancel");
			TestData.waitIdle(w);
			assertEquals("'" + name + "'", Arrays.asList("Basic Template"), Arrays.asList(new File(dir, "Templates")
				.list()));
			assertEquals("'" + name + "'", 1, w.rDB.getAllTemplateNames().length);
		}
	}

	/**
	 * Two Backs step from the third question to the first, each time showing the value typed at
	 * that earlier step.
	 */
	@Test
	public void writeTemplateBackRestoresTheValueOfTheStepBefore() throws Exception {
		BIMDataExec w = TestData.start(TestData.folder());
		TestData.queue(w, "New Template");
		WriteTemplateDialog wt = (WriteTemplateDialog)TestData.dialog(w, "New Template");
		input(wt, "Prices");
		input(wt, "12");
		TestData.press(wt, "Back");
		assertEquals("12", wt.tfield.getText());
		TestData.press(wt, "Back");
		assertEquals("Prices", wt.tfield.getText());
		TestData.press(wt, "Cancel");
		TestData.waitIdle(w);
	}

	/**
	 * Done strips both letters of "1x2y" to 12, shows an error, and leaves the dialog open and the
	 * file as it was. A second Done then writes 12 as items per page.
	 */
	@Test
	public void editTemplateDoneStripsTwoBadCharactersFromOneEntry() throws Exception {
		File dir = books();
		BIMDataExec w = TestData.start(dir);
		EditTemplateDialog et = edit(w, "Prices");
		TextField perPage = entry(et, 5);
		perPage.setText("1x2y");
		w.statusL.setText("");
		TestData.press(et, "Done");

		assertEquals("12", perPage.getText());
		assertFalse(et.isFinished());
		assertNotEquals("", w.statusL.getText());
		assertEquals(PRICES, TestData.read(dir, "Templates/Prices"));
		TestData.press(et, "Done");
		TestData.waitIdle(w);
		assertTrue(TestData.read(dir, "Templates/Prices").startsWith("Prices`30`10`10`100`12`"));
	}

	/**
	 * One Number column grows to two. Existing records get an empty value for the new column, and
	 * an item with three values, saved after the edit, reads back as the third record.
	 */
	@Test
	public void editTemplateRewritesItsTablesInTheNewLayout() throws Exception {
		File dir = TableTest.folder("Books`30`10`10`100`15`1`null`null`nPrice`true`", ItemsTest.records("Dune", "9",
			"Emma", "7"));
		BIMDataExec w = TestData.start(dir);
		EditTemplateDialog et = edit(w, "Books");
		EventQueue.invokeAndWait(() -> {
			entry(et, 6).setText("2");
			et.textValueChanged(new TextEvent(entry(et, 6), TextEvent.TEXT_VALUE_CHANGED));
		});
		entry(et, 9).setText("Cost");
		entry(et, 10).setText("Year");
		entry(et, 12).setText("true");
		TestData.press(et, "Done");
		TestData.waitIdle(w);

		w = TableTest.open(dir);
		assertArrayEquals(new String[] { "Dune", "9", "" }, TableTest.data(w, 0));
		assertArrayEquals(new String[] { "Emma", "7", "" }, TableTest.data(w, 1));
		TableTest.run(w, "Add Item", "Faust", "5", "1808");
		TestData.run(w, "Save Table");
		w = TableTest.open(dir);
		assertEquals(3, TableTest.table(w).getholdDItems().size());
		assertArrayEquals(new String[] { "Faust", "5", "1808" }, TableTest.data(w, 2));
	}

	/**
	 * Renaming a template onto an existing one fails with the shown message and touches neither
	 * file. Renaming to a free name moves the file, the s token and the table path, and the
	 * table's data stays readable.
	 */
	@Test
	public void editTemplateRenameTakesItsBranchesAlongButNotOntoAnotherTemplate() throws Exception {
		File dir = TableTest.folder("Basic Template`30`10`10`100`15`0`null`null`", ItemsTest.records("Ann"));
		TestData.write(dir, "Templates/Prices", PRICES);
		BIMDataExec w = TableTest.open(dir);
		TestData.press(edit(w, "Basic Template"), "Cancel");
		TestData.waitIdle(w);
		renameTemplate(w, "Basic Template", "Prices");
		assertEquals("Error. Prices exists already", w.statusL.getText());
		assertEquals(PRICES, TestData.read(dir, "Templates/Prices"));
		assertTrue(new File(dir, "Templates/Basic Template").isFile());

		renameTemplate(w, "Basic Template", "Plain");
		assertFalse(new File(dir, "Templates/Basic Template").exists());
		assertEquals("Main Catalog`sPlain`dDatabasefileT`\n", TestData.read(dir, "CatalogStorage"));
		w = TableTest.open(dir);
		assertEquals("[Database Tree, localhost, Main Catalog, Plain, DatabasefileT]", TableTest.path(w));
		assertEquals("Ann", TableTest.data(w, 0)[0]);
	}

	/**
	 * Each label gets the default t prefix and each flag true, so the expected line is built in
	 * the loop; both counts run through the same window.
	 */
	@Test
	public void newTemplateWritesSixteenAndTwentySixColumns() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		for (int n : new int[] { 16, 26 }) {
			TestData.queue(w, "New Template");
			WriteTemplateDialog wt = (WriteTemplateDialog)TestData.dialog(w, "New Template");
			for (String s : new String[] { "Many" + n, "10", "100", "15", "false" })
				input(wt, s);
			String labels = "", flags = "";
			for (int i = 1; i <= n; i++) {
				input(wt, "L" + i);
				labels += "`tL" + i;
				flags += "`true";
			}
			TestData.press(wt, "Done");
			TestData.waitIdle(w);
			assertEquals("Many" + n + "`30`10`10`100`15`" + n + "`null`null" + labels + flags + "`\n",
				TestData.read(dir, "Templates/Many" + n));
		}
	}

	/**
	 * While the folder is there, Done leaves the wizard open. Once the folder is gone, the same
	 * Done writes the file; no type box was picked, so Price is written as text.
	 */
	@Test
	public void newTemplateDoneAgainAfterAFailedWriteWritesIt() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		// a folder where the write puts its temporary file makes the write fail
		File temp = new File(dir, "Templates/PricesTemp");
		new File(temp, "x").mkdirs();
		TestData.queue(w, "New Template");
		WriteTemplateDialog wt = (WriteTemplateDialog)TestData.dialog(w, "New Template");
		for (String s : new String[] { "Prices", "10", "100", "15", "false", "Price", "Author" })
			input(wt, s);
		TestData.press(wt, "Done");
		assertFalse(wt.isFinished());

		new File(temp, "x").delete();
		temp.delete();
		TestData.press(wt, "Done");
		TestData.waitIdle(w);
		assertEquals(PRICES.replace("nPrice", "tPrice"), TestData.read(dir, "Templates/Prices"));
	}

	/**
	 * Typing x or - as the count leaves extranum at 2. Cutting to one column drops bCover, so
	 * image field 2 no longer names an image column. Done, pressed on the event thread, must
	 * return within 2.5 s with the notice in imageField, which turns back to 2 within ten seconds.
	 * At three columns, 10 and 11 are the new labels and 13 and 14 their flags; Price keeps its n
	 * type and true flag.
	 */
	@Test
	public void editTemplateColumnCountTakesMistypesAndALowerThenHigherCount() throws Exception {
		File dir = books();
		TestData.write(dir, "Templates/Prices", PRICES.replace("tAuthor", "bCover"));
		BIMDataExec w = TestData.start(dir);
		EditTemplateDialog et = edit(w, "Prices");
		columns(et, "x");
		columns(et, "-");
		assertEquals(2, et.extranum);
		columns(et, "1");
		// the removed column 2 is no image column any more; the notice leaves the window free
		et.imageField.setText("2");
		long start = System.currentTimeMillis();
		EventQueue.invokeAndWait(() -> TestData.press(et, "Done"));
		assertTrue(System.currentTimeMillis() - start < 2500);
		assertFalse(et.isFinished());
		assertTrue(et.imageField.getText(), et.imageField.getText().startsWith("Digit must be"));
		for (long end = start + 10000; !et.imageField.getText().equals("2") && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		assertEquals("2", et.imageField.getText());

		et.imageField.setText("");
		columns(et, "3");
		entry(et, 10).setText("Year");
		entry(et, 11).setText("Note");
		entry(et, 13).setText("true");
		entry(et, 14).setText("false");
		TestData.press(et, "Done");
		TestData.waitIdle(w);
		String written = TestData.read(dir, "Templates/Prices");
		assertTrue(written, written.startsWith("Prices`30`10`10`100`15`3`null`"));
		assertTrue(written, written.endsWith("`nPrice`tYear`tNote`true`true`false`\n"));
	}
}
