/*
 * Drives the Manage menu on throwaway data folders and checks the files and in-memory state each
 * command leaves behind. Each test builds a folder with TestData, starts a BIMDataExec on it, and
 * opens a dialog by queuing its menu command. It then sets controls and presses buttons by their
 * labels, and closes with Done, which waits for the window to go idle before the asserts run. Some
 * tests start a second window on the same folder to show that users and settings were written to
 * disk, not only held in memory.
 */
package PrideDex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** The Manage menu: backup, restore, delete backups, users, logs and server settings. */
public class ManageTest {

	/**
	 * Each test opens windows and waits on background threads, so any test that runs past 120
	 * seconds fails instead of hanging the build.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	/**
	 * Tree path of the table that withTable sets up, in the form the window uses as its key into
	 * openTables and the table queue.
	 */
	static final String TABLE = "[Database Tree, localhost, Main Catalog, Basic Template, DatabasefileA]";

	/** A data folder whose catalog holds DatabasefileA (Basic Template: one column, 10 wide). */
	static File withTable(String records) throws Exception {
		// The records string is written to the table file unchanged. With a column 10 wide,
		// "apple`----" is one record (5 letters, a backtick and 4 dashes make 10), and
		// "apple`----pear`-----" is two.
		File dir = TestData.folder();
		TestData.write(dir, "CatalogStorage", "Main Catalog`sBasic Template`dDatabasefileA`\n");
		TestData.write(dir, "BranchPermissions", "000");
		TestData.write(dir, "DatabasefileA", records);
		return dir;
	}

	/**
	 * Queues the menu command on the window and returns the dialog it brings up, which callers
	 * cast to the dialog class they expect.
	 */
	static Dialog open(BIMDataExec w, String command) throws Exception {
		TestData.queue(w, command);
		return TestData.dialog(w, command);
	}

	/**
	 * Pressing Done and then waiting for the window to go idle makes sure the command's work has
	 * ended before the test reads files or state.
	 */
	static void done(BIMDataExec w, Dialog d) throws Exception {
		TestData.press(d, "Done");
		TestData.waitIdle(w);
	}

	/**
	 * Fails with the list's contents when the item is absent, rather than going on to select index
	 * -1.
	 */
	static void pick(List list, String item) {
		int i = Arrays.asList(list.getItems()).indexOf(item);
		assertTrue(item + " not in " + Arrays.toString(list.getItems()), i != -1);
		list.select(i);
	}

	/** Picks a row of a list whose selection the dialog follows. */
	static void choose(ItemListener d, List list, String item) {
		pick(list, item);
		// An AWT List sends no ItemEvent when select is called from code, so the dialog's listener
		// is called by hand to load the row as a user click would.
		d.itemStateChanged(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	static String[] names(File dir, String folder) {
		// The folder must exist, because File.list returns null for a missing one and the sort
		// then throws. Sorting gives a fixed order, since File.list promises none.
		String[] n = new File(dir, folder).list();
		Arrays.sort(n);
		return n;
	}

	static TextField field(ServerSettingsDialog d, int i) {
		// Reaches the text fields by position in the first panel of d.pan, so these lookups depend
		// on the dialog's layout order. Index 3 holds the minutes that the tests read as 30.
		return (TextField)((Container)d.pan.getComponent(0)).getComponent(i);
	}

	static TextArea types(ServerSettingsDialog d) {
		// The file-type list is the second component of the second panel.
		return (TextArea)((Container)d.pan.getComponent(1)).getComponent(1);
	}

	@Test
	public void backupCopiesTheSelectedTableTemplateAndCatalog() throws Exception {
		File dir = withTable("apple`----");
		BIMDataExec w = TestData.start(dir);
		BackupDatabaseDialog d = (BackupDatabaseDialog)open(w, "Backup");
		pick(d.tableList, "DatabasefileA");
		pick(d.templateList, "Basic Template");
		pick(d.catList, "CatalogStorage");
		// All three lists have a selection, so one press backs up the table, its template and the
		// catalog together.
		TestData.press(d, "Create Backup Files");
		done(w, d);

		// Each table backup is named after its source, then a backtick and a stamp, so only the
		// prefix is checked.
		String[] t = names(dir, "Backup/Tables");
		assertEquals(1, t.length);
		assertTrue(t[0].startsWith("DatabasefileA`"));
		assertEquals("apple`----", TestData.read(dir, "Backup/Tables/" + t[0]));
		String[] tm = names(dir, "Backup/Templates");
		assertEquals(TestData.read(dir, "Templates/Basic Template"), TestData.read(dir, "Backup/Templates/" + tm[0]));
		// the catalog goes with its BranchPermissions under the same stamp, as restore looks for it
		String[] c = names(dir, "Backup/Catalogs");
		assertEquals(2, c.length);
		// Sorted by name, the BranchPermissions copy comes first, so c[0] must be
		// "BranchPermissions" followed directly by whatever follows "CatalogStorage`" in c[1].
		assertEquals("BranchPermissions" + c[1].substring("CatalogStorage`".length()), c[0]);
		assertEquals("000", TestData.read(dir, "Backup/Catalogs/" + c[0]));
		assertEquals(TestData.read(dir, "CatalogStorage"), TestData.read(dir, "Backup/Catalogs/" + c[1]));
		assertEquals(0, w.rDB.iBSR);
	}

	@Test
	public void restoredTableIsQueuedAndItsReloadShowsTheBackedUpItems() throws Exception {
		// Two records, so the open table starts with two items while the backup holds only the
		// first.
		File dir = withTable("apple`----pear`-----");
		TestData.write(dir, "Backup/Tables/DatabasefileA`1", "apple`----");
		BIMDataExec w = TestData.start(dir);
		TestData.open(w, TABLE);
		assertEquals(2, ((BIMDTable)w.openTables.get(TABLE)).getholdDItems().size());

		RestoreDatabaseDialog d = (RestoreDatabaseDialog)open(w, "Restore");
		pick(d.tableList, "DatabasefileA`1");
		TestData.press(d, "Restore Backup Files");
		done(w, d);
		// Restore overwrites the live table file with the backup's content, leaves no
		// "DatabasefileA`" file behind and keeps the backup.
		assertEquals("apple`----", TestData.read(dir, "DatabasefileA"));
		assertFalse(new File(dir, "DatabasefileA`").exists());
		assertTrue(new File(dir, "Backup/Tables/DatabasefileA`1").exists());
		// The open table's path is put on the table queue. Clicking that row below reloads the
		// table from the restored file, leaving one item and an empty queue.
		assertEquals(Arrays.asList(TABLE), Collections.list(w.tqm.elements()));

		TestData.click(w, w.tableQueue, 0);
		BIMDTable t = (BIMDTable)w.openTables.get(TABLE);
		assertEquals(1, t.getholdDItems().size());
		assertEquals("apple", ((BIMData)t.get(t.getholdDItems().elementAt(0))).getData(0));
		assertEquals(0, w.tqm.size());
	}

	@Test
	public void deleteBackupsRemovesOnlyTheSelectedBackups() throws Exception {
		File dir = TestData.folder();
		TestData.write(dir, "Backup/Tables/DatabasefileA`1", "apple`----");
		TestData.write(dir, "Backup/Templates/Basic Template`1", "x");
		BIMDataExec w = TestData.start(dir);
		DeleteBackupsDialog d = (DeleteBackupsDialog)open(w, "Delete Backups");
		// The template backup is listed but not selected, so the press below must leave it on
		// disk.
		assertArrayEquals(new String[] { "Basic Template`1" }, d.templateList.getItems());
		pick(d.tableList, "DatabasefileA`1");
		TestData.press(d, "Delete Backups");
		done(w, d);
		assertEquals(0, names(dir, "Backup/Tables").length);
		assertTrue(new File(dir, "Backup/Templates/Basic Template`1").exists());
	}

	@Test
	public void usersAreCreatedEditedAndDeletedFromSortedLists() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		CreateUserDialog c = (CreateUserDialog)open(w, "Create User");
		// Created out of alphabetical order, so the sorted list checks further down mean
		// something.
		for (String n : new String[] { "zed", "bob", "alice" }) {
			c.userName.setText(n);
			c.userPass.setText("pw");
			// Each user gets permission 2, and alice's file ends with that level.
			c.permSB.setValue(2);
			TestData.press(c, "Create User");
		}
		done(w, c);
		assertEquals("alice\npw\n0  \n2\n", TestData.read(dir, "Users/alice"));

		EditUserDialog e = (EditUserDialog)open(w, "Edit User");
		// Choosing bob loads his stored password and level into the fields, which are checked
		// before the edit.
		choose(e, e.userList, "bob");
		assertEquals("pw", e.userPass.getText());
		assertEquals(2, e.permSB.getValue());
		e.userPass.setText("new");
		e.permSB.setValue(4);
		TestData.press(e, "Edit User");
		done(w, e);
		// getUserInfo gives name, password and level as strings, so the edit shows in memory right
		// after Done.
		assertEquals(Arrays.asList("bob", "new", "4"), w.rDB.getUserInfo("bob"));

		DeleteUserDialog d = (DeleteUserDialog)open(w, "Delete User");
		// localhost is present from the start alongside the three created users, all in
		// alphabetical order.
		assertArrayEquals(new String[] { "alice", "bob", "localhost", "zed" }, d.userList.getItems());
		pick(d.userList, "alice");
		TestData.press(d, "Delete User");
		done(w, d);
		assertFalse(new File(dir, "Users/alice").exists());
		// opened again, initRD lists and sorts the users that remain
		d = (DeleteUserDialog)open(w, "Delete User");
		assertArrayEquals(new String[] { "bob", "localhost", "zed" }, d.userList.getItems());
		done(w, d);
	}

	@Test
	public void userDialogsRefuseAnEmptyFieldAndABacktick() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		CreateUserDialog c = (CreateUserDialog)open(w, "Create User");
		// Only the last pair is accepted: a backtick in either field, or an empty field, is
		// refused, so of five tries only carol is created.
		String[][] tries = { { "a`b", "pw" }, { "carol", "p`w" }, { "", "pw" }, { "dave", "" }, { "carol", "pw" } };
		for (String[] t : tries) {
			c.userName.setText(t[0]);
			c.userPass.setText(t[1]);
			TestData.press(c, "Create User");
		}
		done(w, c);
		assertArrayEquals(new String[] { "carol", "localhost" }, names(dir, "Users"));

		EditUserDialog e = (EditUserDialog)open(w, "Edit User");
		choose(e, e.userList, "carol");
		e.userPass.setText("p`w");
		TestData.press(e, "Edit User");
		// the notice shows while the event thread runs on; the typed text comes back after it
		assertEquals("Illegal character:\"`\"", e.userPass.getText());
		// The test allows 2.5 seconds for the notice to end before reading the field again.
		Thread.sleep(2500);
		assertEquals("p`w", e.userPass.getText());
		// An empty password is tried first, then an empty name with a new password; neither edit
		// may reach the stored user.
		e.userPass.setText("");
		TestData.press(e, "Edit User");
		e.userName.setText("");
		e.userPass.setText("other");
		TestData.press(e, "Edit User");
		done(w, e);
		// carol keeps the password she was created with and level 0, since the level was never
		// set.
		assertEquals(Arrays.asList("carol", "pw", "0"), w.rDB.getUserInfo("carol"));
		assertArrayEquals(new String[] { "carol", "localhost" }, names(dir, "Users"));
	}

	@Test
	public void userLogShowsAnErrorGivenInTheWindowAndIsErased() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		TestData.run(w, "Save Table"); // no table is open: an error
		ViewUserLogDialog d = (ViewUserLogDialog)open(w, "View User Log");
		choose(d, d.userList, "localhost");
		// Choosing localhost loads that user's error log into the area, which must name the error
		// from the Save Table run.
		assertTrue(d.logArea.getText(), d.logArea.getText().contains("No table is open"));
		TestData.press(d, "Erase Log File");
		assertEquals("", d.logArea.getText());
		done(w, d);
		File log = new File(dir, "Error Logs/localhost");
		// After Erase, the log file is either gone or no longer holds the earlier error; both
		// outcomes pass.
		assertFalse(log.exists() && TestData.read(dir, "Error Logs/localhost").contains("No table is open"));
	}

	@Test
	public void connectionLogShowsEachLineTheLogThreadWrites() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		// localhost below clearance 6 is refused, and each refusal goes to the connection log
		CreateUserDialog c = (CreateUserDialog)open(w, "Create User");
		for (int level : new int[] { 0, 3 }) {
			c.userName.setText("localhost");
			c.userPass.setText("x");
			c.permSB.setValue(level);
			TestData.press(c, "Create User");
		}
		done(w, c);
		// The stored localhost keeps password localhost and level 6 after both refused tries.
		assertEquals("localhost\nlocalhost\n0  \n6\n", TestData.read(dir, "Users/localhost"));
		// The log thread writes on its own schedule, so the test polls every 200 ms, for up to 15
		// seconds, until the second refusal is on disk before opening the viewer.
		long end = System.currentTimeMillis() + 15000;
		while (!TestData.read(dir, "Connection Logs/localhost").contains("level to: 3")
			&& System.currentTimeMillis() < end)
			Thread.sleep(200);

		ViewConnectionLogDialog d = (ViewConnectionLogDialog)open(w, "View Connection Log");
		choose(d, d.userList, "localhost");
		String[] lines = d.logArea.getText().split("\n");
		// One line for each refusal, in the order they were made.
		assertEquals(d.logArea.getText(), 2, lines.length);
		assertTrue(lines[0].endsWith("permission level to: 0"));
		assertTrue(lines[1].endsWith("permission level to: 3"));
		TestData.press(d, "Erase Log File");
		done(w, d);
		// Erase removes the log file itself, not just its text.
		assertFalse(new File(dir, "Connection Logs/localhost").exists());
	}

	@Test
	public void appliedSettingsAreInForceAndReadBackAfterARestart() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		ServerSettingsDialog d = (ServerSettingsDialog)open(w, "Server Settings");
		// Values before any change: 30 minutes and the single type jpg.
		assertEquals("30", field(d, 3).getText());
		assertEquals("jpg", types(d).getText());
		field(d, 3).setText("7");
		types(d).setText("jpg,gif");
		// Types are split on commas into a list, and minutes are kept as milliseconds: 7 minutes
		// becomes 7 × 60000 = 420000.
		TestData.press(d, "Apply Settings");
		done(w, d);
		assertEquals(7 * 60000, w.rDB.getSaverSleep());
		assertEquals(Arrays.asList("jpg", "gif"), w.rDB.getBinTypes());

		// A second window on the same folder must read the applied values back from disk.
		BIMDataExec w2 = TestData.start(dir);
		assertEquals(7 * 60000, w2.rDB.getSaverSleep());
		assertEquals(Arrays.asList("jpg", "gif"), w2.rDB.getBinTypes());
		d = (ServerSettingsDialog)open(w2, "Server Settings");
		assertEquals("7", field(d, 3).getText());
		assertEquals("25", field(d, 13).getText());
		assertEquals("jpg,gif", types(d).getText());
		done(w2, d);
	}

	@Test
	public void settingsKeepAnEmptyTypeListAndRefuseAWordForMinutes() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		ServerSettingsDialog d = (ServerSettingsDialog)open(w, "Server Settings");
		types(d).setText("");
		TestData.press(d, "Apply Settings");
		// The file as written after applying an empty type list, kept to compare with after the
		// refused apply.
		String saved = TestData.read(dir, "SetupSettings.ser");
		// A word in the minutes field makes the whole apply be refused, so neither the file nor
		// the sleep of 30 × 60000 ms changes.
		field(d, 3).setText("soon");
		TestData.press(d, "Apply Settings");
		done(w, d);
		assertEquals(saved, TestData.read(dir, "SetupSettings.ser"));
		assertEquals(30 * 60000, w.rDB.getSaverSleep());
		assertTrue(w.rDB.getBinTypes().isEmpty());

		BIMDataExec w2 = TestData.start(dir);
		assertTrue(w2.rDB.getBinTypes().isEmpty());
		// An empty list stays empty after a restart and does not turn into allowing all binaries.
		assertFalse(w2.rDB.isAllBins());
		d = (ServerSettingsDialog)open(w2, "Server Settings");
		assertEquals("30", field(d, 3).getText());
		assertEquals("", types(d).getText());
		done(w2, d);
	}

	@Test
	public void staleTemplateTempIsRecoveredOrRemovedAtStart() throws Exception {
		File dir = TestData.folder();
		// The leftover XTemp becomes the template X, and Basic TemplateTemp is removed. Basic
		// Template ends up equal to the copy in src/main/resources, and the folder holds just
		// those two templates.
		TestData.write(dir, "Templates/XTemp", "X`30`10`10`100`15`0`null`null`\n");
		TestData.write(dir, "Templates/Basic TemplateTemp", "stale");
		BIMDataExec w = TestData.start(dir);
		assertArrayEquals(new String[] { "Basic Template", "X" }, names(dir, "Templates"));
		assertEquals(TestData.read(new File("src/main/resources"), "Templates/Basic Template"),
			TestData.read(dir, "Templates/Basic Template"));
		// X is also loaded among the window's templates.
		assertTrue(Arrays.asList(w.rDB.getAllTemplateNames()).contains("X"));
	}
}
