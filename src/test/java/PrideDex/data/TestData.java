package PrideDex.data;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.swing.JList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Data folders made from the shipped base data, and the window started on one. */
class TestData {

	/** A new data folder holding the base data of src/main/resources and the empty folders. */
	static File folder() throws Exception {
		Path dir = Files.createTempDirectory("data");
		Path base = Paths.get("src/main/resources");
		try (Stream<Path> all = Files.walk(base)) {
			for (Path p : (Iterable<Path>)all::iterator) {
				Path to = dir.resolve(base.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
		}
		String[] empty = { "Binaries", "Backup/Tables", "Backup/Templates", "Backup/Catalogs", "Backup/Users",
			"Backup/Connection Logs", "Backup/Error Logs" };
		for (String e : empty)
			Files.createDirectories(dir.resolve(e));
		return dir.toFile();
	}

	static void write(File dir, String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes("ISO-8859-1"));
	}

	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "ISO-8859-1");
	}

	/** The main window started in dir, as the README's start command does. */
	static BIMDataExec start(File dir) throws Exception {
		// MouseEvent is loaded before any window shows: loading it later can deadlock with AWT
		Class.forName("java.awt.event.MouseEvent");
		System.setProperty("user.dir", dir.getAbsolutePath());
		return new BIMDataExec();
	}

	/** Queues a command as its menu item does and waits until the queue is empty again. */
	static void run(BIMDataExec w, String command) throws Exception {
		queue(w, command);
		waitIdle(w);
	}

	/** Queues a command as its menu item does. */
	static void queue(BIMDataExec w, String command) {
		w.actionPerformed(new ActionEvent(w, ActionEvent.ACTION_PERFORMED, command));
	}

	/** The dialog a queued command opened, once it shows. */
	static Dialog dialog(BIMDataExec w, String command) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Dialog d = (Dialog)w.myActionHandler.dialogs.get(command);
			if (d != null && d.isShowing())
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog for " + command);
	}

	/** Presses a button of a dialog. */
	static void press(Dialog d, String button) {
		((ActionListener)d).actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, button));
	}

	/** Selects the tree branch of path, such as "[Database Tree, localhost, Main Catalog]". */
	static TreePath select(BIMDataExec w, String path) {
		TreePath tp = new TreePath(((DefaultMutableTreeNode)w.indivTNodes.get(path)).getPath());
		w.tableTree.setSelectionPath(tp);
		return tp;
	}

	/** Clicks the table of path in the tree, which opens it, and waits for the queue. */
	static void open(BIMDataExec w, String path) throws Exception {
		w.setVisible(true);
		TreePath tp = select(w, path);
		w.tableTree.scrollPathToVisible(tp);
		Rectangle r = w.tableTree.getPathBounds(tp);
		w.mouseClicked(new MouseEvent(w.tableTree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
		waitIdle(w);
	}

	/** Clicks row of one of the window's lists and waits for the queue. */
	static void click(BIMDataExec w, JList list, int row) throws Exception {
		w.setVisible(true);
		Rectangle r = list.getCellBounds(row, row);
		w.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 1, r.y + 1, 1, false));
		waitIdle(w);
	}

	static void waitIdle(BIMDataExec w) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (w.eventQVec.size() > 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		if (w.eventQVec.size() > 0)
			throw new AssertionError("the queue did not empty: " + w.eventQVec);
	}
}
