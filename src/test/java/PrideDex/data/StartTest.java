/*
 * Checks install and start-up: BIMExtract unpacking StandardBase.jar into a data folder, the
 * window building its tree from CatalogStorage, and one queued command running through to an empty
 * queue.
 */
package PrideDex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.tree.TreeNode;

import org.junit.Test;

/** Install, start and the event queue. */
public class StartTest {

	@Test
	public void extractFillsAnEmptyFolderAndKeepsExistingFiles() throws Exception {
		File dir = Files.createTempDirectory("install").toFile();
		// A jar with a directory entry, a template, and a CatalogStorage that clashes with a file
		// already in the folder.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "StandardBase.jar")));
		jar.putNextEntry(new JarEntry("Backup/Tables/"));
		jar.putNextEntry(new JarEntry("Templates/Basic Template"));
		jar.write("from the jar".getBytes());
		jar.putNextEntry(new JarEntry("CatalogStorage"));
		jar.write("from the jar".getBytes());
		jar.close();
		TestData.write(dir, "CatalogStorage", "mine");

		// BIMExtract runs in its own JVM on the test classpath, with the folder as its working
		// directory, so relative paths resolve there.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "BIMExtract")
			.directory(dir).redirectErrorStream(true).start();
		// Output is read to the end before waiting, so a full pipe cannot stall the child; waitFor
		// then allows 30 seconds.
		p.getInputStream().readAllBytes();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));

		assertTrue(new File(dir, "Backup/Tables").isDirectory());
		assertEquals("from the jar", TestData.read(dir, "Templates/Basic Template"));
		// Files missing from the folder come from the jar, while the existing CatalogStorage keeps
		// its own content.
		assertEquals("mine", TestData.read(dir, "CatalogStorage"));
	}

	@Test
	public void windowShowsTheCatalogsOfCatalogStorage() throws Exception {
		File dir = TestData.folder();
		// Two catalogs: Books with Basic Template under it, and Music with no branch.
		TestData.write(dir, "CatalogStorage", "Books`sBasic Template`\nMusic`\n");
		TestData.write(dir, "BranchPermissions", "001");
		BIMDataExec w = TestData.start(dir);

		TreeNode root = (TreeNode)w.tableTree.getModel().getRoot();
		assertEquals("Database Tree", root.toString());
		TreeNode localhost = root.getChildAt(0);
		assertEquals("localhost", localhost.toString());
		assertEquals(2, localhost.getChildCount());
		assertEquals("Books", localhost.getChildAt(0).toString());
		assertEquals("Basic Template", localhost.getChildAt(0).getChildAt(0).toString());
		assertTrue(w.indivTNodes.containsKey("[Database Tree, localhost, Music]"));
		assertTrue(w.menuManageOptions.isEnabled());
	}

	@Test
	public void queuedCommandRunsThroughActionListThrAndLeavesTheQueueEmpty() throws Exception {
		BIMDataExec w = TestData.start(TestData.folder());
		// Afterwards the queue, its index and the action handler's running list are all back to
		// empty.
		TestData.run(w, "New Catalog");

		assertEquals(0, w.eventQVec.size());
		assertEquals(0, w.eQThr.getEQInd());
		assertTrue(w.indivTNodes.containsKey("[Database Tree, localhost, New Catalog0]"));
		assertFalse(w.myActionHandler.thrCURRs.size() > 0);
	}
}
