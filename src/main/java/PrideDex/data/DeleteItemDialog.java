package PrideDex.data;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* DeleteItemDialog.java.<br>
* This class creates a dialog for confirming the deletion of an item from the database.
*/
public class DeleteItemDialog extends Dialog implements ActionListener {

    BIMDataExec refD;
    Label thLabel;
    Button dcancel = new Button("Cancel"); Button ddi = new Button("Delete Item Now");
	Panel pan = new Panel();
	boolean cancelIt = false;
	/**
	 * Volatile, so a value written by setFinished is visible to other threads that call
	 * isFinished.
	 */
	volatile boolean finished = false;
	
    /**
     * This dialog is modeless. The choice is read afterwards through isFinished and getVerdict.
     * The frame must be a BIMDataExec.
     */
    public DeleteItemDialog (Frame f, String ttle, String labelT) {	    
	    super(f, ttle, false);	
	    refD = (BIMDataExec) f;
	    thLabel = new Label(labelT);
	    add("North", thLabel);
		
		ddi.addActionListener(this);
		dcancel.addActionListener(this);
		pan.add(ddi);
		pan.add(dcancel);		
		add("Center", pan);
		
	    // The width is d.width/2 + d.width/3 with integer division. For example, 1200 gives 600 +
	    // 400 = 1000.
	    setSize(refD.d.width/2 + refD.d.width/3, refD.d.height/3);
	    setLocation(refD.d.width/7, (refD.d.height/2));
    }
    	/**
		*  Actions to follow after the user has pressed any of the buttons on this dialog.
		*
		*@param  evt  The event that has occured
		*/
    public void actionPerformed(ActionEvent evt) {    	    	 
        // Get the action command
		String comtxt = evt.getActionCommand();
		
		// Respond according to the action command
		if (comtxt.equals("Cancel")) {	
		// Only Cancel sets this flag. "Delete Item Now" leaves it false, so getVerdict returning
		// false means the deletion should go ahead.
		this.cancelIt = true;	
		this.setFinished(true);			
		this.dispose(); 
		} else if (comtxt.equals("Delete Item Now")) {		
	    this.setFinished(true);
		this.dispose();			
		}
	}
    
    	/**
		*  Cleans up the variables used for this dialog.
		*
		*@param  c  The component to reset
		*/
	public void cleanUpD(Component c) {
        if (c instanceof Container) {
			Container cont = (Container) c;	
	        // The count is taken once and index 0 is removed each time, because removal shifts
	        // later children down.
	        for (int i = 0, n = cont.getComponentCount(); i < n; i++) {
	             Component comp = cont.getComponent(0);
	             cont.remove(comp);
	             cleanUpD(comp);				
             } 
             cont = null;
             return;
        }
		if (c instanceof Button) {
		    Button but = (Button) c;
		    but.removeActionListener(this);
		    but = null;
		} else if (c instanceof Label) {  
		    Label lab = (Label) c;
		    lab = null;
		} 	
	}
	
		/** Returns the verdict as to whether or not the deletion was cancelled
		 * 
		 * @return True if the user cancelled the deletion
		 */
	public boolean getVerdict() {
		return this.cancelIt;
	}
	
	public void initCUD(Container cont) {	
	    for (int i = 0, n = cont.getComponentCount(); i < n; i++) {
        	Component c = cont.getComponent(0);
 			cont.remove(c);
       		cleanUpD(c);
        }     
    }
    public void initRD(Container cont) {
    
        for (int i = 0, n = cont.getComponentCount(); i < n; i++)
		     resetD(cont.getComponent(i));
    	
		// Both flags are cleared so a reused dialog does not report the previous answer.
		finished = false;
		cancelIt = false;
    
    }
    /**
		* Confirm if this dialog has finished displaying and having some action performed on it.
		*/
	public boolean isFinished() {
		return finished;
	}
		
	/** Resets the Dialog to it's original state
	 * 
	 * @param c The component to reset
	 */
    public void resetD(Component c) {
    	// Only containers are walked here. No other component type holds state to reset.
    	if (c instanceof Container) {
    		Container cont = (Container) c;
    		for(int i = 0, n = cont.getComponentCount(); i < n; i++) {
    			Component comp = cont.getComponent(i);
    			resetD(comp);
    		}
			return;
		} 
    }
	
		/** 
		 * Set this dialog as to whether it is still being used or not.
		 * 
		 * @param finish Is this Dialog set as finished?
		 */
	public void setFinished(boolean finish){
		finished = finish;
	}
}
