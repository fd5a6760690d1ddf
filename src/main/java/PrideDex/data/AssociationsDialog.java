/*
 * A non-modal AWT dialog in which the user builds an association as an expression of Word, Number
 * and Column entries joined by operator choices, then encodes it as one backtick-separated string.
 * The parent frame must be a BIMDataExec, whose trees fill the table list; picking a table fills
 * the column list from its template. rsPan holds entry panels at even indices and operator Choices
 * at odd indices, and addToAssoc, Remove Entry and the encoder all rely on that alternation. A
 * caller polls isFinished, then reads getVerdict and getTrName, and can reuse the dialog after
 * initRD or detach its listeners with initCUD.
 */
package PrideDex.data;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;
import java.util.Vector;

////////
// class AssociationsDialog implements a user interface for 
// entering an association (a join) built from words, numbers
// and database columns.
public class AssociationsDialog extends Dialog implements ItemListener,
							  ActionListener,
      							  TextListener {
	    /**
	     * Set by casting the parent frame, so the constructor fails with a ClassCastException for
	     * any other Frame.
	     */
	    BIMDataExec refD;
	    Label thLabel;
    Panel pan = new Panel();
    Panel chpan = new Panel();

    Button dcancel = new Button("Cancel");

    Button dRSAS = new Button("Add Word");
    Button dRSAN = new Button("Add Number");
    Button dRSAC = new Button("Add Column");
    
    Panel rsPan = new Panel();
    ScrollPane rsSP = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);

    int rsNum = 1;
    
    /**
     * Set to true only by Cancel and cleared by initRD; getVerdict reports it.
     */
    boolean cancelIt = false;

    Button butAddA = new Button("Add Association");

    TextField assocName = new TextField(20);
    
    TextField stCol = new TextField(20);
    TextField fiCol = new TextField(20);

    List colList = new List(4);
    List dbList = new List(4);

    /**
     * Volatile because it is polled through isFinished, possibly from a thread other than the AWT
     * event thread that sets it.
     */
    volatile boolean finished = false;

    /**
     * Stays empty until Add Association passes every check; it then holds count`name`encoded
     * items.
     */
    String trName = "";

    public AssociationsDialog(Frame parent, String title, String labelLine) {
	super(parent, title, false);
	refD = (BIMDataExec)parent;
	thLabel = new Label(labelLine);
	add("North",thLabel);
	
	dcancel.addActionListener(this);

	dbList.addItemListener(this);

	butAddA.addActionListener(this);

	dRSAS.addActionListener(this);
	dRSAN.addActionListener(this);
	dRSAC.addActionListener(this);

	stCol.addTextListener(this);
	fiCol.addTextListener(this);

	pan.setLayout(new GridLayout(5,1));

	Panel row1Panel = new Panel();
	row1Panel.setLayout(new GridLayout(1,2));
	row1Panel.add(new Label("Association Name:"));
	row1Panel.add(assocName);
	pan.add(row1Panel);

	pan.add(dbList);
	pan.add(colList);

	rsSP.add(rsPan);
	pan.add(rsSP);

	Panel row5Panel = new Panel();
	row5Panel.setLayout(new GridLayout(1,4));
	Panel row5leftPanel = new Panel();
	Panel row5rightPanel = new Panel();
	row5leftPanel.setLayout(new GridLayout(3,1));
	row5rightPanel.setLayout(new GridLayout(3,1));
	row5leftPanel.add(new Label("Start Association at"));
	row5leftPanel.add(new Label("Item#(Digits only"));
	row5leftPanel.add(new Label("or \"*\" for 0):"));
	row5Panel.add(row5leftPanel);
	row5Panel.add(stCol);
	row5rightPanel.add(new Label("Finish Association at"));
	row5rightPanel.add(new Label("Item#(Digits only"));
	row5rightPanel.add(new Label("or \"*\" for last item):"));
	row5Panel.add(row5rightPanel);
	row5Panel.add(fiCol);

	Panel row4Panel = new Panel();
	row4Panel.setLayout(new GridLayout(1,3));
	row4Panel.add(dRSAS);
	row4Panel.add(dRSAN);
	row4Panel.add(dRSAC);
	
	Panel row45Panel = new Panel();
	row45Panel.setLayout(new GridLayout(2,1));
	row45Panel.add(row5Panel);
	row45Panel.add(row4Panel);

	pan.add(row45Panel);
	
	chpan.add(dcancel);
	
	chpan.add(butAddA);

	add("Center",pan);
	add("South",chpan);

	// Every table of every tree in treesHash is listed, read under syncTree so the trees are not
	// changed while the list is built.
	synchronized (refD.syncTree) {
	    Enumeration e = refD.treesHash.keys();
	    Vector hVec;
	    int hVecSz;
	    while (e.hasMoreElements()) {
		hVec = ((BIMDTree)refD.treesHash.get(String.valueOf(e.nextElement()))).getDbVec();
		hVecSz = hVec.size();
		for (int i=0; i<hVecSz; i++) {
		    dbList.add(String.valueOf(hVec.elementAt(i)));
		}
	    }
	    hVec = null;
	}

	assocName.setText("Untitled");

	// The dialog takes the parent's stored dimension and sits at the screen origin.
	setSize(refD.d.width, refD.d.height);
	setLocation(0,0);
    }

    /**
     * The button labels serve as action commands, so renaming a button also changes which branch
     * it reaches.
     */
    public void actionPerformed(ActionEvent e) {
	String comS = e.getActionCommand();
	if (comS.equals("Cancel")) {
	    cancelIt = true;
	    setFinished(true);
	    dispose();
	} else if (comS.equals("Add Association")) {

	    // verify there is at least one entry
	    int panelSz = rsPan.getComponentCount();
	    // With no entries there is nothing to encode, so only an error line is shown and the
	    // dialog stays open.
	    if (panelSz == 0) {
		refD.myRClient.setLText(new String("Error. There must be at least one entry"),
					   true,
					   new String("n"));
	    } else {
		// validate assoc name
		String tempS = assocName.getText();
		final int len = tempS.length();

		// The backtick is the field separator of trName, so a name holding one is refused; the
		// field shows the error for 3000 ms and then gets the typed name back.
		for (int index=0; index<len; index++) {
		    if (tempS.charAt(index) == '`') {
			assocName.setText("Illegal character use: `");
			BIMDataExec.later(this, 3000, () -> assocName.setText(tempS));
			return;
		    }		    
		}

		// make sure the associations name has
		// not been used.
		final int aplModelSZ = refD.aplModel.size();
		// Names are compared with String.valueOf of each aplModel element, so the check is exact
		// and case-sensitive.
		for (int index2=0; index2<aplModelSZ; index2++) {
		    if (tempS.equals(String.valueOf(refD.aplModel.elementAt(index2)))) {
			assocName.setText("Association name is already in use");
			BIMDataExec.later(this, 3000, () -> assocName.setText(tempS));
			return;
		    }
		}
		// Counts fields: 2 for a Word or Number (tag and value), 3 for a Column (tag, table,
		// column index), 1 per operator, and 5 added at the end.
		int itemCounter = 0;

		// empty start and finish fields default to "*"
		String assocS = new String("");
		String tempS3 = stCol.getText();
		String tempS4 = fiCol.getText();

		// An empty start or finish field is encoded as "*".
		if (tempS3.length() == 0) {
		    tempS3 = "*";
		}
		
		if (tempS4.length() == 0) {
		    tempS4 = "*";
		}


		Panel tempP;
		Label tempLa;
		Choice tempCh;

		boolean goOn;
		String colS;
		
		// Component 0 is always an entry panel, so it is encoded on its own before the loop walks
		// the operator and entry pairs.
		tempP = (Panel)rsPan.getComponent(0);
		tempLa = (Label)tempP.getComponent(0);
		if (tempLa.getText().equals("Word")) {
		    if (((TextField)tempP.getComponent(1)).getText().indexOf('`') != -1) {
			refD.myRClient.setLText(new String("Error. A word cannot hold `"), true, new String("n"));
			return;
		    }
		    assocS = new StringBuffer(assocS).append("Word`").
			       			       append(((TextField)tempP.getComponent(1)).getText()).
						       append("`").
			       		     toString();
		    itemCounter = itemCounter + 2;
		} else if (tempLa.getText().equals("Number")) {
		    TextField tempTF = (TextField)tempP.getComponent(1);
		    String tempS2 = tempTF.getText();
		    final String backS2 = tempS2;
		    final int tempS2Len = tempS2.length();
		    // An empty number is encoded as "0".
		    if (tempS2Len == 0) {
			tempS2 = "0";

		    } else {
			// Accepts digits, a "-" only at the first position and at most one "."; for example
			// "-3.5" passes, "3-5" fails at the "-" and "1.2.3" fails at the second ".". The field
			// shows the error for 2500 ms, then is restored.
			boolean hasD = false;
			for (int index = 0; index<tempS2Len; index++) {
			    goOn = false;
			    if (Character.isDigit(tempS2.charAt(index))) {
				goOn = true;
			    } else if ((index == 0) && (tempS2.charAt(0) == '-')) {
				goOn = true;
			    } else if (tempS2.charAt(index) == '.') {
				if (hasD) {
				    tempTF.setText("Only one \".\" allowed per expression");
				    BIMDataExec.later(this, 2500, () -> tempTF.setText(backS2));
				    return;
				}
				hasD = true;
				goOn = true;
			    }
			    if (goOn == false) {
				tempTF.setText("Valid characters are digits, \".\", or \"-\"");
				BIMDataExec.later(this, 2500, () -> tempTF.setText(backS2));
				return;
			    }
			}
		    }
		    assocS = new StringBuffer(assocS).append("Number`").
			       			       append(tempS2).
						       append("`").
			       		     toString();
		    itemCounter = itemCounter + 2;
		} else if (tempLa.getText().equals("Column")) {
		    // The label holds table`index`column`type (the column list items already end in
		    // `type). Cutting after the second-to-last backtick keeps only the table and index:
		    // "Column`T`2`price`Number" becomes "Column`T`2`".
		    tempLa = (Label)tempP.getComponent(1);
		    colS = new StringBuffer("Column`").append(tempLa.getText()).toString();
		    colS = colS.substring(0,colS.lastIndexOf('`',colS.lastIndexOf('`')-1)+1);
		    assocS = new StringBuffer(assocS).append(colS).toString();
		    itemCounter = itemCounter + 3;
		}
		// verify each item is ok in entry

		for (int index=1; index<panelSz; index++) {
		    itemCounter = itemCounter + 1;

		    tempCh = ((Choice)rsPan.getComponent(index));
		    assocS = new StringBuffer(assocS).append(tempCh.getSelectedItem()).
			       append("`").toString();

		    tempP = (Panel)rsPan.getComponent(++index);
		    tempLa = (Label)tempP.getComponent(0);
		    if (tempLa.getText().equals("Word")) {
			if (((TextField)tempP.getComponent(1)).getText().indexOf('`') != -1) {
			    refD.myRClient.setLText(new String("Error. A word cannot hold `"), true, new String("n"));
			    return;
			}
			assocS = new StringBuffer(assocS).append("Word`").
			     			           append(((TextField)tempP.getComponent(1)).getText()).
						           append("`").
			      		     toString();
		   	itemCounter = itemCounter + 2;
		    } else if (tempLa.getText().equals("Number")) {
			TextField tempTF = (TextField)tempP.getComponent(1);
			String tempS2 = tempTF.getText();
			final String backS2 = tempS2;
			final int tempS2Len = tempS2.length();
			if (tempS2Len == 0) {
			    tempS2 = "0";
			} else {
			    boolean hasD = false;
			    for (int index2 = 0; index2<tempS2Len; index2++) {
				goOn = false;
				if (Character.isDigit(tempS2.charAt(index2))) {
				    goOn = true;
				} else if ((index2 == 0) && (tempS2.charAt(0) == '-')) {
				    goOn = true;
				} else if (tempS2.charAt(index2) == '.') {
				    if (hasD) {
					tempTF.setText("Only one \".\" allowed per expression");
			    		BIMDataExec.later(this, 2500, () -> tempTF.setText(backS2));
			    		return;
				    }
				    hasD = true;
				    goOn = true;
				}
				if (goOn == false) {
				    tempTF.setText("Valid characters are digits, \".\", or \"-\"");
	    			    BIMDataExec.later(this, 2500, () -> tempTF.setText(backS2));
	    			    return;
				}                                                                  
			    }
			}

			assocS = new StringBuffer(assocS).append("Number`").
						          append(tempS2).
						          append("`").
			      			       toString();
			itemCounter = itemCounter + 2;
		    } else if (tempLa.getText().equals("Column")) {
			tempLa = (Label)tempP.getComponent(1);
			colS = new StringBuffer("Column`").append(tempLa.getText()).toString();
			colS = colS.substring(0,colS.lastIndexOf('`',colS.lastIndexOf('`')-1)+1);

			assocS = new StringBuffer(assocS).append(colS).toString();
			itemCounter = itemCounter + 3;
		    }
		}
		// Example: a single Word "abc" with empty start and finish fields gives itemCounter 2 + 5
		// = 7 and trName "7`Untitled`Word`abc`*`*`".
		itemCounter = itemCounter + 2;
		itemCounter = itemCounter + 3;

		// append items for start association, and end of association
		assocS = assocS + tempS3 + "`";
		assocS = assocS + tempS4 + "`";

		// trName takes the form:
		// itemCount + '`' + assocName + '`' + assocS
		trName = String.valueOf(itemCounter) + "`" + tempS + "`" + assocS;
		setFinished(true);
		dispose();
	    }
	} else if (comS.equals("Add Word")) {
	    addToAssoc(comS);
	} else if (comS.equals("Add Number")) {
	    addToAssoc(comS);
	} else if (comS.equals("Add Column")) {
	    addToAssoc(comS);
	} else if (comS.equals("Remove Entry")) {
	    // The Remove Entry button sits inside its entry panel, so its parent identifies the panel;
	    // the search steps by 2 over the entry positions only.
	    Container e2 = ((Button)e.getSource()).getParent();
	    int panelSz = rsPan.getComponentCount();

	    for (int index=0; index<panelSz;) {
		if (e2 == rsPan.getComponent(index)) {
		    pan.remove(rsSP);
		    rsSP.remove(rsPan);
		    // Removing the first entry makes the following operator the new first component, so it
		    // is dropped too; that keeps the layout starting with an entry panel.
		    if (index == 0) {
			// delete first entry
			rsPan.remove((Panel)e2);
			panelSz = rsPan.getComponentCount();
			if (panelSz > 1) {
			    rsPan.remove((Choice)rsPan.getComponent(0));
			}
		    } else {
			// delete non-first entries

			rsPan.remove((Panel)e2);
			// After the panel is removed, index-1 still points at the operator in front of it,
			// which goes with it.
			rsPan.remove((Choice)rsPan.getComponent(index-1));
		    }
		    
		    // A fresh scroll pane is inserted at position 3 of pan, between the column list and
		    // the button rows, to keep the grid order.
		    rsSP = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
		    rsSP.add(rsPan);
		    pan.add(rsSP,3);
		    rsSP.invalidate();
		    rsSP.validate();
		    pan.invalidate();
		    pan.validate();
		    repaint();
		    return;
		} else {
		    index = index + 2;
		}
	    }
	}
    }

    /**
     * Appends an operator Choice (only when entries already exist) followed by a new entry panel
     * of label, input and Remove Entry button, keeping the entry, operator, entry order.
     */
    public void addToAssoc(String comS) {
	int panelSz = rsPan.getComponentCount();
	Panel entryP = new Panel();
	Label labelLabel;
	Button tempB;
	entryP.setLayout(new GridLayout(3,1));
	int index;

	// determine which button was pressed, and add components accordingly
	if (comS.equals("Add Word")) {
	    labelLabel = new Label("Word");
	    entryP.add(labelLabel);
	    entryP.add(new TextField(10));
	} else if (comS.equals("Add Number")) {
	    labelLabel = new Label("Number");
	 
	    entryP.add(labelLabel);
	    entryP.add(new TextField(10));
	} else if (comS.equals("Add Column")) {
	    index = dbList.getSelectedIndex();
	    int index2 = colList.getSelectedIndex();
	    // A column entry needs both a table and a column selected; otherwise an error is shown and
	    // nothing is added.
	    if ((index == -1) || (index2 == -1)) {
		refD.myRClient.setLText(new String("Error. Select a table and a column"),
					   true,
					   new String("n"));
		return;
	    }
	    labelLabel = new Label("Column");
	    entryP.add(labelLabel);
	    // Example: table item "T", column index 2 and column item "price`Number" give the label
	    // "T`2`price`Number", which the encoder later cuts down.
	    entryP.add(new Label(new StringBuffer(dbList.getItem(index)).append("`").
	    				  append(index2).
	    				  append("`").
	    				  append(colList.getItem(index2)).toString()));
	}
	tempB = new Button("Remove Entry");
	tempB.addActionListener(this);
	entryP.add(tempB);

	pan.remove(rsSP);
	rsSP.remove(rsPan);
	if (panelSz > 0) {
	    // One row with room for the existing components plus the new operator and entry.
	    rsPan.setLayout(new GridLayout(1,panelSz+2));
	    Choice tempCh = new Choice();
	    tempCh.add("+");
	    tempCh.add("-");
	    tempCh.add("/");
	    tempCh.add("*");
	    tempCh.add("%");
	    tempCh.select(0);
	    rsPan.add(tempCh);
	}
	rsPan.add(entryP);
	// The old panel size is read before the scroll pane is replaced and given to the new one.
	Dimension d3 = rsPan.getSize();

	rsSP = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
	pan.add(rsSP,3);
	rsSP.add(rsPan);
	rsSP.setSize(d3.width,d3.height);

	rsSP.invalidate();
	rsSP.validate();
	pan.invalidate();
        pan.validate();

	repaint();
    }

    /**
     * Takes component 0 on each pass because each removal shifts the rest down, recursing so that
     * every nested button, list and text field drops this dialog as listener.
     */
    public void cleanUpD(Component c) {
	int vecSz;
	if (c instanceof Container) {
	    Container cc = (Container)c;
	    vecSz = cc.getComponentCount();
	    Component tempC;
	    for (int index=0; index<vecSz; index++) {
		tempC = cc.getComponent(0);
		cc.remove(tempC);
		cleanUpD(tempC);
		tempC = null;
	    }
	    cc = null;
	} else if (c instanceof Button) {
	    ((Button)c).removeActionListener(this);
	} else if (c instanceof List) {
	    ((List)c).removeItemListener(this);
	} else if (c instanceof TextField) {
	    ((TextField)c).removeTextListener(this);
	} else if (c instanceof Label) {
	}
    }

    //////////////
    // returns the association string built when the user
    // added the association
    public String getTrName() {
	return trName;
    }

    //////////////
    // determines whether the dialog was canceled.
    public boolean getVerdict() {
	return cancelIt;
    }

    /**
     * Applies the same teardown to the top-level children of c.
     */
    public void initCUD(Container c) {
	Component tempC;
	int vecSz = c.getComponentCount();
	for (int index=0; index<vecSz; index++) {
	    tempC = c.getComponent(0);
	    c.remove(tempC);
	    cleanUpD(tempC);
	}
    }

    /**
     * resetD clears every text field (name, start and finish included), deselects the lists and
     * empties the entry row; the table list is then rebuilt from the current trees and the flags
     * cleared, so the dialog can be shown again.
     */
    public void initRD(Container c) {
	int panelSz = c.getComponentCount();
	for (int index=0; index<panelSz; index++) {
	    resetD(c.getComponent(index));
	}
	// update all the lists
	dbList.removeAll();
	colList.removeAll();
	synchronized (refD.syncTree) {
	    Enumeration e = refD.treesHash.keys();
	    Vector hVec;
	    int hVecSz;
	    while (e.hasMoreElements()) {
		hVec = ((BIMDTree)refD.treesHash.get(String.valueOf(e.nextElement()))).getDbVec();
		hVecSz = hVec.size();
		for (int i=0; i<hVecSz; i++) {
		    dbList.add(String.valueOf(hVec.elementAt(i)));
		}
	    }
	    hVec = null;
	}
	assocName.setText("Untitled");
	cancelIt = false;
	finished = false;
    }

    //////////////
    // true once the dialog has been closed with
    // Cancel or Add Association
    public boolean isFinished() {
	return finished;
    }

    /**
     * Only table-list selections refresh the column list; events from other sources are ignored.
     */
    public void itemStateChanged(ItemEvent e) {
	// col list will refresh according to the data base selected.
	if (e.getSource() == dbList) {
	    int indexback = dbList.getSelectedIndex();
	    if (indexback == -1) {return;}
	    colList.removeAll();
	    String nameK = dbList.getItem(indexback);
	    int pIndex10B2 = nameK.lastIndexOf(',');

	    // retrieve BIMDTemplate name via PIndex string
	    BIMDTemplates newtemplate2;
	    // The template name is the text between the last two commas, skipping the comma and space:
	    // "a, b, Tmpl, z" gives "Tmpl".
	    String tempName = nameK.substring(nameK.lastIndexOf(',',
								pIndex10B2-1)+2,
						      pIndex10B2);

	    // get indices for substring extraction
	    int index1 = nameK.indexOf(',');
	    int index2 = nameK.indexOf(',', index1+1);
	    index1 = index1 + 2;
	    nameK.substring(index1, index2);
	    Vector specLabels2;
	    Vector specVectors2;
	    int sLSZ2;
	    String tempS7;
	    try {
		newtemplate2 = refD.rDB.getRTemplates(tempName);
		specLabels2 = newtemplate2.getLabels();
		specVectors2 = newtemplate2.getTypes();
		sLSZ2 = specLabels2.size();
		// Only Text, Number and Binary columns are listed, each with its type appended after a
		// backtick; any other type is skipped.
		for (int index=0; index<sLSZ2;index++) {
		    tempS7 = "";
		    if (String.valueOf(specVectors2.elementAt(index)).equals("Text")) {
			tempS7 = "`Text";
		    } else if (String.valueOf(specVectors2.elementAt(index)).equals("Number")) {
			tempS7 = "`Number";
		    } else if (String.valueOf(specVectors2.elementAt(index)).equals("Binary")) {
			tempS7 = "`Binary";
		    }
		    if (tempS7.length() > 0) {
			colList.add(String.valueOf(specLabels2.elementAt(index)) + tempS7);
		    }
		}
	    } catch (Exception tempE) {
	    }
	    specLabels2 = null;
	    specVectors2 = null;
	    newtemplate2 = null;
	} else {
	    return;
	}
    }

    /////////
    // resetD is used to place all items into their default
    // state, ready for further use.
    public void resetD(Component c) {
	List tempL;
	TextField tempTF;
	Container c2;
	int panelSz;
	int listIndex;
	if (c instanceof Container) {
	    c2 = (Container)c;
	    panelSz = c2.getComponentCount();
	    for (int index=0; index<panelSz; index++) {
		resetD(c2.getComponent(index));
	    }
	    // The children have already been reset; the scroll pane then scrolls back to the origin
	    // and its content panel (the entry row) is emptied.
	    if (c2 instanceof ScrollPane) {
		((ScrollPane)c2).setScrollPosition(0,0);
		((Container)c2.getComponent(0)).removeAll();
	    }
	} else if (c instanceof List) {
	    tempL = (List)c;
	    listIndex = tempL.getSelectedIndex();
	    if (listIndex != -1) {
		tempL.deselect(listIndex);
	    }
	} else if (c instanceof TextField) {
	    tempTF = (TextField)c;
	    tempTF.setText("");
	}
    }

    //////////////
    // marks whether the dialog has been finished.
    public void setFinished(boolean finishedIn) {
	finished = finishedIn;
    }

    /**
     * Listens only to the start and finish fields: a lone "*" is kept, any other text loses every
     * non-digit, so "1a2" becomes "12", "*5" becomes "5" and "**" becomes empty.
     */
    public void textValueChanged(TextEvent e) {
	TextField tT = (TextField)e.getSource();
	String tTVal = tT.getText();
	final int len = tTVal.length();

	// a single "*" is allowed, otherwise only digits are kept
	if ((len > 0) && (!(len == 1 && tTVal.equals("*")))) {
	    int sLen = len;
	    int sub;
	    sub = 0;

	    // strip every character that is not a digit
	    for (int index3 = 0; index3<sLen-sub; index3++) {
		// After removing a character the index steps back and the bound shrinks, so the next
		// character, now at the same position, is checked as well.
		if (Character.isDigit(tTVal.charAt(index3)) == false) {
		    tTVal = new StringBuffer(tTVal.substring(0,index3)).
			    append(tTVal.substring(index3+1)).toString();
		    index3--;
		    sub = sub+1;
		    tT.setText(tTVal);
		}
	    }
	}
    }
}
