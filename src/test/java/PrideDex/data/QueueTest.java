/*
 * Checks how commands wait in and leave the window's event queue: manual and automatic execution,
 * the View Queue dialog's rows, details and buttons, the queue limit, and the idle countdown that
 * can end a session. Dialogs are found by polling the open windows for one owned by the test's
 * window. Their buttons are pressed on the AWT event thread with invokeAndWait, so each press has
 * finished before the next assert. The polling helpers give up after 20 seconds.
 */
package PrideDex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;

import org.junit.Test;

/** Auto-Execute, the queue dialog, the queue limit and auto-disconnect. */
public class QueueTest {

	/**
	 * Tree paths of the first two catalogs that New Catalog makes; their presence in indivTNodes
	 * shows that a queued New Catalog has run.
	 */
	static final String NC0 = "[Database Tree, localhost, New Catalog0]", NC1 = "[Database Tree, localhost, New Catalog1]";

	/** The window of class c owned by w, once it shows. */
	static <T extends Window> T showing(BIMDataExec w, Class<T> c) throws Exception {
		// Scans all windows every 50 ms for up to 20 seconds. Matching on the owner keeps windows
		// of other BIMDataExec instances from being picked.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window x : Window.getWindows())
				if (c.isInstance(x) && x.getOwner() == w && x.isShowing())
					return c.cast(x);
			Thread.sleep(50);
		}
		throw new AssertionError(c.getSimpleName() + " did not show");
	}

	/** View Queue from the menu: the click arrives on the event thread. */
	static EQueueDialog viewQueue(BIMDataExec w) throws Exception {
		// invokeLater returns at once, so the test thread is free to poll for the dialog however
		// long the command holds the event thread.
		EventQueue.invokeLater(() -> TestData.queue(w, "View Queue"));
		return showing(w, EQueueDialog.class);
	}

	/** Selects row (unless -1) and presses button, on the event thread as a click does. */
	static void press(EQueueDialog q, int row, String button) throws Exception {
		// invokeAndWait runs the select and the press as one event and returns only when both are
		// done. A row of -1 skips the select and keeps the current selection.
		EventQueue.invokeAndWait(() -> {
			if (row >= 0)
				q.commandList.select(row);
			TestData.press(q, button);
		});
	}

	static void waitFor(java.util.function.BooleanSupplier b, String what) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Polls every 50 ms for up to 20 seconds, then asserts once more so that a timeout fails
		// with the given message.
		while (!b.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(what, b.getAsBoolean());
	}

	@Test
	public void manualModeWaitsAndTheDialogListsDetailsRemovesAndExecutes() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = TestData.start(dir);
		w.autoEE.setSelected(false); // its own item command waits in the queue too
		TestData.queue(w, "New Catalog");
		TestData.queue(w, "Delete Template");
		TestData.queue(w, "New Catalog");
		// Gives the queued commands time to land; none may run while Auto-Execute is off, so New
		// Catalog0 must not exist yet.
		Thread.sleep(500);
		// The toggle's own item command plus the three queued commands make 4.
		assertEquals(4, w.eventQVec.size());
		assertFalse(w.indivTNodes.containsKey(NC0));

		EQueueDialog q = viewQueue(w);
		assertArrayEquals(new String[] { "Auto-Execute", "New Catalog", "Delete Template", "New Catalog" },
			q.commandList.getItems());
		// Row 2 is Delete Template; its details name it, and Back to Queue returns to the list
		// before that row is removed.
		press(q, 2, "View Details");
		assertTrue(q.detTA.getText(), q.detTA.getText().contains("Delete Template"));
		press(q, -1, "Back to Queue");
		press(q, 2, "Remove Command");
		assertArrayEquals(new String[] { "Auto-Execute", "New Catalog", "New Catalog" }, q.commandList.getItems());
		// The remaining commands run in order and the dialog closes.
		press(q, -1, "Execute Commands");

		TestData.waitIdle(w);
		assertFalse(q.isShowing());
		assertTrue(w.indivTNodes.containsKey(NC0));
		assertTrue(w.indivTNodes.containsKey(NC1));
		// The message shows only on failure: Basic Template still existing proves the removed
		// command did not run.
		assertTrue("the removed Delete Template ran", new File(dir, "Templates/Basic Template").exists());
		// No command is left pending afterwards.
		assertEquals(0, w.eQThr.getNumTF());
	}

	@Test
	public void viewDetailsShowsTheRowsOwnCommandWhileOthersRun() throws Exception {
		BIMDataExec w = TestData.start(TestData.folder());
		TestData.queue(w, "New Template"); // runs at once and stays running in its dialog
		TestData.dialog(w, "New Template");
		w.autoEE.setSelected(false);
		// Main Catalog is selected when this New Catalog is queued, and the selection is cleared
		// before Delete Template, so only row 1's details hold that path.
		TestData.select(w, "[Database Tree, localhost, Main Catalog]");
		TestData.queue(w, "New Catalog");
		w.tableTree.clearSelection();
		TestData.queue(w, "Delete Template");

		EQueueDialog q = viewQueue(w);
		String[] rows = q.commandList.getItems();
		assertArrayEquals(new String[] { "Auto-Execute", "New Catalog", "Delete Template" }, rows);
		String[] label = { "Item Event", "Action Event", "Action Event" };
		// Checked from the last row back: each row's details show its own event kind and begin
		// with "Type:" followed by that row's command.
		for (int i = rows.length - 1; i >= 0; i--) {
			press(q, i, "View Details");
			assertEquals(label[i], q.detL.getText());
			assertTrue(i + ": " + q.detTA.getText(), q.detTA.getText().matches("(?s)Type: +" + rows[i] + "\n.*"));
			press(q, -1, "Back to Queue");
		}
		press(q, 1, "View Details");
		assertTrue(q.detTA.getText(), q.detTA.getText().contains("Main Catalog"));
		press(q, -1, "Done");
	}

	@Test
	public void autoExecuteOnRunsAtOnceAndTheDialogOnlyLists() throws Exception {
		BIMDataExec w = TestData.start(TestData.folder());
		// Auto-Execute starts on, so the command runs at once and nothing is left for the dialog
		// to act on.
		assertTrue(w.autoEE.isSelected());
		TestData.run(w, "New Catalog");
		assertTrue(w.indivTNodes.containsKey(NC0));
		assertEquals(0, w.eQThr.getNumTF());

		EQueueDialog q = viewQueue(w);
		// With nothing to run, the view, remove and flush buttons are all disabled.
		assertFalse(q.viewB.isEnabled());
		assertFalse(q.removeB.isEnabled());
		assertFalse(q.flushQ.isEnabled());
		press(q, -1, "Done");
		TestData.waitIdle(w);
	}

	@Test
	public void aCommandBeyondTheQueueLimitIsRefusedOnTheStatusLine() throws Exception {
		BIMDataExec w = TestData.start(TestData.folder());
		// With a limit of 2, the toggle's own command and one New Catalog fill the queue.
		w.rDB.queueLimit = 2;
		w.autoEE.setSelected(false); // 1
		TestData.queue(w, "New Catalog"); // 2
		String before = w.statusL.getText();
		TestData.queue(w, "New Catalog"); // 3: refused
		assertEquals(2, w.eventQVec.size());
		// The refusal shows as a new, non-empty status text.
		assertNotEquals(before, w.statusL.getText());
		assertFalse(w.statusL.getText().isEmpty());

		// Turning Auto-Execute back on runs what was queued; only the first New Catalog was ever
		// queued.
		w.autoEE.setSelected(true);
		TestData.waitIdle(w);
		assertTrue(w.indivTNodes.containsKey(NC0));
		assertFalse("the refused command ran", w.indivTNodes.containsKey(NC1));
	}

	@Test
	public void idleOpensTheCountdownAndAnAnswerKeepsTheSession() throws Exception {
		BIMDataExec w = TestData.start(TestData.folder());
		// 60 seconds to answer, and 500 ms of idling before the countdown appears.
		w.rDB.respondTime = 60000;
		w.rDB.activitySleepMax = 500;
		BIMDataExec.AutoDisconDialog a = showing(w, BIMDataExec.AutoDisconDialog.class);
		// Raised again once the dialog shows, so the rest of the test does not reach the idle
		// limit again.
		w.rDB.activitySleepMax = 600000;
		waitFor(() -> !a.countdownLabel.getText().isEmpty(), "no countdown");
		// The label counts seconds from at most 60 and must have dropped within 1.6 seconds.
		int first = Integer.parseInt(a.countdownLabel.getText());
		Thread.sleep(1600);
		assertTrue(first <= 60 && Integer.parseInt(a.countdownLabel.getText()) < first);

		EventQueue.invokeAndWait(() -> TestData.press(a, "Stay Connected"));
		waitFor(() -> !a.isShowing(), "the dialog stays");
		// After Stay Connected both flags are false, and the queue thread still runs the next
		// command.
		assertFalse(a.isStayAlive());
		assertFalse(a.isCloseConBo());
		TestData.run(w, "New Catalog"); // eQThr goes on
		assertTrue(w.indivTNodes.containsKey(NC0));
	}

	@Test
	public void anUnansweredCountdownSetsCloseAndFinished() throws Exception {
		BIMDataExec w = TestData.start(TestData.folder());
		w.rDB.respondTime = 1000;
		// A one-second countdown on a fresh dialog, created with the window as its outer instance.
		BIMDataExec.AutoDisconDialog a = w.new AutoDisconDialog();
		a.startCountdown();
		assertTrue(a.isShowing());
		// Left unanswered, the countdown finishes with the close flag set and stay-alive clear.
		waitFor(a::isFinished, "the countdown did not end");
		assertTrue(a.isCloseConBo());
		assertFalse(a.isStayAlive());
		a.dispose();
	}
}
