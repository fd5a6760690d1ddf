/*
 * Runs a seven-step wizard in a modeless dialog that collects web page settings into the details
 * array. Each Input press stores the answer for the current step at detIndex and rejects a page
 * name containing a dot. It then relabels the prompt and swaps the centre widget between the text
 * area and the choice list for the next step, while Back undoes one step. Done or Cancel set the
 * finished flag and dispose the dialog, so a caller can poll isFinished, then read getVerdict and
 * getWebDetails. initRD resets the wizard for reuse, while initCUD strips components, listeners
 * and details.
 */
package PrideDex.data;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class FinishWebPageDialog extends Dialog
implements ItemListener, ActionListener {
	
    /**
     * Owning frame, cast from the constructor argument, so construction throws ClassCastException
     * for any other Frame type.
     */
    BIMDataExec refD;
    Label thLabel;
    Panel pan = new Panel();
    Panel chpan = new Panel();
    Button ddon = new Button("Done");
    Button dcancel = new Button("Cancel");
    Button dnex = new Button("Input");
    Button dbac = new Button("Back");
    Choice dChoices = new Choice();
    /**
     * Answers by step: 0 page name, 1 header text, 2 sort, 3 images, 4 background colour, 5
     * foreground colour, 6 table name; each starts as "Default".
     */
    String details[] = new String[7];
    boolean cancelIt = false;
    /**
     * Current step, kept within 0..6 by the Input and Back branches.
     */
    int detIndex = 0; 
    TextArea tarea = new TextArea();
    /**
     * Volatile so a thread polling isFinished outside the event thread sees the change made by
     * Done or Cancel.
     */
    volatile boolean finished = false;
	
	public FinishWebPageDialog(Frame frame, String title, String m1) {
		super(frame, title, false);
		
		refD = (BIMDataExec) frame;
		thLabel = new Label(m1);
		add("North", thLabel);
		for (int i=0 ;i<details.length; i++)
			details[i] = "Default";

		dChoices.add("Yes");
		dChoices.add("No");
		dChoices.addItemListener(this);
		ddon.addActionListener(this);
		dbac.addActionListener(this);
		dnex.addActionListener(this);
		dcancel.addActionListener(this);
		pan.add(dcancel);
		pan.add(dbac);
		pan.add(dnex);
		pan.add(ddon);
		add("Center", tarea);
		add("South", pan);
		// Width is half plus a third of refD.d.width, e.g. 600/2 + 600/3 = 500, and height a third
		// of refD.d.height.
		setSize(refD.d.width/2+refD.d.width/3, refD.d.height/3);
		setLocation(refD.d.width/7, refD.d.height/2);
	}

	public void actionPerformed(ActionEvent action){
		String cmd = action.getActionCommand();
		if(cmd.equals("Done")) {
			setFinished(true);
			dispose();
		}
		else if(cmd.equals("Cancel")) {
			cancelIt = true;
			setFinished(true);
			dispose();
		}
		else if(cmd.equals("Input")) {
			// Steps 2 to 5 read the choice list and reset it to its first item; steps 0, 1 and 6
			// read the text area.
			if(detIndex > 1 && detIndex != 6) {
				details[detIndex] = dChoices.getSelectedItem();
				dChoices.select(0);
			}
			else {
				details[detIndex] = tarea.getText();
			}
			if(detIndex == 0){
				if(details[0].indexOf('.') != -1) {
					tarea.setText("Invalid character \".\"(Do not include file extension)");
					// Returning here leaves detIndex at 0 so the name step repeats; the task
					// handed to later puts the rejected name back in the text area.
					BIMDataExec.later(this, 2000, () -> tarea.setText(details[0]));
					return;
				}
				// Each branch prepares the following step, so the label set while detIndex is 0 is
				// the prompt for step 1.
				thLabel.setText("Enter text that you want to display at the top of your web page here");
				tarea.setText("");
				tarea.requestFocus();
			}
			else if(detIndex == 1){
				thLabel.setText("Sort items alphanumerically?");
				this.remove(tarea);
				// From step 2 answers come from the choice list, so it replaces the text area and
				// the layout is redone.
				add("Center", dChoices);
				this.invalidate();
				this.validate();
			}
			else if(detIndex == 2){
				thLabel.setText("Display item images on web page?");
			}
			else if(detIndex == 3){
				thLabel.setText("Select the background color of the web page");
				int cpoint = dChoices.getItemCount();
				// Removing index 0 cpoint times empties the list, because the remaining items
				// shift down after each removal.
				for(int i=0;i<cpoint;i++)
					dChoices.remove(0);
				dChoices.add("Black");
				dChoices.add("White");
				dChoices.add("Red");
				dChoices.add("Blue");
				dChoices.add("Green");
				dChoices.add("Orange");
				dChoices.add("Yellow");
				dChoices.select(1);	
			}
			else if(detIndex == 4){
				thLabel.setText("Select the foreground color of the web page");
				dChoices.select(0);
			} 
			else if(detIndex == 5){
				thLabel.setText("Type in a name for your table");
				this.remove(dChoices);
				tarea.setText("");
				add(tarea);
				this.validate();
				tarea.requestFocus();
			}
			// Step 6 is the last, so further Input presses overwrite details[6] without advancing.
			if(detIndex < 6)
				detIndex++;
			this.repaint();
		}
		else if(cmd.equals("Back")) {
			// Each branch restores the prompt and widgets of step detIndex-1, mirroring the Input
			// branch that led to this step.
			if(detIndex == 1) {
				thLabel.setText("Type in a name for this web page.");
				tarea.requestFocus();
			}
			if(detIndex == 2) {
				thLabel.setText("Enter text that you want to display at the top of your web page here");
				this.remove(dChoices);
				add("Center", tarea);
				this.validate();
				tarea.requestFocus();	
			}
			if(detIndex == 3){
				thLabel.setText("Sort the items alphanumerically?");
			}
			if(detIndex == 4) {
				thLabel.setText("Display item images on web page?");
				int cpoint = dChoices.getItemCount();
				for(int i=0;i<cpoint;i++)
						dChoices.remove(0);
				dChoices.add("Yes");
				dChoices.add("No");
			}
			if(detIndex == 5) {
				thLabel.setText("Select the background color of the web page");
				dChoices.select(1);
			}
			if(detIndex == 6){
				thLabel.setText("Select the foreground color of the web page");
				this.remove(tarea);
				add(dChoices);
				this.invalidate();
				this.validate();
				dChoices.select(0);
			}
			if(detIndex > 0)
				detIndex--;
			this.repaint();
		}
	}	

	/**
	 * Recursively detaches every child, always taking index 0 since later children shift down, and
	 * unhooks this dialog's listeners from buttons and choices; setting c to null only clears the
	 * local variable.
	 */
	public void cleanUpD(Component c){
		if(c instanceof Container){
			Container cont = (Container) c;
			int cN = cont.getComponentCount();
			for(int i=0;i<cN;i++){
				c = cont.getComponent(0);
				cont.remove(c);
				cleanUpD(c);
			}
			c = null;
		}
		else if (c instanceof Button) {
			((Button)c).removeActionListener(this);
			c = null;
		} 
		else if (c instanceof Choice) {
			((Choice)c).removeItemListener(this);
			c = null;
		}	
		else if (c instanceof Label) {
			c = null;
		}	
	} 
	
	public boolean getVerdict(){
		return cancelIt;
	}

	public String [] getWebDetails(){
		return details;
	}

 	/**
 	 * After this, details is a zero-length array, so getWebDetails returns no entries.
 	 */
 	public void initCUD(Container cont){
		int chil = cont.getComponentCount();
		for(int i=0;i<chil;i++){
			Component c =  cont.getComponent(0);
			cont.remove(c);
			cleanUpD(c);
		}
		for(int i=0;i<details.length;i++)
			details[i] = null;
		details = new String [0];
	}

 	/**
 	 * Back to step 0 with every detail set to "Default", the text area centred, flags cleared and
 	 * the choice list refilled with Default, Yes and No.
 	 */
 	public void initRD(Container cont){
 		detIndex = 0;
		for(int i=0;i<7;i++)
			details[i] = "Default";
		thLabel.setText("Type in a name for this web page.");
		this.remove(dChoices);
		dChoices.removeAll();
		dChoices.add("Default");
		dChoices.add("Yes");
		dChoices.add("No");
		add("Center", tarea);
		tarea.setText("");
		finished = false;
		cancelIt = false;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Records a selection as soon as it changes, at the current step index; -1 means nothing is
	 * selected.
	 */
	public void itemStateChanged(ItemEvent e) {
		int j = dChoices.getSelectedIndex();
		if(j==-1)return;
		details[detIndex] = dChoices.getItem(j); 
	}

	public void setFinished(boolean m) {
		finished = m;
	}
	
}
