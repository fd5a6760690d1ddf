/*
 * Collects a search phrase and a scope (descending, open or all databases) in a modeless dialog,
 * optionally with per-column restrictions, and passes them with the held thread to
 * refD.myActionHandler.findSearchPaths. Ticking the restriction checkbox builds one button per
 * column, each with a matching "``" entry in tColsF. Clicking a column button opens the editor
 * panel, Add Restriction fills exprL, and Done Adding Restrictions folds exprL into that column's
 * tColsF entry. Done or Cancel sets the finished flag for a thread polling isFinished, and
 * getVerdict reports whether the user cancelled. initRD readies the dialog for reuse and initCUD
 * tears it down.
 */
package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class SearchDatabasesDialog extends Dialog implements ItemListener,
ActionListener{

	/**
	 * Owning frame, cast from the constructor's Frame; its d size, action handler, open tables and
	 * message client are used throughout.
	 */
	BIMDataExec refD;
	Label thLabel;
	Panel pan=new Panel();
	Panel chpan=new Panel();
	Button ddon=new Button("Done");
	Button dcancel=new Button("Cancel");								
	CheckboxGroup cbg2=new CheckboxGroup();
	Checkbox allD=new Checkbox("All Descending Databases",cbg2,true);
	Checkbox allO=new Checkbox("All Open Databases",cbg2,false);
	Checkbox allA=new Checkbox("All Databases",cbg2,false);
	TextField searchTF=new TextField(25);
	Checkbox allowR=new Checkbox("Search Restrictions",false);
	/**
	 * Holds column label Strings until restrictions are turned on, then each is replaced in place
	 * by its Button; index i here matches index i of tColsF.
	 */
	Vector tCols=new Vector();
	//one entry per column of tCols, in the form
	//"containsRestriction`notContainsRestriction"
	//where each restriction is "(expr)...(expr)"; "``" means none
	
	Vector tColsF=new Vector();
	Panel npan=new Panel(),
	n2pan=new Panel();
	TextField sexpr=new TextField(20),sexpr2=new TextField(20);
	Label lExpr=new Label("AND");
	Button clExpr=new Button("Add Restriction"),
	clRestr=new Button("Done Adding Restrictions"),
	clearExpr=new Button("Remove Restriction"); //removes selected restriction from list
	CheckboxGroup enCG=new CheckboxGroup();
	Checkbox enCon=new Checkbox("Restrict to items containing",enCG,true),
	enNCon=new Checkbox("Restrict to items not containing",enCG,false);
	CheckboxGroup toExprG=new CheckboxGroup();
	Checkbox toExpr=new Checkbox("AND",toExprG,true),
	toExpr2=new Checkbox("OR",toExprG,false);
	Panel sexprP=new Panel();
	Panel npanC=new Panel();//put npan and new Panel Together
	List exprL=new List(2);
	/**
	 * Text after the first ':' of the constructor's label; only the exact value "yes" lets
	 * itemStateChanged take column names from the currently open table.
	 */
	String allExpr="";
	boolean cancelIt=false;
	/**
	 * Volatile so a thread polling isFinished sees the write made on the AWT event thread.
	 */
	volatile boolean finished=false;
	Thread exeThread;
	/**
	 * Characters rejected by charsAllowed; they are the separators used to build restriction
	 * strings (parentheses around each item, & and | inside it, ` between the contains and
	 * not-contains parts), so user text never contains them.
	 */
	char[] notAllowd={'(',')','|','&','`'};


	public SearchDatabasesDialog(Frame cfrm,String inStr,String thrLabIn,
	Thread thrIn){
		super(cfrm,inStr,false);
		refD=(BIMDataExec) cfrm;
		exeThread=thrIn;
		thLabel=new Label(thrLabIn);
		add("North",thLabel);
		pan.setLayout(new GridLayout(6,1));
		ddon.addActionListener(this);
		dcancel.addActionListener(this);
		allowR.addItemListener(this);
		clExpr.addActionListener(this);
		clRestr.addActionListener(this);
		clearExpr.addActionListener(this);
		toExpr.addItemListener(this);
		toExpr2.addItemListener(this);
		
		// For "Search:yes" the label shows "Search:" and allExpr is "yes"; with no ':' indexOf
		// gives -1, so allExpr is the whole string and the label is empty.
		allExpr=thrLabIn.substring(thrLabIn.indexOf(':')+1);
		thLabel.setText(thrLabIn.substring(0,thrLabIn.indexOf(':')+1));
		pan.add(searchTF);
		pan.add(allD);
		pan.add(allO);
		pan.add(allA);
		pan.add(allowR);
		chpan.add(dcancel);
		chpan.add(ddon);
		add("Center",pan);
		add("South",chpan);
		// Width is 5/6 of refD.d and height 1/2: for 1200x900 that is 1000x450 at (171,225), using
		// integer division.
		setSize((refD.d.width/2)+(refD.d.width/3),refD.d.height/2);
		setLocation(refD.d.width/7,refD.d.height/4);
	}

	public void actionPerformed(ActionEvent aeve){
		String corrExpr=aeve.getActionCommand();
		Label column,restrict;
		int i=0;
		for(i=0;i<tCols.size();i++){
			if(npanC.getComponent(1)==null){
				return;
			}//did a column header button get clicked
			
			// A column button opens the editor for that column; the restriction-type radios are
			// disabled so the chosen side stays fixed until Done Adding Restrictions re-enables
			// them.
			if(aeve.getSource()==(Button) tCols.elementAt(i)){
					//column header clicked: edit that column's restriction
					enCon.setEnabled(false);
					enNCon.setEnabled(false);
					column=(Label) n2pan.getComponent(1);
					restrict=(Label) n2pan.getComponent(2);
					// The index before the backtick is what Done Adding Restrictions parses to
					// find the tColsF slot, e.g. the third column "Price" becomes "2`Price".
					column.setText(String.valueOf(i)+"`"
						+((Button) tCols.elementAt(i)).getLabel());
					if(enCon.getState()){
						// Must match the literal that Done Adding Restrictions compares.
						restrict.setText("  contains:");
					}
					else{
						restrict.setText("  does not contain:");
					}
					// Removing first means a repeat click still leaves n2pan in South exactly
					// once.
					npanC.remove(n2pan);
					npanC.add("South",n2pan);
					Dimension d1;
					d1=getSize();
					sexpr.setText("");
					sexpr2.setText("");
					// exprL is emptied, so editing a column starts from an empty list and Done
					// Adding Restrictions replaces that side of the entry rather than extending
					// it.
					pan.remove(exprL);
					exprL.removeAll();
					pan.add(exprL,0);
					setSize(d1.width,d1.height);
					repaint();
					show();
					return;
			}
		}//end for each column button action
	
		if(corrExpr.equals("Done")){
			String searchEq=searchTF.getText();
			if(allowR.getState()){
					int ssize=tColsF.size();
					// Finds the first entry differing from "``"; on a hit i is decremented before
					// break so it can never equal ssize (ssize 3, hit at 2 leaves i at 1).
					for(i=0;i<ssize;i++){
						if(!String.valueOf(tColsF.elementAt(i)).equals("``")){
							//column has expression
							i--;
							break;
						}
					}
					// No restricted column (including zero columns) shows a notice, and
					// BIMDataExec.later is given 4000 and a callback that puts the typed phrase
					// back; with restrictions on, an empty phrase is not rejected.
					if(i==ssize){
						searchTF.setText("No restrictions were found");		
						BIMDataExec.later(this, 4000,() -> searchTF.setText(searchEq));
						return;
					}				


			}else if(searchEq.length()==0){
				// Without restrictions an empty phrase is refused: Done is disabled and a prompt
				// shown, and the callback given 3000 clears the prompt and re-enables Done.
				ddon.setEnabled(false);
				searchTF.setText("Enter Search Phrase Here");
				repaint();
				BIMDataExec.later(this, 3000,() -> {
					searchTF.setText("");
					ddon.setEnabled(true);
					repaint();
				});
				return;
			}
			
			refD.searchItem.setText(searchEq);	

			// The scope radios are disabled while restrictions are on, but their state still picks
			// the scope string; tColsF is passed even when restrictions are off.
			if(allD.getState()){
				refD.myActionHandler.findSearchPaths(new String("Descendants"),tColsF,
				    exeThread);	
				
			}
			else if(allO.getState()){
				refD.myActionHandler.findSearchPaths(new String("Open"),tColsF,
					exeThread);
			}
			else if(allA.getState()){    
				refD.myActionHandler.findSearchPaths(new String("All"),tColsF,
					exeThread);
			}
			
			setFinished(true);
			dispose();
		}
		else if(corrExpr.equals("Cancel")){
			// getVerdict returns this, so true means the dialog was cancelled.
			cancelIt=true;
			setFinished(true);
			dispose();
		}
		else if(corrExpr.equals("Add Restriction")){
				// The first field alone is stored as-is; a non-empty second field is joined with &
				// for AND or | for OR, e.g. "red&blue". Either field holding a restricted
				// character aborts with a message and adds nothing.
				String tempS="";
				if(toExpr.getState()){
				//AND to current  restriction is selected
						tempS=sexpr.getText();
						if(!charsAllowed(tempS)){
							StringBuffer errStr=
							new StringBuffer();
							// Builds the quoted, comma-separated list, giving "Restricted
							// characters used(Restricted: "(", ")", "|", "&", "`")".
							if(notAllowd.length>0){
								errStr.append("\"");
								errStr.append(notAllowd[0]);
								errStr.append("\"");
							}
							for(int k=1;k<notAllowd.length;k++){
								errStr.append(", ");
								errStr.append("\"");
								errStr.append(notAllowd[k]);
								errStr.append("\"");
							}
							refD.myRClient.setLText(new String(
							    new StringBuffer("Restricted characters used")
							    .append("(Restricted: ").append(errStr.toString())
							    .append(")").toString())
							    ,true,"");
							return;
						}
						String tempS2=sexpr2.getText();
						if(tempS2.length()>0){	
							if(!charsAllowed(tempS2)){
							StringBuffer errStr=new StringBuffer();
							if(notAllowd.length>0){
								errStr.append("\"");
								errStr.append(notAllowd[0]);
								errStr.append("\"");
							}
							for(int k=1;k<notAllowd.length;k++){
								errStr.append(", ");
								errStr.append("\"");
								errStr.append(notAllowd[k]);
								errStr.append("\"");
							}
							refD.myRClient.setLText(new String(
							new StringBuffer("Restricted characters used")
							.append("(Restricted: ").append(errStr.toString())
							.append(")").toString())
							,true,"");
							return;
							}
						
							//&: logical and. |: logical or.
							exprL.add(tempS+"&"+tempS2);					
						}
						else{
							exprL.add(tempS);
						}
				}
				else if(toExpr2.getState()){
				//OR to current restriction is selected
						tempS=sexpr.getText();
						if(!charsAllowed(tempS)){
							StringBuffer errStr=new StringBuffer();
							if(notAllowd.length>0){
								errStr.append("\"");
								errStr.append(notAllowd[0]);
								errStr.append("\"");
							}
							for(int k=1;k<notAllowd.length;k++){
								errStr.append(", ");
								errStr.append("\"");
								errStr.append(notAllowd[k]);
								errStr.append("\"");
							}
							
							refD.myRClient.setLText(new String(
							new StringBuffer("Restricted characters used")
							.append("(Restricted: ").append(errStr.toString())
							.append(")").toString())
							,true,"");
							return;
						}
						String tempS2=sexpr2.getText();
					
						if(tempS2.length()>0){	
							if(!charsAllowed(tempS2)){
							StringBuffer errStr=
							new StringBuffer();
							if(notAllowd.length>0){
								errStr.append("\"");
								errStr.append(notAllowd[0]);
								errStr.append("\"");
							}
							for(int k=1;k<notAllowd.length;k++){
								errStr.append(", ");
								errStr.append("\"");
								errStr.append(notAllowd[k]);
								errStr.append("\"");
							}
							refD.myRClient.setLText(new String(
							new StringBuffer("Restricted characters used")
							.append("(Restricted: ").append(errStr.toString())
							.append(")").toString())
							,true,"");
							return;
							}
							
							exprL.add(tempS+"|"+tempS2);					
						}
						else{
							exprL.add(tempS);
						}
				}
				// Reached only after a successful add; the early returns keep the text so it can
				// be corrected.
				sexpr.setText("");
				sexpr2.setText("");
		}
		else if(corrExpr.equals("Done Adding Restrictions")){
			column=(Label) n2pan.getComponent(1);
			restrict=(Label) n2pan.getComponent(2);
			StringTokenizer sT=new StringTokenizer(
				column.getText(),"`",false);
			// The column label set on column click is "index`name", so the first token is the
			// tColsF slot.
			int restInt=Integer.parseInt(sT.nextToken());
			String exprF="";
			// Each list item is wrapped in parentheses, e.g. items "a&b" and "c" give "(a&b)(c)".
			for(i=0;i<exprL.getItemCount();i++){
				exprF=exprF+"("+exprL.getItem(i)+")";
			}
			String entry=(String) tColsF.elementAt(restInt);
			String newEntry="";
			// Relies on the exact text set on column click. From "``", contains with "(a&b)(c)"
			// gives "(a&b)(c)``", and not-contains with "(x)" then gives "(a&b)(c)`(x)`", so
			// stored entries carry a trailing backtick.
			if(restrict.getText().equals("  contains:")){
				newEntry=exprF+entry.substring(entry.indexOf('`'));
			}
			else{
				newEntry=entry.substring(0,entry.indexOf('`')+1)
					+exprF+"`";
			}
			tColsF.setElementAt(newEntry,restInt);
			npanC.remove(n2pan);
			pan.remove(exprL);
			exprL.removeAll();
			enCon.setEnabled(true);
			enNCon.setEnabled(true);
			repaint();
		}
		else if(corrExpr.equals("Remove Restriction")){
			// getSelectedIndex returns -1 when nothing is selected.
			i=exprL.getSelectedIndex();
			if(i==-1){
				//no item selected
				return;
			}
			exprL.remove(i);
			repaint();
		}
		
	}
	
	/**
	 * Returns false at the first character found in notAllowd; an empty string returns true.
	 */
	public boolean charsAllowed(String log){
		//true if no restricted character is used
		int len=log.length();
		for(int i=0;i<len;i++){
			char curChar=log.charAt(i);
			for(int e=0;e<notAllowd.length;e++){
				if(curChar==notAllowd[e]){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Always takes child 0 because each removal shifts the rest down, with compCount read once
	 * beforehand; buttons, checkboxes and lists lose this dialog as listener.
	 */
	public void cleanUpD(Component comp){
		if(comp instanceof Container){
			Container cont=(Container) comp;
			int compCount=cont.getComponentCount();
			for(int i=0;i<compCount;i++){
				Component tempC=cont.getComponent(0);
				cont.remove(tempC);
				cleanUpD(tempC);
			}
		}
		else if(comp instanceof Button){
			Button resButton=(Button) comp;
			resButton.removeActionListener(this);
			resButton=null;
		}
		else if(comp instanceof Checkbox){
			Checkbox resCheck=(Checkbox) comp;
			resCheck.removeItemListener(this);
			resCheck=null;
		}
		else if(comp instanceof List){
			List tList=(List) comp;
			tList.removeItemListener(this);
			tList=null;
		}
		else if(comp instanceof TextField){
			TextField tField=(TextField) comp;
			tField=null;
		}
		else if(comp instanceof Label){
			Label tLabel=(Label) comp;
			tLabel=null;
		}
	}
	
	public boolean getVerdict(){
		return cancelIt;
	}
	
	/**
	 * Final teardown: besides emptying the container, it nulls tCols, tColsF and allExpr, which
	 * itemStateChanged and actionPerformed dereference, so the instance is not reusable
	 * afterwards.
	 */
	public void initCUD(Container cont){
			int compCount=cont.getComponentCount();
			for(int i=0;i<compCount;i++){
				Component tempC=cont.getComponent(0);
				cont.remove(tempC);
				cleanUpD(tempC);
			}
			int ssize=tCols.size();
			for(int a=0;a<ssize;a++){
				tCols.remove(0);
			}
			tCols=null;
			ssize=tColsF.size();
			for(int a=0;a<ssize;a++){
				tColsF.remove(0);
			}
			tColsF=null;
			allExpr=null;
	
	}
	
	/**
	 * resetD clears text fields and list selections but leaves checkboxes, so the chosen scope
	 * survives a reset.
	 */
	public void initRD(Container cont){
		int cCount=cont.getComponentCount();
		for(int c=0;c<cCount;c++){
			resetD(cont.getComponent(c));
		}
	
		// AWT setState fires no ItemEvent, so the DESELECTED event is dispatched by hand to run
		// the restrictions-off branch of itemStateChanged.
		if(allowR.getState()){
			allowR.setState(false);
			allowR.dispatchEvent(new ItemEvent(allowR,
			ItemEvent.ITEM_STATE_CHANGED,allowR,ItemEvent.DESELECTED));
		}	
		finished=false;
		cancelIt=false;
	}
	
	public boolean isFinished(){
		return finished;
	}
	
	public void itemStateChanged(ItemEvent ieve){
		if(ieve.getSource()==allowR){
			if(allowR.getState()){
				Container typePanel;
				allD.setEnabled(false);
				allO.setEnabled(false);
				allA.setEnabled(false);
				BIMDTable tempDT;
				// Column names come from the open table at the current path only when allExpr is
				// "yes" and the descending scope is selected, read while holding refD.syncTableI;
				// otherwise, or for an empty path or unopened table, the single column "Name:" is
				// used.
				if(allExpr.equals("yes")& allD.getState()){
					synchronized(refD.syncTableI){
					String cPath=refD.myActionHandler.getCurrPath(exeThread);
					cPath=(cPath.length()==0)?null:cPath;
					if(cPath!=null){
						tempDT=(BIMDTable) refD.openTables.get(cPath);
						if(tempDT!=null){
							// The label Vector is cloned so replacing elements with Buttons below
							// leaves the template's own Vector unchanged.
							tCols=(Vector) (tempDT.getdatTemplate().getLabels().clone());
						}else{
							tCols.addElement(new String("Name:"));
						}
					}else{
						tCols.addElement(new String("Name:"));
					}
				}
				}
				else{
					tCols.addElement(new String("Name:"));
				}	    
				int size=tCols.size();
				npanC.setLayout(new BorderLayout());
				sexprP.setLayout(new GridLayout(1,2));
				typePanel=new Panel();
				npan.setLayout(new GridLayout(1,size));
				for(int i=0;i<size;i++){
					// Every column starts with "``", no restriction on either side, which is what
					// Done checks for.
					tColsF.addElement("``");
					tCols.setElementAt(new Button(
					(String) tCols.elementAt(i)),i);
					((Button) tCols.elementAt(i)).addActionListener(this);
					npan.add((Button) tCols.elementAt(i));			    
				}//restriction panel
		
				// The order of adds matters: n2pan components 1 and 2 are the blank labels that
				// actionPerformed later uses for the column and restriction-type text.
				n2pan.setLayout(new GridLayout(4,3));
		
				n2pan.add(new Label("Column Name:"));n2pan.add(new Label(""));
				n2pan.add(new Label(""));
				typePanel.add(new Label("Restriction type:"));
				typePanel.add(enCon);typePanel.add(enNCon);
				n2pan.add(new Label("Type of expression:"));
				n2pan.add(toExpr);n2pan.add(toExpr2);
				sexprP.add(new Label("Restriction:"));sexprP.add(sexpr);
				n2pan.add(sexprP);n2pan.add(lExpr);
				n2pan.add(sexpr2);
				n2pan.add(clRestr);n2pan.add(clExpr);
				n2pan.add(clearExpr);
		
		
				npanC.add("North",npan);		
				npanC.add("Center",typePanel);
				enCon.setEnabled(true);
				enNCon.setEnabled(true);
		
		
		
				remove(thLabel);
				add("North",npanC);	
				// Height grows to 5/6 of refD.d, e.g. 900 gives 750 with the top at 90.
				setSize((refD.d.width/2)+(refD.d.width/3)
				,(refD.d.height/2)+(refD.d.height/3));
				setLocation(refD.d.width/7,refD.d.height/10);
			}
			else{//restrictions turned off
				allD.setEnabled(true);
				allO.setEnabled(true);
				allA.setEnabled(true);
				// Turning restrictions off discards all columns and collected restrictions.
				tCols.removeAllElements();
				tColsF.removeAllElements();
				remove(npanC);
				npanC.removeAll();
				add("North",thLabel);
				npan.removeAll();
				n2pan.removeAll();
				sexprP.removeAll();
				pan.remove(exprL);
				exprL.removeAll();
				setSize((refD.d.width/2)+(refD.d.width/3)
				,refD.d.height/2);
				setLocation(refD.d.width/7,refD.d.height/4);	    

			}
			invalidate();
			validate();
			repaint();
		}
		else if(ieve.getSource()==toExpr){
			lExpr.setText("AND");	    
		}
		else if(ieve.getSource()==toExpr2){
			lExpr.setText("OR");	    
		}
	}
	
	/**
	 * Checkboxes are not touched; only text is cleared and list selections dropped.
	 */
	public void resetD(Component comp){
		int curComp=-1;
		if(comp instanceof Container){
			Container cont=(Container) comp;
			int compCount=cont.getComponentCount();
			for(int i=0;i<compCount;i++){
				resetD(cont.getComponent(i));
			}
		}
		else if(comp instanceof List){
			List tList=(List) comp;
			curComp=tList.getSelectedIndex();
			if(curComp!=-1){
				tList.deselect(curComp);
			}
		}
		else if(comp instanceof TextField){
			TextField tField=(TextField) comp;
			tField.setText("");
		}
	}
	
	public void setAllExpr(String inBl){
		allExpr=inBl;
		}
	/**
	 * This thread is the one passed to getCurrPath and findSearchPaths.
	 */
	public void setExeThread(Thread thr){
			exeThread=thr;
		}
	public void setFinished(boolean newVal){
			finished=newVal;
		}


}
