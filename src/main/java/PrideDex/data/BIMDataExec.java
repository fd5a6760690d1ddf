package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The main window. Its listeners run no command: each menu choice, click and item change is
 * appended to eventQVec, and eQThr hands the entries on to myActionHandler and mmw in worker
 * threads (ActionListThr, ItemListThr, MouseEListThr).
 */
public class BIMDataExec extends Frame implements ActionListener, ItemListener, MouseListener, WindowListener {

	// screen size, every dialog sizes itself from it
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

	String fileSep = System.getProperty("file.separator");
	String fileHome = System.getProperty("user.dir");

	// must exist before rDB: BIMRMIDB disables it when SetupSettings.ser is absent
	MenuItem menuManageOptions = new MenuItem("Server Settings");

	BIMRMIDB rDB;
	BIMRClient myRClient;
	BIMActionHandler myActionHandler;
	MouseListener mmw;
	EQueueThread eQThr;
	PrintThread printThr;

	// the event queue, its lock, and event source -> Vector of pending holds
	Vector eventQVec = new Vector();
	String syncQI = new String("");
	Hashtable listIHash = new Hashtable();
	Vector wopen = new Vector();

	JCheckBox autoEE = new JCheckBox("Auto-Execute", true);
	CheckboxMenuItem autoMenu = new CheckboxMenuItem("Auto-Execute", true);

	JTree tableTree;
	DefaultTreeModel treeModel;
	Hashtable indivTNodes = new Hashtable();
	Hashtable treesHash = new Hashtable();
	String syncTree = new String("");

	// table path -> BIMDTable; table path -> (result set name -> result set)
	Hashtable openTables = new Hashtable();
	String syncTableI = new String("");
	Hashtable rsHash = new Hashtable();
	Vector cIDVec = new Vector();

	// characters a Number column takes besides digits, one '.' and a leading '-'
	char[] numAllowd = { ',' };

	// path of the table on show; each queued command carries it as its table
	volatile String currTable = "";

	JTextField searchItem = new JTextField(20);
	Choice templateChoice = new Choice();

	DefaultListModel wonMod = new DefaultListModel();
	DefaultListModel woffMod = new DefaultListModel();
	DefaultListModel tqm = new DefaultListModel();
	DefaultListModel searchModel = new DefaultListModel();
	DefaultListModel aplModel = new DefaultListModel();
	JList wonL = new JList(wonMod);
	JList woffL = new JList(woffMod);
	JList tableQueue = new JList(tqm);
	JList searchList = new JList(searchModel);
	JList assocPList = new JList(aplModel);

	JPanel tablePanel = new JPanel(new BorderLayout());
	Label statusL = new Label("");

	static String[][] menuCommands = {
		{ "Catalog", "New Catalog", "New Template Branch", "New Table", "Rename Branch", "Remove Branch",
			"Close Application" },
		{ "Table", "Save Table", "Close Table", "Add Item", "Edit Item", "Delete Item", "Previous Page",
			"Next Page", "Print Page", "Print Image" },
		{ "Templates", "New Template", "Edit Template", "Delete Template" },
		{ "Items", "Copy Items", "Paste Items", "Delete Items", "Search", "Create Result Set",
			"View Result Set", "Delete Result Set", "Associations" },
		{ "Tools", "Import Server", "Find Web Tables", "Finish Web Page" },
		{ "Manage", "Backup", "Restore", "Delete Backups", "Create User", "Edit User", "Delete User",
			"View User Log", "View Connection Log" },
		{ "Queue", "View Queue" } };

	public BIMDataExec() {
		super("Data Manager");

		MenuBar mb = new MenuBar();
		for (int i = 0; i < menuCommands.length; i++) {
			Menu m = new Menu(menuCommands[i][0]);
			for (int j = 1; j < menuCommands[i].length; j++) {
				MenuItem mi = new MenuItem(menuCommands[i][j]);
				mi.addActionListener(this);
				m.add(mi);
			}
			if (i == 5) {
				menuManageOptions.addActionListener(this);
				m.add(menuManageOptions);
			} else if (i == 6) {
				autoMenu.addItemListener(this);
				m.add(autoMenu);
			}
			mb.add(m);
		}
		setMenuBar(mb);

		myRClient = new BIMRClient(this);
		myActionHandler = new BIMActionHandler(this);
		mmw = myActionHandler;
		rDB = new BIMRMIDB(this);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Database Tree");
		try {
			root.add(rDB.getCatTree());
		} catch (Exception e) {
		}
		treeModel = new DefaultTreeModel(root);
		tableTree = new JTree(treeModel);
		for (int i = 0; i < tableTree.getRowCount(); i++)
			tableTree.expandRow(i);
		BIMDTree dTree = new BIMDTree();
		Enumeration en = root.preorderEnumeration();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
			String key = new TreePath(node.getPath()).toString();
			indivTNodes.put(key, node);
			if (node.getLevel() == 4)
				dTree.getDbVec().addElement(key);
		}
		treesHash.put("localhost", dTree);
		myActionHandler.fillTemplateChoice();

		tableTree.addMouseListener(this);
		JList[] lists = { wonL, woffL, tableQueue, searchList, assocPList };
		String[] titles = { "Web page: tables", "Web page: contents", "Tables to reinitialize", "Search results",
			"Associations" };
		Panel east = new Panel(new GridLayout(lists.length, 1));
		east.setPreferredSize(new Dimension(d.width / 6, d.height / 2));
		for (int i = 0; i < lists.length; i++) {
			lists[i].addMouseListener(this);
			JScrollPane sp = new JScrollPane(lists[i]);
			sp.setBorder(BorderFactory.createTitledBorder(titles[i]));
			east.add(sp);
		}
		autoEE.addItemListener(this);

		Panel north = new Panel(new FlowLayout(FlowLayout.LEFT));
		north.add(autoEE);
		north.add(new Label("Template:"));
		north.add(templateChoice);
		north.add(new Label("Search phrase:"));
		north.add(searchItem);

		JScrollPane treeSP = new JScrollPane(tableTree);
		treeSP.setPreferredSize(new Dimension(d.width / 5, d.height / 2));
		add("North", north);
		add("West", treeSP);
		add("Center", new JScrollPane(tablePanel));
		add("East", east);
		add("South", statusL);
		addWindowListener(this);
		setSize(d.width * 3 / 4, d.height * 3 / 4);

		printThr = new PrintThread();
		printThr.start();
		eQThr = new EQueueThread(this);
		eQThr.start();
	}

	public static void main(String[] args) {
		new BIMDataExec().setVisible(true);
	}

	/**
	 * Runs r once on the event thread after ms milliseconds, with the dialog w taking no input
	 * until then. A dialog shows a notice in a field and puts the field back through this, so the
	 * event thread does not sleep while the notice is meant to show, and the notice is not taken
	 * as input.
	 */
	static void later(Dialog w, int ms, Runnable r) {
		w.setEnabled(false);
		javax.swing.Timer t = new javax.swing.Timer(ms, e -> {
			r.run();
			w.setEnabled(true);
		});
		t.setRepeats(false);
		t.start();
	}

	/**
	 * Appends a command to the queue, or refuses it when the queue holds rDB.getQueueLimit()
	 * entries already. source, when not null, is mapped in listIHash to the Vector that keeps the
	 * command's hold while it runs (or to tableTree for the tree).
	 */
	void queueEvent(Vector entry, Object source, Object holds) {
		synchronized (syncQI) {
			if (eventQVec.size() >= rDB.getQueueLimit()) {
				myRClient.setLText("Command refused: the queue already holds " + rDB.getQueueLimit() + " commands",
					true, "n");
				return;
			}
			synchronized (listIHash) {
				if (source != null)
					listIHash.put(source, holds);
				eventQVec.addElement(entry);
			}
			eQThr.lastAct = System.currentTimeMillis();
		}
	}

	/**
	 * Adds the current table and, when a branch is selected, its TreePath: [kind, ev, table(,
	 * TreePath)], or with extra [kind, ev, extra, table, TreePath] and [kind, ev, table, extra].
	 */
	Vector newEntry(String kind, Object ev, Object extra) {
		Vector entry = new Vector();
		entry.addElement(kind);
		entry.addElement(ev);
		TreePath tp = tableTree.getSelectionPath();
		if (extra != null && tp != null)
			entry.addElement(extra);
		entry.addElement(currTable);
		if (tp != null)
			entry.addElement(tp);
		else if (extra != null)
			entry.addElement(extra);
		return entry;
	}

	/** A page row button carries the key of its item, as its name, to setExtraS. */
	public void actionPerformed(ActionEvent ae) {
		Object src = ae.getSource();
		Vector entry = newEntry("actionPerformed", ae, (src instanceof JButton) ? ((JButton)src).getName() : null);
		if (ae.getActionCommand().equals("View Queue") && !autoEE.isSelected()) {
			// without Auto-Execute the queue dialog goes ahead of the waiting commands, released at once
			synchronized (syncQI) {
				synchronized (listIHash) {
					eventQVec.insertElementAt(entry, eQThr.getEQInd());
				}
				eQThr.setNumTF(eQThr.getNumTF() + 1);
			}
			return;
		}
		queueEvent(entry, null, null);
	}

	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource() == autoMenu) {
			autoEE.setSelected(autoMenu.getState());
			return;
		}
		autoMenu.setState(autoEE.isSelected());
		Vector entry = new Vector();
		entry.addElement("itemStateChanged");
		entry.addElement(ie);
		entry.addElement(currTable);
		queueEvent(entry, ie.getSource(), wopen);
	}

	public void mouseClicked(MouseEvent me) {
		Object src = me.getSource();
		Vector entry = new Vector();
		entry.addElement("mouseClicked");
		entry.addElement(me);
		if (src == tableTree) {
			TreePath tp = tableTree.getPathForLocation(me.getX(), me.getY());
			// only a table node opens
			if (tp == null || tp.getPathCount() != 5)
				return;
			entry.addElement(new Integer(tableTree.getRowForLocation(me.getX(), me.getY())));
			entry.addElement(currTable);
			entry.addElement(tp);
			queueEvent(entry, tableTree, tableTree);
			return;
		}
		JList list = (JList)src;
		int row = list.locationToIndex(me.getPoint());
		if (row == -1 || !list.getCellBounds(row, row).contains(me.getPoint()))
			return;
		entry.addElement(new Integer(row));
		entry.addElement(currTable);
		Object holds = listIHash.get(list);
		queueEvent(entry, list, (holds == null) ? new Vector() : holds);
	}

	public void windowClosing(WindowEvent we) {
		Vector entry = new Vector();
		entry.addElement("windowClosing");
		entry.addElement(we);
		queueEvent(entry, null, null);
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void windowOpened(WindowEvent we) {
	}

	public void windowClosed(WindowEvent we) {
	}

	public void windowIconified(WindowEvent we) {
	}

	public void windowDeiconified(WindowEvent we) {
	}

	public void windowActivated(WindowEvent we) {
	}

	public void windowDeactivated(WindowEvent we) {
	}

	/** Ends the program; BIMRMIDB's log thread is no daemon. */
	void closeApplication() {
		System.exit(0);
	}

	/**
	 * Shown by eQThr after rDB.activitySleepMax ms without a command. Closes the program as "Close
	 * Application" does unless answered within rDB.getRespondTime() ms.
	 */
	void autoDisconnect() {
		AutoDisconDialog dialog = new AutoDisconDialog();
		dialog.startCountdown();
		while (!dialog.isFinished())
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		dialog.dispose();
		if (dialog.isCloseConBo())
			closeApplication();
	}

	class AutoDisconDialog extends Dialog implements ActionListener {

		String syncSA = new String("");
		boolean stayAlive = true;
		volatile boolean closeConBo = false, finished = false;
		Label countdownLabel = new Label("");

		AutoDisconDialog() {
			super(BIMDataExec.this, "Inactivity", false);
			add("North", new Label("No command was given for a while. Seconds left before the program closes:"));
			add("Center", countdownLabel);
			Panel pan = new Panel();
			Button stay = new Button("Stay Connected");
			stay.addActionListener(this);
			pan.add(stay);
			add("South", pan);
			setSize(d.width / 2, d.height / 4);
			setLocation(d.width / 4, d.height / 3);
		}

		void startCountdown() {
			long start = System.currentTimeMillis();
			new AutoDisconCountdown(this, start, rDB.getRespondTime(), countdownLabel).start();
			setVisible(true);
		}

		public void actionPerformed(ActionEvent ae) {
			synchronized (syncSA) {
				if (stayAlive) {
					stayAlive = false;
					finished = true;
				}
			}
			dispose();
		}

		boolean isStayAlive() {
			return stayAlive;
		}

		void setStayAlive(boolean b) {
			stayAlive = b;
		}

		void setCloseConBo(boolean b) {
			closeConBo = b;
		}

		boolean isCloseConBo() {
			return closeConBo;
		}

		void setFinished(boolean b) {
			finished = b;
		}

		boolean isFinished() {
			return finished;
		}
	}
}
