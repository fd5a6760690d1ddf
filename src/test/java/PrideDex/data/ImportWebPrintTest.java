/*
 * Drives the application window through the TestData helpers to check three features: the import
 * server, the web table finder with its page wizard, and the printables. Each test writes a data
 * folder and starts a window, and openTableA gives one with table A already open. The test queues
 * a menu command, fetches its dialog, sets fields and presses buttons, then waits for the window
 * to go idle. Client talks to the import server over a loopback socket in lines; each value ends
 * with a backtick and may run over several lines. The printing test draws onto white images sized
 * from a landscape PageFormat and counts pixels of one colour to find where things landed.
 */
package PrideDex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Import server, web page designer and printing. */
public class ImportWebPrintTest {

	/**
	 * Tree path of table A as the window lists it: catalog Cat, template Two, data file
	 * DatabasefileA. It is also the table's key in openTables.
	 */
	static final String A = "[Database Tree, localhost, Cat, Two, DatabasefileA]";

	/** A window on a data folder with the open, empty table A of columns Name and Price (Number). */
	static BIMDataExec openTableA(File dir) throws Exception {
		TestData.write(dir, "Templates/Two", "Two`30`10`10`100`5`1`null`null`nPrice`true`\n");
		// The catalog names template Two and one data file, which is written empty, so table A
		// opens with no rows.
		TestData.write(dir, "CatalogStorage", "Cat`sTwo`dDatabasefileA`\n");
		TestData.write(dir, "BranchPermissions", "000");
		TestData.write(dir, "DatabasefileA", "");
		BIMDataExec w = TestData.start(dir);
		TestData.open(w, A);
		return w;
	}

	/** The rows of the open table A, as "name|price". */
	static Vector rows(BIMDataExec w) {
		// Rows come out in the order of getholdDItems. A value holding a newline keeps it, as in
		// "Cyd\ntwo lines|30".
		BIMDTable t = (BIMDTable)w.openTables.get(A);
		Vector out = new Vector();
		for (Object key : t.getholdDItems()) {
			String[] v = ((BIMData)t.get(key)).getData();
			out.addElement(v[0] + "|" + v[1]);
		}
		return out;
	}

	/**
	 * Binding port 0 lets the system pick a free port. The socket closes on return, and only its
	 * number is kept for the server.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Opens the import server's dialog on table A and creates a server on port for host. */
	static ImportDataDialog serve(BIMDataExec w, String host, int port) throws Exception {
		// The command is queued before the dialog is fetched. select(0) picks table A, the only
		// open table in these tests.
		TestData.queue(w, "Import Server");
		ImportDataDialog id = (ImportDataDialog)TestData.dialog(w, "Import Server");
		id.tableList.select(0);
		id.hostTF.setText(host);
		id.portTF.setText(String.valueOf(port));
		TestData.press(id, "Create Server");
		return id;
	}

	static class Client {
		Socket s;
		BufferedReader in;
		OutputStream out;

		/**
		 * The 10 second read timeout makes a server that never answers fail the test instead of
		 * hanging it. Both directions use ISO-8859-1, so bytes and characters match one to one.
		 */
		Client(int port) throws Exception {
			s = new Socket("127.0.0.1", port);
			s.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			out = s.getOutputStream();
		}

		/** All lines in one write, so a server that gives up midway finds nothing left unread. */
		void send(String... lines) throws Exception {
			out.write((String.join("\n", lines) + "\n").getBytes("ISO-8859-1"));
			out.flush();
		}

		/** Selects every row and returns the answer: count, columns, then the values. */
		Vector selectAll() throws Exception {
			// A Where request with zero restrictions matches every row. The answer is the row
			// count n, then the column count x, then n*x values. A value is read on until a line
			// ends with the backtick, so "Cyd" and "two lines`" join into one value.
			send("Where", "Select", "0");
			Vector v = new Vector();
			int n = Integer.parseInt(in.readLine()), x = Integer.parseInt(in.readLine());
			for (int i = 0; i < n * x; i++) {
				String val = in.readLine();
				while (!val.endsWith("`"))
					val += "\n" + in.readLine();
				v.addElement(val);
			}
			return v;
		}
	}

	@Test
	public void clientAddsSelectsUpdatesAndDeletesRowsOfTheOpenTable() throws Exception {
		BIMDataExec w = openTableA(TestData.folder());
		int port = freePort();
		ImportDataDialog id = serve(w, "Shop", port);
		assertEquals(1, id.serverList.getItemCount());

		Client c = new Client(port);
		// Item, a row count of 3, then two values per row. "Cyd" has no closing backtick, so it
		// and the next line form the single Name value "Cyd\ntwo lines".
		c.send("Item", "3", "Ann`", "10`", "Bob`", "20`", "Cyd", "two lines`", "30`");
		// One restriction on column 0. "(bob|cyd)" picks Bob and Cyd though they are stored
		// capitalised, and the answer is 2 rows, 2 columns, then the four values.
		c.send("Where", "Select", "1", "0", "(bob|cyd)`");
		assertEquals("2", c.in.readLine());
		assertEquals("2", c.in.readLine());
		assertEquals("Bob`", c.in.readLine());
		assertEquals("20`", c.in.readLine());
		assertEquals("Cyd", c.in.readLine());
		assertEquals("two lines`", c.in.readLine());
		assertEquals("30`", c.in.readLine());
		// The client's rows land in the window's open table, in the order they were sent.
		assertEquals("[Ann|10, Bob|20, Cyd\ntwo lines|30]", rows(w).toString());

		// Sets one column, Price (1), to 25 in the rows where column 0 matches (bob). Ann's row is
		// then deleted, leaving Bob at 25 and Cyd.
		c.send("Where", "Update", "1", "1", "25`", "1", "0", "(bob)`");
		c.send("Where", "Delete", "1", "0", "(ann)`");
		assertEquals("[Bob`, 25`, Cyd\ntwo lines`, 30`]", c.selectAll().toString());
		assertEquals("[Bob|25, Cyd\ntwo lines|30]", rows(w).toString());
		c.send("Done");
		// After Done the server closes the connection, so the next read sees the end of the
		// stream.
		assertNull(c.in.readLine());

		id.serverList.select(0);
		TestData.press(id, "Destroy Server");
		assertEquals(0, id.serverList.getItemCount());
		refused(port);
		TestData.press(id, "Done");
		TestData.waitIdle(w);
	}

	/**
	 * Polls for up to 5 seconds. A connection that succeeds is closed and retried after 100 ms,
	 * and the first ConnectException shows the port is closed.
	 */
	static void refused(int port) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				Thread.sleep(100);
			} catch (java.net.ConnectException e) {
				return;
			}
		}
		fail("port " + port + " still accepts connections");
	}

	@Test
	public void serverRefusesBadCountUnknownColumnSecondServerAndBadPort() throws Exception {
		BIMDataExec w = openTableA(TestData.folder());
		int port = freePort();
		ImportDataDialog id = serve(w, "Shop", port);

		// the same server again: "Already in use", then the Host ID the user typed comes back
		TestData.press(id, "Create Server");
		Thread.sleep(3500);
		assertEquals("Shop", id.hostTF.getText());
		assertEquals(1, id.serverList.getItemCount());
		// A second Create Server, now on port 1024, still leaves one server in the list.
		id.portTF.setText("1024");
		TestData.press(id, "Create Server");
		assertEquals(1, id.serverList.getItemCount());

		Client bad = new Client(port);
		// "three" is not a number, so the server drops the connection without an answer.
		bad.send("Item", "three", "Ann`", "10`");
		assertNull("a bad count closes the connection", bad.in.readLine());
		Client unknown = new Client(port);
		unknown.send("Where", "Update", "1", "7", "99`", "0");
		assertNull("an update of an unknown column closes the connection", unknown.in.readLine());
		Client col = new Client(port);
		// A Column request naming columns 1 and 9 for one row. The stored row has Price 40 and no
		// Name, so the unknown column 9 takes no value.
		col.send("Column", "1", "2", "1", "9", "40`");
		assertEquals("an unknown column is left out", "[null`, 40`]", col.selectAll().toString());
		// A restriction on the unknown column 9 filters nothing, so the count of the one row, 1,
		// comes back.
		col.send("Where", "Select", "1", "9", "(x)`");
		assertEquals("and restricts nothing", "1", col.in.readLine());
		assertEquals("[null|40]", rows(w).toString());

		TestData.press(id, "Done");
		refused(port);
		TestData.waitIdle(w);
	}

	@Test
	public void clientStoppingMidValueIsDroppedAndTheTableStaysServed() throws Exception {
		BIMDataExec w = openTableA(TestData.folder());
		int port = freePort();
		ImportDataDialog id = serve(w, "Shop", port);
		// Each request ends inside a value with no closing backtick. shutdownOutput then ends the
		// stream there, so the server meets the end midway through a value.
		String[][] cut = { { "Item", "1", "Ann`", "10" }, { "Column", "1", "1", "0", "Bob" }, { "Where", "Update", "1", "1", "25" } };
		for (String[] lines : cut) {
			Client c = new Client(port);
			c.send(lines);
			c.s.shutdownOutput();
			assertNull(lines[0] + " cut short closes the connection", c.in.readLine());
		}
		// None of the cut requests stored a row, and a new client is still served.
		assertEquals("[]", new Client(port).selectAll().toString());
		TestData.press(id, "Done");
		TestData.waitIdle(w);
	}

	/** Opens each folder of dir from the roots in binaryList, as a user clicks through them. */
	static void browse(FindWebTablesDialog fw, File dir) throws Exception {
		// Walks up from dir, putting each folder name in front, and stops at the root, whose own
		// entry is then put first. Clicking the entries in turn descends from the root to dir.
		Vector names = new Vector();
		for (File f = dir.getCanonicalFile(); f.getParentFile() != null; f = f.getParentFile())
			names.insertElementAt("Directory: " + f.getName(), 0);
		names.insertElementAt(File.listRoots()[0].getAbsolutePath(), 0);
		for (Object n : names) {
			int at = java.util.Arrays.asList(fw.binaryList.getItems()).indexOf(n);
			assertTrue(n + " not listed", at != -1);
			fw.binaryList.select(at);
			// Selecting in an AWT List from code sends no item event, so the handler is called
			// directly, as a user's click would call it.
			fw.itemStateChanged(null);
		}
	}

	/** Clicks once the event thread has drawn the lists the last command changed. */
	static void click(BIMDataExec w, javax.swing.JList list, int row) throws Exception {
		// invokeAndWait on an empty task returns only after the event thread has handled
		// everything queued before it.
		javax.swing.SwingUtilities.invokeAndWait(() -> {});
		TestData.click(w, list, row);
	}

	/**
	 * Depth-first search of the component tree for a Label with exactly this text; returns null
	 * when none matches.
	 */
	static Label label(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof Label && ((Label)k).getText().equals(text))
				return (Label)k;
			Label l = (k instanceof Container) ? label((Container)k, text) : null;
			if (l != null)
				return l;
		}
		return null;
	}

	@Test
	public void pageHoldsTheChosenFoundTableAndTheOpenTableSorted() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = openTableA(dir);
		// Bob is added before Ann, yet the page lists Ann first.
		w.rDB.changeDID(A, new BIMData(new String[] { "Bob", "20" }, 2), "", "Add");
		w.rDB.changeDID(A, new BIMData(new String[] { "Ann", "10" }, 2), "", "Add");
		TestData.write(dir, "shop.html", "<html><body><p>x</p><TABLE name=\"Sales\" border=1><tr><td>S1</td></tr>"
			+ "</TABLE>\n<table><tr><td>T2</td></tr></table></body></html>");

		TestData.queue(w, "Find Web Tables");
		FindWebTablesDialog fw = (FindWebTablesDialog)TestData.dialog(w, "Find Web Tables");
		Label l = label(fw, "Web page containing table:");
		// Every container from the label up to the dialog must have a nonzero size.
		for (Component k = l; k != fw; k = k.getParent())
			assertTrue("the label is laid out", k.getWidth() > 0 && k.getHeight() > 0);
		browse(fw, dir);
		fw.binaryList.select(java.util.Arrays.asList(fw.binaryList.getItems()).indexOf("File: shop.html"));
		TestData.press(fw, "Execute Table Finder");
		String html = new File(dir, "shop.html").getCanonicalPath();
		assertEquals(2, fw.wtableList.getItemCount());
		assertEquals(html + "  Table: Sales`14", fw.wtableList.getItem(0));
		for (int i = 0; i < 2; i++) {
			fw.wtableList.select(i);
			TestData.press(fw, "Add Table");
		}
		TestData.press(fw, "Done");
		TestData.waitIdle(w);
		assertEquals("[" + A + ", " + html + "  Table: Sales`14, " + html + "  Table: Table 1`16]", w.wonMod.toString());

		// Each click moves a row to the end of the other list. On [A, Sales, Table 1] the four
		// clicks move A off, Table 1 off, Table 1 back on, then Sales off. That leaves woffL as
		// [A, Sales] and wonL as [Table 1], and the tables in woffL are the ones the finished page
		// holds.
		click(w, w.wonL, 0);
		click(w, w.wonL, 1);
		click(w, w.woffL, 1);
		click(w, w.wonL, 0);
		assertEquals("[" + A + ", " + html + "  Table: Sales`14]", w.woffMod.toString());
		assertEquals("[" + html + "  Table: Table 1`16]", w.wonMod.toString());

		TestData.queue(w, "Finish Web Page");
		FinishWebPageDialog fd = (FinishWebPageDialog)TestData.dialog(w, "Finish Web Page");
		// The first two Input presses take the page name and the heading. Each pick is then chosen
		// and taken in turn, and Blue and White come back as the body colours.
		fd.tarea.setText("shoppage");
		TestData.press(fd, "Input");
		fd.tarea.setText("Our prices");
		TestData.press(fd, "Input");
		String[] picks = { "Yes", "No", "Blue", "White" };
		for (String p : picks) {
			fd.dChoices.select(p);
			TestData.press(fd, "Input");
		}
		TestData.press(fd, "Done");
		TestData.waitIdle(w);

		String page = TestData.read(dir, "shoppage.html");
		assertTrue(page, page.contains("<body bgcolor=\"Blue\" text=\"White\">") && page.contains("<h1>Our prices</h1>"));
		assertTrue(page, page.contains("<caption>DatabasefileA</caption>\n<tr><th>Name:</th><th>Price</th></tr>\n"
			+ "<tr><td>Ann</td><td>10</td></tr>\n<tr><td>Bob</td><td>20</td></tr>\n</table>"));
		assertTrue(page, page.contains("<TABLE name=\"Sales\" border=1><tr><td>S1</td></tr></TABLE>"));
		// The unnamed table T2 stayed in wonL, so it is not on the page.
		assertTrue(page, !page.contains("T2"));
	}

	@Test
	public void folderThatCannotBeListedLeavesTheWayBack() throws Exception {
		File locked = java.nio.file.Files.createTempDirectory("locked").toFile();
		// Removing read rights for everyone makes listFiles return null. Where the folder still
		// lists, as for a superuser, the assumption skips the test.
		locked.setReadable(false, false);
		org.junit.Assume.assumeTrue("root lists every folder", locked.listFiles() == null);
		BIMDataExec w = TestData.start(TestData.folder());
		TestData.queue(w, "Find Web Tables");
		FindWebTablesDialog fw = (FindWebTablesDialog)TestData.dialog(w, "Find Web Tables");
		browse(fw, locked);
		// The unlistable folder shows only Previous Directory. Choosing it lists the parent again,
		// with the locked folder in it.
		assertEquals("[Previous Directory]", java.util.Arrays.toString(fw.binaryList.getItems()));
		fw.binaryList.select(0);
		fw.itemStateChanged(null);
		assertTrue(java.util.Arrays.asList(fw.binaryList.getItems()).contains("Directory: " + locked.getName()));
		TestData.press(fw, "Cancel");
		TestData.waitIdle(w);
	}

	@Test
	public void webPageWizardLaysOutItsTextAreaAndStartsAgainAtThePageName() throws Exception {
		BIMDataExec w = TestData.start(TestData.folder());
		TestData.queue(w, "Finish Web Page");
		FinishWebPageDialog fd = (FinishWebPageDialog)TestData.dialog(w, "Finish Web Page");
		// At steps 2 (Back) and 7 the dialog is enlarged while a choice is shown. The text area
		// shown next must take the bounds the choice had after layout.
		String[] steps = { "Input", "Input", "Back", "Input", "Input", "Input", "Input", "Input" };
		java.awt.Rectangle area = null;
		for (int i = 0; i < steps.length; i++) {
			if (i == 2 || i == 7) {
				// the user enlarges the dialog while a choice is shown; a text area is shown next
				fd.setSize(fd.getWidth() + 40, fd.getHeight() + 40);
				javax.swing.SwingUtilities.invokeAndWait(() -> {});
				area = fd.dChoices.getBounds();
			}
			fd.tarea.setText("p");
			TestData.press(fd, steps[i]);
			if (i == 2 || i == 7)
				assertEquals(steps[i], area, fd.tarea.getBounds());
		}
		TestData.press(fd, "Cancel");
		TestData.waitIdle(w);
		TestData.queue(w, "Finish Web Page");
		// The dialog is reopened, and the same instance fd starts again at the page name prompt.
		TestData.dialog(w, "Finish Web Page");
		assertEquals("Type in a name for this web page.", fd.thLabel.getText());
		TestData.press(fd, "Cancel");
		TestData.waitIdle(w);
	}

	/**
	 * Counts pixels whose RGB equals c exactly, in the half-open rectangle from (x0, y0) to (x1,
	 * y1).
	 */
	static int count(BufferedImage im, Color c, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				if (im.getRGB(x, y) == c.getRGB())
					n++;
		return n;
	}

	static BufferedImage blank(PageFormat pf) {
		// A white image the size of the page, with the page's sizes truncated to whole pixels.
		BufferedImage im = new BufferedImage((int)pf.getWidth(), (int)pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, im.getWidth(), im.getHeight());
		return im;
	}

	@Test
	public void pageAndImagePrintablesRenderTheItemsTitleAndPicture() throws Exception {
		File dir = TestData.folder();
		BIMDataExec w = openTableA(dir);
		PageFormat pf = PrinterJob.getPrinterJob().defaultPage(new PageFormat());
		pf.setOrientation(PageFormat.LANDSCAPE);
		// Drawing starts at the imageable origin, so the title band is looked for from (ix, iy).
		int ix = (int)pf.getImageableX(), iy = (int)pf.getImageableY();

		DTubePagePrint dp = new DTubePagePrint();
		dp.setPContext(w.printThr);
		dp.setTitle("DatabasefileA");
		dp.setTitleP(true);
		dp.add(new BIMData(new String[] { "Ann", "10" }, 2));
		dp.add(new BIMData(new String[] { "Bob", "20" }, 2));
		BufferedImage page = blank(pf);
		Graphics g = page.getGraphics();
		g.setColor(Color.BLACK);
		assertEquals(Printable.PAGE_EXISTS, dp.print(g, pf, 0));
		// The thresholds are loose lower bounds. The title band is 200 by 28 pixels from the
		// imageable origin, and the grid and items are everything below it.
		assertTrue("title drawn", count(page, Color.BLACK, ix, iy, ix + 200, iy + 28) > 50);
		assertTrue("grid and items drawn", count(page, Color.BLACK, ix, iy + 30, page.getWidth(), page.getHeight()) > 500);
		assertEquals("the items fit on one page", 0, w.printThr.printJobVec.size());

		BufferedImage pic = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics pg = pic.getGraphics();
		pg.setColor(Color.RED);
		pg.fillRect(0, 0, 60, 40);
		File png = new File(dir, "Binaries/ann.png");
		ImageIO.write(pic, "png", png);
		ImagePagePrint ip = new ImagePagePrint();
		ip.setTitle("Ann");
		ip.setTitleP(true);
		w.printThr.pDialog.setHVar(ip.add(w.printThr.pDialog));
		w.printThr.pDialog.setImage(png.toURI().toURL());
		BufferedImage sheet = blank(pf);
		g = sheet.getGraphics();
		g.setColor(Color.BLACK);
		assertEquals(Printable.PAGE_EXISTS, ip.print(g, pf, 0));
		assertEquals("one page only", Printable.NO_SUCH_PAGE, ip.print(g, pf, 1));
		assertTrue("title above the picture", count(sheet, Color.BLACK, ip.imX, iy, ip.imX + 60, ip.imY2) > 20);
		// All 60*40 = 2400 red pixels lie in the box starting at (imX, imY2), so the picture sits
		// right below the title area.
		assertEquals("picture below the title", 60 * 40, count(sheet, Color.RED, ip.imX, ip.imY2, ip.imX + 60, ip.imY2 + 40));
	}

	@Test
	public void printPageGoesToThePrintThreadOrShowsThatNoPrinterIsThere() throws Exception {
		BIMDataExec w = openTableA(TestData.folder());
		w.rDB.changeDID(A, new BIMData(new String[] { "Ann", "10" }, 2), "", "Add");
		// Without a print service, Print Page only reports the error in the status line.
		if (PrinterJob.getPrinterJob().getPrintService() == null) {
			TestData.run(w, "Print Page");
			assertEquals("Error. No printer is available", w.statusL.getText());
			return;
		}
		// a printer is installed: the job is held in the queue and emptied, so that nothing prints
		synchronized (w.printThr.pDialog.syncPDialog) {
			TestData.run(w, "Print Page");
			// Exactly one PrinterJob sits in printJobVec; giving it an empty Book leaves it no
			// pages to print.
			assertEquals(w.statusL.getText(), 1, w.printThr.printJobVec.size());
			((PrinterJob)w.printThr.printJobVec.elementAt(0)).setPageable(new java.awt.print.Book());
		}
	}
}
