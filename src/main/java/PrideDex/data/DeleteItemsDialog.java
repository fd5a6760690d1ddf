/*
 * Shows a non-modal dialog, owned by a BIMDataExec frame, that deletes items from one chosen
 * database by page, by a start/finish range, or all at once. The database list is copied from
 * every tree in the frame's treesHash while holding syncTree, and each delete request goes to the
 * frame's action handler while holding syncTableI. Done marks the dialog finished and disposes it.
 * initRD refills and resets it for reuse, while cleanUpD and initCUD strip its components and
 * listeners.
 */
package PrideDex.data;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

public class DeleteItemsDialog extends Dialog implements ItemListener,ActionListener {
			/**
			 * Owning frame, cast in the constructor; it supplies the locks, the tree table, the
			 * action handler and the screen size d used for sizing.
			 */
			BIMDataExec refD;
			Label thLabel;
			Panel pan = new Panel();
			Panel chpan = new Panel();
			Button ddon = new Button("Done");
			Button dDelete = new Button("Delete Items Now");
			TextField djifTF = new TextField(20);
			/**
			 * The selected radio's label picks the delete mode in actionPerformed; Page starts
			 * selected.
			 */
			CheckboxGroup cbgdjif = new CheckboxGroup();
			Checkbox djifP = new Checkbox("Page",cbgdjif,true);
			Checkbox djifN = new Checkbox("From # to #",cbgdjif,false);
			Checkbox djifA = new Checkbox("All",cbgdjif,false);
			/**
			 * Range bounds, editable only while the range radio is chosen.
			 */
			TextField djifTFF = new TextField(10);
			TextField djifTFT = new TextField(10);
			List dbList = new List(4);
			/**
			 * Set by Done and cleared by initRD; volatile so a thread polling isFinished sees the
			 * change.
			 */
			volatile boolean finished=false;

			/**
			 * The frame passed in must be a BIMDataExec, or the cast below throws
			 * ClassCastException.
			 */
			public DeleteItemsDialog(Frame f,String title,String labelText) {
				super(f,title,false);
				refD=(BIMDataExec)f;
				thLabel = new Label(labelText);
				add("North",thLabel);


				// Six rows: heading label, database list, the three mode radios and the
				// start/finish row.
				pan.setLayout(new GridLayout(6,1));
				// syncTree is held while copying, the same lock initRD takes for its reload.
				synchronized(refD.syncTree){
					Enumeration ellist = refD.treesHash.keys();
					while(ellist.hasMoreElements()){
						// Names from all trees are appended in enumeration order with no
						// de-duplication.
						BIMDTree curDTree = (BIMDTree)refD.treesHash.get(String.valueOf(ellist.nextElement()));
						Vector dbvec = curDTree.getDbVec();
						int size = dbvec.size();

						for(int i=0;i<size;i++) {
							dbList.add(String.valueOf(dbvec.elementAt(i)));
						}
					}
					ellist=null;
				}

				djifP.addItemListener(this);
				djifN.addItemListener(this);
				djifA.addItemListener(this);
				
				pan.add(new Label("Database to delete from:"));
				pan.add(dbList);
				pan.add(djifP);
				pan.add(djifN);
				pan.add(djifA);
				Panel temp1 = new Panel();
				temp1.setLayout(new GridLayout(1,4));
				temp1.add(new Label("Start at:"));
				temp1.add(djifTFF);
				temp1.add(new Label("Finish at:"));
				temp1.add(djifTFT);
				// Read-only at first because Page is the initial mode; itemStateChanged unlocks
				// them.
				djifTFF.setEditable(false);
				djifTFT.setEditable(false);
				pan.add(temp1);				

				
				dDelete.addActionListener(this);
				ddon.addActionListener(this);
				chpan.add(dDelete);
				chpan.add(ddon);
				add("South",chpan);
				add("Center",pan);

				// Width and height are each half plus a third of d: for a width of 1200 that is
				// 600 + 400 = 1000, placed at 1200/7 = 171.
				setSize(refD.d.width/2+refD.d.width/3,refD.d.height/2+refD.d.height/3);
				setLocation((refD.d.width/7),(refD.d.height/7));
			}


			/**
			 * Buttons report their label as the action command, so these strings must match the
			 * button texts.
			 */
			public void actionPerformed(ActionEvent event) {
				String arg = event.getActionCommand();

				if(arg.equals("Done")){
					setFinished(true);
					dispose();
				}

				else if(arg.equals("Delete Items Now")){

					int index = dbList.getSelectedIndex();
					// Nothing is deleted until a database row is selected.
					if(index == -1) return;

					// The mode string passed on is taken from the radio label, so the labels and
					// these comparisons must stay identical.
					Checkbox temp = cbgdjif.getSelectedCheckbox();
					if(temp.getLabel().equals("Page")){
						synchronized(refD.syncTableI){
							refD.myActionHandler.deleteItems(String.valueOf(dbList.getItem(index)),"Page");
						}
					}
					else if(temp.getLabel().equals("All")){
						synchronized(refD.syncTableI){
							refD.myActionHandler.deleteItems(String.valueOf(dbList.getItem(index)),"All");
						}
					}
					else if(temp.getLabel().equals("From # to #")){
						// Each bound must be non-empty and either start with '*' or be all digits;
						// when it starts with '*' the rest is not checked, so "*5" passes. On
						// failure the hint replaces the input and the method returns; the hint
						// starts with a letter, so clicking again without editing fails again.
						String first = djifTFF.getText();
						int length;
						if(first.length() == 0){
							djifTFF.setText("Digits only or \"*\"(*=0)");
							return;
						}
						if(first.charAt(0) != '*'){
							length = first.length();
							for(int i=0;i<length;i++){
								if(!Character.isDigit(first.charAt(i))){
									djifTFF.setText("Digits only or \"*\"(*=0)");
									return;
								}
							}

						}
						String finish = djifTFT.getText();
						if(finish.length() == 0){
							djifTFT.setText("Digits only or \"*\"(*=Last Item)");
							return;
						}
						if(finish.charAt(0) != '*'){
							length = finish.length();
							for(int i=0;i<length;i++){
								if(!Character.isDigit(finish.charAt(i))){
									djifTFT.setText("Digits only or \"*\"(*=Last Item)");
									return;
								}
							}

						}

						synchronized(refD.syncTableI){
							// The bounds are joined with backquotes: start 3 and finish * are sent
							// as "3`*`".
							refD.myActionHandler.deleteItems(String.valueOf(dbList.getItem(index)),first+"`"+finish+"`");
						}
					}
				}
			}

			/**
			 * Recursively detaches c's subtree, removing each child before cleaning it. Index 0 is
			 * taken each time because every removal shifts the rest down, so the count read before
			 * the loop covers all children. Buttons lose their action listener, checkboxes and
			 * lists their item listener, and text fields and labels need nothing more.
			 */
			public void cleanUpD(Component c){
				if(c instanceof Container){
					Container cont=(Container)c;
					int number = cont.getComponentCount();

					for(int i=0;i<number;i++){
						Component t = cont.getComponent(0);
						cont.remove(t);
						cleanUpD(t);
						t=null;
					}
					cont=null;
				}
				else if(c instanceof Button){
					Button temp=(Button)c;
					temp.removeActionListener(this);
					temp=null;
				}
				else if(c instanceof Checkbox){
					Checkbox temp=(Checkbox)c;
					temp.removeItemListener(this);
					temp=null;
				}
				else if(c instanceof List){
					List temp=(List)c;
					temp.removeItemListener(this);
					temp=null;
				}
				else if(c instanceof TextField){
					TextField temp=(TextField)c;
					temp=null;
				}
				else if(c instanceof Label){
					Label temp=(Label)c;
					temp=null;
				}
				c=null;
			}	

			/**
			 * Removes every direct child of cont and runs cleanUpD on it, leaving cont itself in
			 * place.
			 */
			public void initCUD(Container cont){
				int number = cont.getComponentCount();

				for(int i=0;i<number;i++){
					Component t = cont.getComponent(0);
					cont.remove(t);
					cleanUpD(t);
					t=null;
				}
			}


			/**
			 * Clears text fields and list selections under cont, reloads the database names and
			 * clears finished. The selected mode and the fields' editability stay as they were.
			 */
			public void initRD(Container cont){
				int number = cont.getComponentCount();

				for(int i=0;i<number;i++){
					resetD(cont.getComponent(i));
				}
				// Emptied first so the reload does not append to the old names.
				dbList.removeAll();
				synchronized(refD.syncTree){
					Enumeration ellist = refD.treesHash.keys();
					while(ellist.hasMoreElements()){
						BIMDTree curDTree = (BIMDTree)refD.treesHash.get(String.valueOf(ellist.nextElement()));
						Vector dbvec = curDTree.getDbVec();
						int size = dbvec.size();
						for(int i=0;i<size;i++) {
							dbList.add(String.valueOf(dbvec.elementAt(i)));
						}
					}
					ellist=null;
				}
				finished=false;
			}

			public boolean isFinished(){
				return finished;
			}

			/**
			 * Only the range mode makes the bounds editable; their text is kept when switching
			 * away.
			 */
			public void itemStateChanged(ItemEvent ie){
				if(ie.getSource() == djifP){
					djifTFF.setEditable(false);
					djifTFT.setEditable(false);
				}
				else if(ie.getSource() == djifN){
					djifTFF.setEditable(true);
					djifTFT.setEditable(true);
				}
				else if(ie.getSource() == djifA){
					djifTFF.setEditable(false);
					djifTFT.setEditable(false);
				}
				repaint();
			}


			/**
			 * Walks c recursively, blanking each TextField and deselecting the one selected row of
			 * each List, which is enough because the list uses single selection.
			 */
			public void resetD(Component c){
				if(c instanceof Container){
					Container cont=(Container)c;
					int number=cont.getComponentCount();
					for(int i=0;i<number;i++){
						resetD(cont.getComponent(i));
					}
					cont=null;
				}
				else if(c instanceof List){
					List temp=(List)c;
					int index=temp.getSelectedIndex();
					if(index != -1) temp.deselect(index);
					temp=null;
				}
				else if(c instanceof TextField){
					TextField temp=(TextField)c;
					temp.setText("");
					temp=null;
				}
				c=null;
			}

			public void setFinished(boolean tf){
				finished=tf;
			}
}
