package PrideDex.data;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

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
	static BIMDataExec start(File dir) {
		System.setProperty("user.dir", dir.getAbsolutePath());
		return new BIMDataExec();
	}

	/** Queues a command as its menu item does and waits until the queue is empty again. */
	static void run(BIMDataExec w, String command) throws Exception {
		w.actionPerformed(new ActionEvent(w, ActionEvent.ACTION_PERFORMED, command));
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
