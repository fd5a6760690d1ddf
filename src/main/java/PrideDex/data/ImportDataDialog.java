/*
 * Lets the user pick an open repository table and publish it on a local TCP port, so remote
 * clients can add, update, delete and select that table's rows over a line-based text protocol.
 * Each "Create Server" starts an AcceptorThread that owns one ServerSocket and starts a ConnThread
 * for each accepted socket. ConnThreads read commands and hand rows to refD.rDB.changeDID or
 * refD.myActionHandler.searchForTheItem. openServerHash (server label to acceptor) and tableHash
 * (table name to its acceptors) are shared by the AWT buttons and the connection threads, and
 * connection threads read refD.openTables under refD.syncTableI.
 */
package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ImportDataDialog extends Dialog implements ActionListener{
   // Variables
	BIMDataExec refD;
	Label thLabel = new Label();
	Panel pan = new Panel();
	Panel chpan = new Panel();
	Button thdon = new Button("Done");
	/**
	 * Holds this dialog so the static AcceptorThread can create inner ConnThread instances through
	 * outer.refThis.new.
	 */
	ImportDataDialog refThis;
	// Centered Panel
		List tableList = new List(4);  // Tables in the repository
		List serverList = new List(4); // Open servers
		Button openServer = new Button("Create Server");
		Button destroyServer = new Button("Destroy Server");
	// Open Servers
		Hashtable openServerHash = new Hashtable(); // To keep track of open servers
		/**
		 * Set by Done and cleared by initRD; volatile so a thread calling isFinished sees the
		 * change without locking.
		 */
		volatile boolean finished = false;
	// Other setup
		TextField portTF = new TextField(5);
		TextField hostTF = new TextField(15);
	// Application
		Hashtable tableHash = new Hashtable(); // Used to keep tables tracked
	// rmi 
		RMISocketFactory rmiSF;
	// Methods
	ImportDataDialog(Frame f, String fTitle, String statement){
		super(f, fTitle, false);
		// The owner frame must be a BIMDataExec; any other Frame makes this cast throw.
		refD = (BIMDataExec) f;
		refThis = this;
		rmiSF = RMISocketFactory.getDefaultSocketFactory();
		thLabel.setText(statement);
		thdon.addActionListener(this);
		chpan.add(thdon);
		openServer.addActionListener(this); destroyServer.addActionListener(this);
		
		// Table names are read under syncTableI, the lock the connection threads hold while
		// reading openTables; each table starts with an empty Vector in tableHash that later
		// collects the acceptors serving it.
		synchronized(refD.syncTableI){
			String t; // To hold table names in repository
			Enumeration enumer = refD.openTables.keys();
			while(enumer.hasMoreElements()){
				tableList.add(t=String.valueOf(enumer.nextElement())); // Add table to repository list
				tableHash.put(t, new Vector()); // put table into hashtable for reference
			}
		}
		
		Panel tmp = new Panel();
		tmp.setLayout(new BorderLayout());
		tmp.add("North", new Label("Server Table:"));
		tmp.add("Center", tableList);
		Panel tmp2 = new Panel();
		tmp2.setLayout(new GridLayout(2, 1));
		Panel tmp3 = new Panel();
		tmp3.add(new Label("Host ID(A reference name only)"));
		tmp3.add(hostTF);
		tmp3.add(new Label("Host Port: "));
		tmp3.add(portTF);
		tmp2.add(tmp3);
		tmp2.add(openServer);
		tmp.add("South", tmp2);
		
		
		Panel tmp4 = new Panel();
		tmp4.setLayout(new BorderLayout());
		tmp4.add("North", new Label("All Open Server Tables:"));
		tmp4.add("Center", serverList);
		tmp4.add("South", destroyServer);
		
		pan.setLayout(new BorderLayout());
		pan.add("North", tmp);
		pan.add("Center", tmp4);
		add("North", thLabel);
		add("Center", pan);
		add("South", chpan);
		
		// Size is three quarters of refD.d's width and seven eighths of its height, offset by an
		// eighth and a sixteenth; for an 800x600 d the dialog is 600x525 at (100, 37).
		setSize(refD.d.width-(refD.d.width/4),refD.d.height-(refD.d.height/8));
		setLocation((refD.d.width/8),(refD.d.height/16));
	}
	/**
	 * Buttons are told apart by their labels, which AWT uses as the action command when none is
	 * set.
	 */
	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();
		// Closing each connection socket and then the ServerSocket makes the blocked readLine and
		// accept calls throw, so the ConnThreads and AcceptorThreads exit through their catch
		// blocks; close failures are ignored so one bad socket does not stop the rest.
		if(cmd.equals("Done")){
			finished = true;
			Enumeration enumer = openServerHash.keys();
			while(enumer.hasMoreElements()){
				AcceptorThread at = (AcceptorThread)openServerHash.get(enumer.nextElement());
				Enumeration enumer2 = at.openConnectionHash.keys();
				while(enumer2.hasMoreElements()){
					try{
						ConnThread ct = (ConnThread) at.openConnectionHash.get(enumer2.nextElement());
						ct.specSock.close();
					}catch(Exception er){}
				}
				try{ at.serveSock.close(); }catch(Exception er){}
			}
			dispose(); return;
		}
		if(cmd.equals("Create Server")){
			int sel = tableList.getSelectedIndex();
			if(sel == -1){ return; }
			String host = hostTF.getText();
			String port = portTF.getText();
			// The label joins host text, table and port, e.g. "lab    Table: parts  Port: 5000";
			// only an exact repeat of this label is refused here, and a port that is already bound
			// fails later in createServerSocket.
			String check = host+"    Table: "+tableList.getItem(sel)+"  Port: "+port;
			if(openServerHash.containsKey(check)){
				hostTF.setText("Already in use");
				// host was read before the field was overwritten, so the callback puts back what
				// the user typed.
				BIMDataExec.later(this, 3000, () -> hostTF.setText(host));
				return;
			}
			try{
				int p = Integer.parseInt(port);
				// Only ports 1025 to 65535 go on; any other number returns with no message, while
				// non-numeric text throws and shows "Cannot open port".
				if(p <= 1024 || p > 65535){ return; }
				// The socket comes from RMI's default socket factory; a failure to bind lands in
				// the catch below.
				ServerSocket serverSocket = rmiSF.createServerSocket(p);
				Thread ti = new AcceptorThread(this, serverSocket, tableList.getItem(sel), check);
				ti.start();
				// The acceptor is recorded in openServerHash, in its table's Vector in tableHash
				// and in serverList, all under the same label, so Destroy Server and table
				// teardown can find it.
				openServerHash.put(check, ti);
				((Vector)tableHash.get(tableList.getItem(sel))).addElement(ti);
				serverList.add(check);
			}catch(Exception er){
				hostTF.setText("Cannot open port");
				BIMDataExec.later(this, 3000, () -> hostTF.setText(host));
				return;
			}
		}else if(cmd.equals("Destroy Server")){
			int sel = serverList.getSelectedIndex();
			if(sel == -1){ return; }
			// The selected list text is the openServerHash key; a null result means no acceptor is
			// registered under it, so only the list entry is dropped.
			Object ot = openServerHash.remove(serverList.getItem(sel));
			if(ot == null){
				serverList.remove(sel);
				return;
			}
			AcceptorThread at = (AcceptorThread) ot;
			Enumeration enumer2 = at.openConnectionHash.keys();
			while(enumer2.hasMoreElements()){
				try{
					ConnThread ct = (ConnThread) at.openConnectionHash.get(enumer2.nextElement());
					ct.specSock.close();
				}catch(Exception er){}
			}
			try{ at.serveSock.close(); }catch(Exception er){}
			serverList.remove(sel);
			return;
		}
	}
	/**
	 * Recursively empties a component tree: children are always taken at index 0 because each
	 * remove shifts the rest down, and buttons lose this dialog as their ActionListener.
	 */
	public void cleanUpD(Component c){
		if(c instanceof Container){
			Container temp = (Container)c;
			Component ct;
			int x = temp.getComponentCount();
			for(int i=0; i<x; i++){
				temp.remove(ct=temp.getComponent(0));
				cleanUpD(ct);
			}
			temp = null; ct = null;
		}else if(c instanceof Button){
			((Button)c).removeActionListener(this);
			c = null;
		}else if(c instanceof java.awt.List){
			java.awt.List temp = (java.awt.List)c;
			temp = null;
		}else if(c instanceof TextField){
			TextField temp = (TextField)c;
			temp = null;
		}else if(c instanceof Label){
			c = null;
		}
	}
	/**
	 * Detaches each direct child of c, again always from index 0, and passes it to cleanUpD for
	 * the recursive part.
	 */
	public void initCUD(Container c){
		Component ct;
		int x = c.getComponentCount();
		for(int i=0; i<x; i++){
			c.remove(ct=c.getComponent(0));
			cleanUpD(ct);
		}
	}
	/**
	 * Prepares the dialog for reuse: clears selections and text fields, empties both lists and
	 * hashes, then rebuilds tableList and tableHash from refD.openTables under syncTableI as the
	 * constructor does.
	 */
	public void initRD(Container c){
		int x = c.getComponentCount();
		for(int i=0; i<x; i++){
			resetD(c.getComponent(i));
		}
		finished = false;
		serverList.removeAll();
		tableList.removeAll();
		tableHash.clear();
		openServerHash.clear();
		String t;
		synchronized(refD.syncTableI){
			Enumeration enumer = refD.openTables.keys();
			while(enumer.hasMoreElements()){
				tableList.add(t=String.valueOf(enumer.nextElement()));
				tableHash.put(t, new Vector());
			}
		}
	}
	public boolean isFinished(){ return finished; }
	/**
	 * Recurses into containers; a List loses its selected item and a TextField is emptied, while
	 * other components are left as they are.
	 */
	public void resetD(Component c){
		int sel = -1;
		if(c instanceof Container){
			int x = ((Container) c).getComponentCount();
			for(int i=0; i<x; i++){
				resetD(((Container) c).getComponent(i));
			}
		}else if(c instanceof java.awt.List){
			if((sel=((java.awt.List)c).getSelectedIndex())!=-1){((java.awt.List)c).deselect(sel);}
		}else if(c instanceof TextField){
			((TextField) c).setText("");
		}
	}
	/**
	 * Runs until accept throws, which closing serveSock from the dialog or from a ConnThread
	 * causes; every accepted socket gets a ConnThread serving strTable.
	 */
	static class AcceptorThread extends Thread{
			private final ImportDataDialog outer;
			String strTable;
			/**
			 * Maps an increasing Long taken from conCount to each ConnThread this acceptor
			 * started, so their sockets can be closed together.
			 */
			Hashtable openConnectionHash;
			ServerSocket serveSock;
			long conCount;
			String serveID;
		AcceptorThread(ImportDataDialog pThd, ServerSocket ss, String str, String serveID){ 
			outer = pThd; 
			openConnectionHash = new Hashtable(); 
			conCount=0;
			strTable=str; 
			serveSock=ss;
			this.serveID=serveID;
		}
		public void run(){
			try{
				while(true){
					Socket s = serveSock.accept();
					// ConnThread is an inner class, so it is created through the dialog instance
					// held in refThis.
					Thread ti = outer.refThis.new ConnThread(s, strTable);
					ti.start();
					openConnectionHash.put(new Long(conCount), ti);
					conCount++;
				}
			}catch(Exception e){
				// On any exit from the accept loop, every connection this acceptor started is
				// closed before the server socket itself.
				Enumeration enumer = openConnectionHash.keys();
				while(enumer.hasMoreElements()){
					Object ot = openConnectionHash.get(enumer.nextElement());
					if(ot != null){
						try{
							((ConnThread)ot).specSock.close();
						}catch(Exception er){}
					}
				}
				try{ serveSock.close(); }catch(Exception er){}
				return;
			}
		}
	}
	/**
	 * Serves one client socket for table strTable. run reads one command word per line: "Done"
	 * closes the connection, "Item" and "Column" add rows, "Where" leads to update, delete or
	 * select, and unknown words are skipped. A field value ends at a line whose last character is
	 * a backtick, with earlier lines of that value joined by "\n".
	 */
	class ConnThread extends Thread{
			volatile boolean finishIt;
			Socket specSock;
			BufferedReader buffR;
			String strTable;
			private final ImportDataDialog outer;
		ConnThread(Socket s, String str){
			outer = ImportDataDialog.this; 
			finishIt = false; 
			strTable=str;
			specSock = s;
			// If the input stream cannot be opened, finishIt makes run return at once.
			try{
				buffR = new BufferedReader(new InputStreamReader(s.getInputStream()));
			}catch(Exception e){  finishIt = true; }
		}
		/**
		 * Reads a count y and then y column/value pairs, one line each, builds a per-column search
		 * pattern and deletes each key the search returns through changeDID with "Delete".
		 */
		public void deleteTable(int x) throws Exception{
			Vector vt = new Vector(); vt.addElement(strTable);
			// Each of the x columns starts as the two-backtick string and only columns named by
			// the client are replaced, e.g. x=3 with pair (1, "red") gives ["``", "red", "``"].
			Vector toSearch = new Vector(x);
			for(int i=0; i<x; i++){
				toSearch.addElement("``");
			}
			Hashtable hash = new Hashtable();
			int y = Integer.parseInt(buffR.readLine());
			int column = -1;
			for(int i=0; i<y; i++){
				column = Integer.parseInt(buffR.readLine());
				// An out-of-range column still has its value line read, keeping the stream aligned
				// with the next pair.
				if(column < x && column >= 0){
					hash.put(new Integer(column), buffR.readLine());
				}else{
					buffR.readLine();
				}
			}
			Enumeration enumer = hash.keys();
			Integer integ;
			while(enumer.hasMoreElements()){
				toSearch.setElementAt(String.valueOf(hash.get(integ=(Integer)enumer.nextElement())), integ.intValue());
			}
			// The search gets vt, holding just this table's name, and returns the matching row
			// keys.
			Vector result=outer.refD.myActionHandler.searchForTheItem(vt, toSearch, Thread.currentThread(), "Delete");
			int size = result.size();
			Object key;
			for(int i=0; i<size; i++){
				key = result.elementAt(i);
				BIMData toDelete = (BIMData)((BIMDTable)outer.refD.openTables.get(strTable)).get(key);
				// A failure on one row is ignored and the loop moves on to the next key.
				try{ outer.refD.rDB.changeDID(strTable, toDelete, String.valueOf(key), "Delete"); }catch(Exception er){}
			}
		}
		/**
		 * Adds y rows where the client sends only the columns listed in iArr; out-of-range indices
		 * are dropped and each unsent column is stored as the text "null".
		 */
		public void receiveColumn(int y, int[] iArr) throws Exception{
			Object openTable;
			synchronized(outer.refD.syncTableI){
				// If the table has been closed, every server publishing it is torn down (list
				// entries, openServerHash entries and server sockets) and the table leaves
				// tableList and tableHash; the exception then ends this connection.
				if((openTable=outer.refD.openTables.get(strTable))==null){
					Object o;
					if((o=outer.tableHash.remove(strTable))!=null){
						Vector servers = (Vector)o;
						outer.tableList.remove(strTable);
						int count = servers.size();
						AcceptorThread at;
						for(int i=0; i<count; i++){
							try{
								at = (AcceptorThread)servers.elementAt(i);
								outer.serverList.remove(at.serveID);
								outer.openServerHash.remove(at.serveID);
								at.serveSock.close();
							}catch(Exception er){}
						}
					}
					throw new Exception();
				}
				int x = ((BIMDTable)openTable).getnumOfFields();
				Vector columns = new Vector();
				for(int i=0; i<iArr.length; i++){
					// Keeps indices with 0 <= index < x; e.g. x=3 and iArr {2, 5, 0} leaves {2,
					// 0}, so each row reads two values, first for column 2 then for column 0, and
					// column 1 becomes "null".
					if((iArr[i]<x ? true : false)&(iArr[i]<0 ? false : true)){
						columns.addElement(new Integer(iArr[i]));
					}
				}
				iArr = new int[columns.size()];
				for(int i=0; i<iArr.length; i++){
					iArr[i] = ((Integer)columns.elementAt(i)).intValue();
				}
				String strArr[];
				for(int i=0; i<y; i++){
					strArr = new String[x];
					for(int j=0; j<x; j++){
						strArr[j] = "null";
					}
					for(int j=0; j<iArr.length; j++){
						strArr[iArr[j]] = "";
						// Lines accumulate until one ends in a backtick: "first" then "second`"
						// yields "first\nsecond", a line of just "`" yields an empty value, and
						// end of stream ends the connection.
						while(true){
							String line = buffR.readLine();
							if(line == null){ throw new Exception(); }
							strArr[iArr[j]] = strArr[iArr[j]] + line;
							if(strArr[iArr[j]].charAt(strArr[iArr[j]].length()-1)=='`'){
								strArr[iArr[j]] = strArr[iArr[j]].substring(0, strArr[iArr[j]].length()-1); break; }
							strArr[iArr[j]] = strArr[iArr[j]] + "\n";
						}
					}
					// Each row goes to changeDID as an "Add" with an empty key; a failed add is
					// ignored and the next row is still read.
					try{ outer.refD.rDB.changeDID(strTable, new BIMData(strArr, x), "", "Add"); }catch(Exception er){}
				}
				return;
			}
		}
		/**
		 * Like receiveColumn, but all x fields of the table are sent for each of the y rows, in
		 * column order.
		 */
		public void receiveItem(int y) throws Exception{
			Object openTable;
			// All rows are read while holding syncTableI, so other threads needing that lock wait
			// until the whole batch has arrived.
			synchronized(outer.refD.syncTableI){
				if((openTable=outer.refD.openTables.get(strTable))==null){
					Object o;
					if((o=outer.tableHash.remove(strTable))!=null){
						Vector servers = (Vector)o;
						outer.tableList.remove(strTable);
						int count = servers.size();
						AcceptorThread at;
						for(int i=0; i<count; i++){
							try{
								at = (AcceptorThread)servers.elementAt(i);
								outer.serverList.remove(at.serveID);
								outer.openServerHash.remove(at.serveID);
								at.serveSock.close();
							}catch(Exception er){}
						}
					}
					throw new Exception();
				}
				int x = ((BIMDTable)openTable).getnumOfFields();
				String strArr[];
				for(int i=0; i<y; i++){
					strArr = new String[x];
					for(int j=0; j<x; j++){
						strArr[j] = "";
						while(true){
							String line = buffR.readLine();
							if(line == null){ throw new Exception(); }
							strArr[j] = strArr[j] + line;
							if(strArr[j].charAt(strArr[j].length()-1)=='`'){
								strArr[j] = strArr[j].substring(0, strArr[j].length()-1); break; }
							strArr[j] = strArr[j] + "\n";
						}
					}
					try{ outer.refD.rDB.changeDID(strTable, new BIMData(strArr, x), "", "Add"); }catch(Exception er){}
				}
			}
		}
		/**
		 * Holds syncTableI while reading the sub-command and running the chosen operation, so the
		 * field count passed on stays that of the open table for the whole request.
		 */
		public void receiveWhere() throws Exception{ 
			Object openTable;
			synchronized(outer.refD.syncTableI){
				if((openTable=outer.refD.openTables.get(strTable))==null){
					Object o;
					if((o=outer.tableHash.remove(strTable))!=null){
						Vector servers = (Vector)o;
						outer.tableList.remove(strTable);
						int count = servers.size();
						AcceptorThread at;
						for(int i=0; i<count; i++){
							try{
								at = (AcceptorThread)servers.elementAt(i);
								outer.serverList.remove(at.serveID);
								outer.openServerHash.remove(at.serveID);
								at.serveSock.close();
							}catch(Exception er){}
						}
					}
					throw new Exception();
				}
				// Sub-command words are compared ignoring case; any other word reads nothing more
				// and returns.
				String cmd = buffR.readLine();
				if(cmd.equalsIgnoreCase("Update")){
					updateTable(((BIMDTable)openTable).getnumOfFields());
				}else if(cmd.equalsIgnoreCase("Delete")){
					deleteTable(((BIMDTable)openTable).getnumOfFields());
				}else if(cmd.equalsIgnoreCase("Select")){
					selectTable(((BIMDTable)openTable).getnumOfFields()); 
				}
				return;
			}
		}
		/**
		 * End of stream makes readLine return null and the resulting exception reaches the catch
		 * that closes reader and socket; parse or handler exceptions end the connection the same
		 * way.
		 */
		public void run(){
			if(finishIt){ return; }
			try{
				String cmd;
				while(true){
					cmd = buffR.readLine();
					if(cmd.equalsIgnoreCase("Done")){
						buffR.close(); specSock.close(); return;
					}else if(cmd.equalsIgnoreCase("Item")){
						int x = Integer.parseInt(buffR.readLine());
						receiveItem(x);
					}else if(cmd.equalsIgnoreCase("Column")){
						int x = Integer.parseInt(buffR.readLine());
						// "Column" is followed by the row count, the number of column indices,
						// then each index on its own line.
						int columns[] = new int[Integer.parseInt(buffR.readLine())];
						for(int i=0; i<columns.length; i++){
							columns[i] = Integer.parseInt(buffR.readLine());
						}
						receiveColumn(x, columns);
					}else if(cmd.equalsIgnoreCase("Where")){
						receiveWhere();
					}
				}
			}catch(Exception e){
				try{ buffR.close(); specSock.close(); }catch(Exception er){}
				return;
			}
		}
		/**
		 * Parses the same pattern format as deleteTable, then replies with the match count and x
		 * on CRLF-ended lines, then each field of each matched row followed by a backtick and
		 * CRLF; one match of fields "a","b" sends "1\r\n2\r\na`\r\nb`\r\n".
		 */
		public void selectTable(int x) throws Exception{
			Vector vt = new Vector(); vt.addElement(strTable);
			Vector toSearch = new Vector(x);
			for(int i=0; i<x; i++){
				toSearch.addElement("``");
			}
			Hashtable hash = new Hashtable();
			int y = Integer.parseInt(buffR.readLine());
			int column = -1;
			for(int i=0; i<y; i++){
				column = Integer.parseInt(buffR.readLine());
				if(column < x && column >= 0){
					hash.put(new Integer(column), buffR.readLine());
				}else{
					buffR.readLine();
				}
			}
			Enumeration enumer = hash.keys();
			Integer integ;
			while(enumer.hasMoreElements()){
				toSearch.setElementAt(String.valueOf(hash.get(integ=(Integer)enumer.nextElement())), integ.intValue());
			}
			Vector result=outer.refD.myActionHandler.searchForTheItem(vt, toSearch, Thread.currentThread(), "Select");
			int size = result.size();
			Object key;
			DataOutputStream dos = new DataOutputStream(specSock.getOutputStream());
			// writeBytes sends the low byte of each char; 13 and 10 form the CR LF line end.
			dos.writeBytes(String.valueOf(size));
			dos.write(13);
			dos.write(10);
			dos.writeBytes(String.valueOf(x));
			dos.write(13);
			dos.write(10);
			String buff[];
			for(int i=0; i<size; i++){
				key = result.elementAt(i);
				buff = ((BIMData)((BIMDTable)outer.refD.openTables.get(strTable)).get(key)).getData();
				for(int j=0; j<x; j++){
					dos.writeBytes(buff[j]+"`");
					dos.write(13);
					dos.write(10);
				}
			}
		}
		/**
		 * Reads two sections: the new values (count, then a column and a backtick-terminated value
		 * per entry), then the match pattern as in deleteTable; each matched row gets the new
		 * values in those columns and is saved under its key through changeDID with "Edit".
		 */
		public void updateTable(int x) throws Exception{
			int column, y;
			Hashtable table = new Hashtable();
			y = Integer.parseInt(buffR.readLine());
			String line, value;
			for(int i=0; i<y; i++){
				column = Integer.parseInt(buffR.readLine());
				if(column < x && column >= 0){
					value = "";
					// Multi-line values are joined until a line ends with the "`" marker
					while(true){
						if((line = buffR.readLine()) == null){ throw new Exception(); }
						line = value+line;
						if(line.charAt(line.length()-1)=='`'){ break; }
						value = line+"\n";
					}
					value = line.substring(0, line.length()-1);
					table.put(new Integer(column), value);
				}else{
					// For an out-of-range column exactly one following line is consumed and
					// dropped.
					buffR.readLine();
				}
			}
			// A request that sets no valid column throws, which ends the connection.
			if(table.size() == 0){	throw new Exception(); }
			Vector vt = new Vector(); vt.addElement(strTable);
			Vector toSearch = new Vector(x);
			for(int i=0; i<x; i++){
				toSearch.addElement("``");
			}
			Hashtable hash = new Hashtable();
			y = Integer.parseInt(buffR.readLine());
			for(int i=0; i<y; i++){
				column = Integer.parseInt(buffR.readLine());
				if(column < x && column >= 0){
					hash.put(new Integer(column), buffR.readLine());
				}else{
					buffR.readLine();
				}
			}
			Enumeration enumer = hash.keys();
			Integer integ;
			while(enumer.hasMoreElements()){
				toSearch.setElementAt(String.valueOf(hash.get(integ=(Integer)enumer.nextElement())), integ.intValue());
			}
			Vector result=outer.refD.myActionHandler.searchForTheItem(vt, toSearch, Thread.currentThread(), "Update");
			// Copies the new values into parallel arrays so every matched row receives the same
			// column-to-value pairs.
			int cols[] = new int[table.size()];
			String values[] = new String[cols.length];
			y = 0;
			enumer = table.keys();
			while(enumer.hasMoreElements()){
				cols[y] = (integ=(Integer)enumer.nextElement()).intValue();
				values[y++] = String.valueOf(table.get(integ));
			}
			y = result.size();
			Object key;
			String buff[];
			for(int i=0; i<y; i++){
				key = result.elementAt(i);
				// Only the columns in cols are overwritten; the other fields keep the values
				// getData returned.
				buff = ((BIMData)((BIMDTable)outer.refD.openTables.get(strTable)).get(key)).getData();
				for(int j=0; j<cols.length; j++){
					buff[cols[j]] = values[j];
				}
				try{ outer.refD.rDB.changeDID(strTable, new BIMData(buff, x), String.valueOf(key), "Edit"); }
				catch(Exception er){}
			}
		}
		
	}
}
