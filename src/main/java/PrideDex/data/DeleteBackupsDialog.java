/*
 * Builds a non-modal AWT dialog that lists stored backup items in six multi-select lists: tables,
 * templates, catalogs, users, connection logs and error logs. The items come from the owning
 * frame's rDB.getAllBackups, and each array is insertion-sorted with myActionHandler.compareTheTwo
 * before it is shown. "Delete Backups" passes the selected items to rDB.deleteBackups and empties
 * every list, while "Done" marks the dialog finished and disposes it. initRD clears selections and
 * reloads the lists so the same instance can be shown again, and initCUD/cleanUpD strip its
 * components and detach the button listeners. Each getAllBackups or deleteBackups call is followed
 * by a decrement of rDB.iBSR under rDB.syncBSR, on both the success and failure paths.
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
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* DeleteBackupsDialog.java.<br>
* This class creates a dialog for the user to state the backup items to delete from the database.
*/
public class DeleteBackupsDialog extends Dialog implements ActionListener {

    /**
     * The owning frame cast to BIMDataExec, so construction throws ClassCastException for any
     * other Frame; it supplies rDB, myRClient, myActionHandler and the dimensions d used for
     * sizing.
     */
    BIMDataExec refD;
    Label thLabel;
    Panel pan = new Panel();
	Panel chpan = new Panel();
	Button ddon = new Button("Done");
	Button dBUPS = new Button("Delete Backups");
	/**
	 * Each list shows four visible rows; all six are switched to multiple-selection mode in the
	 * constructor.
	 */
	List templateList = new List (4);
	List catList = new List (4);
	List tableList = new List (4);
	List userList = new List (4);
	List logList = new List (4);
	List logCList = new List (4);
	/**
	 * Volatile, so a thread reading isFinished sees the value written from the button handler.
	 */
	volatile boolean finished = false;
	
    public DeleteBackupsDialog (Frame f, String ttle, String labelT) {	    
	    // The last argument false makes the dialog non-modal, so showing it does not block;
	    // callers learn of completion through isFinished.
	    super(f, ttle, false);	
	    refD = (BIMDataExec) f;
	    thLabel = new Label(labelT);
	    add("North", thLabel);
	    
	     // Making the lists multi-selectable
        catList.setMultipleMode(true);		
        templateList.setMultipleMode(true);
        logList.setMultipleMode(true);	
        logCList.setMultipleMode(true);	    
        userList.setMultipleMode(true);		
        tableList.setMultipleMode(true);		
    
         // Adding listeners
        dBUPS.addActionListener(this);
		ddon.addActionListener(this);
	    
	    // Stays false if the fetch throws, in which case the lists are left empty but the layout
	    // below is still built.
	    boolean fetched = false;
	    Object[] adata = new Object[0];
	    try{
	        // The result is read as six String arrays in this order: tables, templates, catalogs,
	        // users, connection logs, error logs. iBSR is decremented in both the success and
	        // catch branches.
	        adata = refD.rDB.getAllBackups();
	        fetched = true;
	        synchronized(refD.rDB.syncBSR)
	        {refD.rDB.iBSR--;}
	    }catch(Exception e){
	        synchronized(refD.rDB.syncBSR)
	        {refD.rDB.iBSR--;}
	        // Shows the failure through the client status text; the true flag is passed only on
	        // error paths in this class.
	        refD.myRClient.setLText(new String("Error obtaining files"), true, new String("n"));
	    }
	    
	    if (fetched)
	    { 
	     // Adding items to the tables list
		  String[] data = (String[]) adata[0];
		  // Insertion sort in place on the returned array, keyed on each table entry from index 12
		  // onward, so every entry must be at least 12 characters long or substring throws. For
		  // example, with [p, q] where compareTheTwo(key of q, key of p) is false, q shifts left
		  // and the result is [q, p].
		  for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				String key = data[i].substring(12);
				int j = i;
				// The j > 0 test is checked first, so data[j-1] is never read past the front; an
				// entry moves left while compareTheTwo reports it should not follow the previous
				// entry.
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (key, data[j-1].substring(12)))) {
					data[j] = data[j-1];
					j = j -1;
				}
				data[j] = temp; 
		  } 
		    
		  for (int i= 0; i < data.length; i++)
			    tableList.add(data[i]);				    
	     
	     // Adding items to the templates list
	        data = (String[]) adata[1];
	        // The remaining lists use the same insertion sort, but compare whole strings rather
	        // than a suffix.
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }  	    
		    
		    for (int i= 0; i < data.length; i++)
			    templateList.add(data[i]);	
			    
		 // Adding items to the catalogs list
	        data = (String[]) adata[2];
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }   	    
		    
		    for (int i= 0; i < data.length; i++)
			    catList.add(data[i]);
			    
		 // Adding items to the users list
	        data = (String[]) adata[3];
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }   	    
		    
		    for (int i= 0; i < data.length; i++)
			    userList.add(data[i]);
			    
		 // Adding items to the connection log list
	        data = (String[]) adata[4];
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }   	    
		    
		    for (int i= 0; i < data.length; i++)
			    logCList.add(data[i]);
			    
		
			    
		 // Adding items to the log list
	        data = (String[]) adata[5];
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }   	    
		    
		    for (int i= 0; i < data.length; i++)
			    logList.add(data[i]);
			    				    
	    }
        
        pan.setLayout(new BorderLayout());	
		Panel mpan = new Panel();
        // A single row of six columns, one for each list, in the same order as the fetched arrays.
        mpan.setLayout(new GridLayout(1, 6));
        Panel tpan = new Panel();
        tpan.setLayout(new BorderLayout());
        tpan.add("North", new Label("Tables:")); tpan.add("Center", tableList);
        mpan.add(tpan);        
        Panel span = new Panel();
        span.setLayout(new BorderLayout());
        span.add("North", new Label("Templates:")); span.add("Center", templateList);
        mpan.add(span);
        Panel upan = new Panel();
        upan.setLayout(new BorderLayout());
        upan.add("North", new Label("Catalogs:")); upan.add("Center", catList);
        mpan.add(upan);
        Panel vpan = new Panel();		
        vpan.setLayout(new BorderLayout());
        vpan.add("North", new Label("Users:")); vpan.add("Center", userList);
        mpan.add(vpan); 
        Panel wpan = new Panel();		
        wpan.setLayout(new BorderLayout());
        wpan.add("North", new Label("Connection Logs:")); wpan.add("Center", logCList);
        mpan.add(wpan);
        Panel xpan = new Panel();		
        xpan.setLayout(new BorderLayout());
        xpan.add("North", new Label("Error Logs:")); xpan.add("Center", logList);
        mpan.add(xpan);
        
        // The scroll bars are always shown, so the six columns stay reachable when they are wider
        // or taller than the dialog.
        ScrollPane scroller = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);				
		pan.add("Center", scroller);
        pan.add("South", dBUPS);
		chpan.add(ddon);		
		add("South", chpan);
		add("Center", pan);	
		scroller.add(mpan);		
	    // Width is 7/8 and height 5/6 of d; with d at 1024 by 768 this gives 896 by 640, placed at
	    // (51, 76).
	    setSize(refD.d.width - refD.d.width/8, refD.d.height/2 + refD.d.height/3);
	    setLocation(refD.d.width/20, refD.d.height/10);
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
		if (comtxt.equals("Done")) {	
        // Setting finished before dispose lets a caller polling isFinished stop waiting.
        this.setFinished(true);		
		this.dispose(); 
		} else if (comtxt.equals("Delete Backups")) {											
		 // Status text shown during the deletion and cleared with an empty string once the handler
		 // ends.
		 refD.myRClient.setLText (new String("Deleting database information"), false, new String("n"));	
		// getSelectedItems returns an empty array for a list with no selection, so all six arrays
		// are always passed, possibly empty.
		String[] tableI = tableList.getSelectedItems();		
		String[] catalogI = catList.getSelectedItems();
		String[] tempI = templateList.getSelectedItems();
		String[] logI = logList.getSelectedItems();
		String[] logCI = logCList.getSelectedItems();
		String[] userI = userList.getSelectedItems();	
			
		 try{
		     // Argument order differs from the order the lists were read in: tables, templates,
		     // catalogs, users, error logs, connection logs.
		     refD.rDB.deleteBackups(tableI, tempI, catalogI, userI, logI, logCI);		    
		     synchronized(refD.rDB.syncBSR)
		     {refD.rDB.iBSR--;}                   
		    }catch(Exception e){           
		     synchronized(refD.rDB.syncBSR)
		     {refD.rDB.iBSR--;}
			 refD.myRClient.setLText(new String("Error. Unable to delete database files"), true, new Exception());			
		 } 
		     
		    // All lists are emptied whether or not the deletion succeeded, and they are not
		    // refilled here; only initRD reloads them.
		    tableList.removeAll();
		    templateList.removeAll();
		    catList.removeAll();
		    userList.removeAll();
		    logList.removeAll();
		    logCList.removeAll();
						
			for (int i = 0; i < tableI.length; i++) tableI[i] = null; for (int i = 0; i < tempI.length; i++) tempI[i] = null;
			for (int i = 0; i < catalogI.length; i++) catalogI[i] = null; for (int i = 0; i < userI.length; i++) userI[i] = null;
			for (int i = 0; i < logCI.length; i++) logCI[i] = null; for (int i = 0; i < logI.length; i++) logI[i] = null;
					
	    	refD.myRClient.setLText("", false, new String("n"));		
		}
	}
    
    	/**
		*  Cleans up the variables used for this dialog.
		*
		*@param  c  The component to reset
		*/
	public void cleanUpD(Component c) {
        // Containers are emptied child by child, depth first, before the method returns without
        // checking the other types.
        if (c instanceof Container) {
			Container cont = (Container) c;	
	        for (int i = 0, n = cont.getComponentCount(); i < n; i++) {
	             // Index 0 is taken every time because each removal shifts the remaining children
	             // down; n is fixed before the loop, so a container with three children has index
	             // 0 removed three times.
	             Component comp = cont.getComponent(0);
	             cont.remove(comp);
	             cleanUpD(comp);				
             } 
             cont = null;
             return;
        }
		// Buttons are detached from this listener; the List and Label branches only clear local
		// references.
		if (c instanceof Button) {
		    Button but = (Button) c;
		    but.removeActionListener(this);
		    but = null;
		}else if (c instanceof List) {
		    List lis = (List) c;
		    lis = null;
		} else if (c instanceof Label) {  
		    Label lab = (Label) c;
		    lab = null;
		} 	
	}
	/**
	 * Removes every direct child of cont and passes each one to cleanUpD, which recurses into
	 * nested containers.
	 */
	public void initCUD(Container cont) {	
	    for (int i = 0, n = cont.getComponentCount(); i < n; i++) {
        	Component c = cont.getComponent(0);
 			cont.remove(c);
       		cleanUpD(c);
        }     
    }
    /**
     * Prepares the dialog for reuse by clearing selections and scroll position, reloading all six
     * lists exactly as the constructor does, and finally clearing finished.
     */
    public void initRD(Container cont) {
    
        // getComponent(i) is safe here because resetD removes nothing.
        for (int i = 0, n = cont.getComponentCount(); i < n; i++)
		     resetD(cont.getComponent(i));
		     		     
	    catList.removeAll();
		templateList.removeAll();
		tableList.removeAll();
		userList.removeAll();
		logList.removeAll();
		logCList.removeAll();
		
		 boolean fetched = false;
		 Object[] adata = new Object[0];
		 try{
		     adata = refD.rDB.getAllBackups();
		     fetched = true;
		     synchronized(refD.rDB.syncBSR)
		     {refD.rDB.iBSR--;}
		 }catch(Exception e){
		     synchronized(refD.rDB.syncBSR)
		     {refD.rDB.iBSR--;}
			 refD.myRClient.setLText(new String("Error obtaining files"), true, new String("n"));			
		 } 
		    
		 if (fetched) {	    		 		
	     // Adding items to the tables list
		  String[] data = (String[]) adata[0];
		  for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				 // Same 12-character suffix key and length precondition as in the constructor.
				 String key = data[i].substring(12);
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (key, data[j-1].substring(12)))) {
					data[j] = data[j-1];
					j = j -1;
				}
				data[j] = temp; 
		  } 	    
		    
		  for (int i= 0; i < data.length; i++)
			    tableList.add(data[i]);				    
	     
	     // Adding items to the templates list
	        data = (String[]) adata[1];
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }  	    
		    
		    for (int i= 0; i < data.length; i++)
			    templateList.add(data[i]);	
			    
		 // Adding items to the catalogs list
	        data = (String[]) adata[2];
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }   	    
		    
		    for (int i= 0; i < data.length; i++)
			    catList.add(data[i]);
			    
		 // Adding items to the users list
	        data = (String[]) adata[3];
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }   	    
		    
		    for (int i= 0; i < data.length; i++)
			    userList.add(data[i]);
			    
		 // Adding items to the connection log list
	        data = (String[]) adata[4];
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }   	    
		    
		    for (int i= 0; i < data.length; i++)
			    logCList.add(data[i]);
			    
		 // Adding items to the log list
	        data = (String[]) adata[5];
	        for (int i = 1; i < data.length; i++) {
	 		    String temp = data[i];
				int j = i;
				while ((j > 0) && !(refD.myActionHandler.compareTheTwo (temp, data[j-1]))) {
					data[j] = data[j-1];
					j = j - 1;
				}
				data[j] = temp; 
		    }   	    
		    
		    for (int i= 0; i < data.length; i++)
			    logList.add(data[i]);
			    
		 }
	  	
		// Cleared last, so the dialog reads as unfinished only after the reload is complete.
		finished = false;
    
    }
    /**
		* Confirm if this dialog has finished displaying and having some action performed on it.
		*/
	public boolean isFinished() {
		// Returns the flag set by the Done button, or by setFinished, and cleared by initRD.
		return finished;
	}
		
	/** Resets the Dialog to it's original state
	 * 
	 * @param c The component to reset
	 */
    public void resetD(Component c) {
    	// Recurses through nested containers so that lists inside panels and the scroll pane are
    	// reached.
    	if (c instanceof Container) {
    		Container cont = (Container) c;
    		for(int i = 0, n = cont.getComponentCount(); i < n; i++) {
    			Component comp = cont.getComponent(i);
    			resetD(comp);
    		}
    		// The scroll pane is returned to its top-left corner after its children have been
    		// visited.
    		if (cont instanceof ScrollPane) {
    		    ((ScrollPane) cont).setScrollPosition(0,0);    		    
    		} 
			return;
		} else if (c instanceof List) {
            List lis = (List) c;
            // In AWT, getSelectedIndex returns -1 when no item or several items are selected, so
            // this branch deselects only a single selected item.
            int num = lis.getSelectedIndex();
            if (num != -1) lis.deselect(num);
        } 
    }
	
		/** 
		 * Set this dialog as to whether it is still being used or not.
		 * 
		 * @param finish Is this Dialog set as finished?
		 */
	public void setFinished(boolean finish){
		// Called with true by the Done handler; initRD resets the flag directly.
		finished = finish;
	}
}
