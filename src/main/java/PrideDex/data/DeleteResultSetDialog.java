/*
 * Shows a non-modal dialog that lists the result-set names stored for the current path and deletes
 * the selected one. The path comes from the frame's action handler for exeThread and keys rsHash,
 * whose value is a Hashtable whose keys are the listed names. The list is read while holding
 * syncTableI, both in the constructor and in initRD. Done marks the dialog finished and disposes
 * it.
 */
package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

public class DeleteResultSetDialog extends Dialog implements ActionListener {
	BIMDataExec refD;
	Label thLabel;
	Panel pan = new Panel();
	Panel chpan = new Panel();
	Button ddon = new Button("Done");
	Button dRSB = new Button("Delete Result Set");

	List resSetList = new List(4);
	volatile boolean finished=false;
	/**
	 * Thread whose current path picks the result sets shown; setExeThread replaces it, and the
	 * next initRD uses the new one.
	 */
	Thread exeThread;

	public DeleteResultSetDialog(Frame f,String title,String labelText,Thread tempThread) {
		super(f,title,false);
		refD=(BIMDataExec)f;
		exeThread=tempThread;
		thLabel = new Label(labelText);
		add("North",thLabel);

		ddon.addActionListener(this);
		dRSB.addActionListener(this);

		synchronized(refD.syncTableI){
			String currPath = refD.myActionHandler.getCurrPath(exeThread);
			Hashtable resSetHash = (Hashtable)refD.rsHash.get(currPath);
			// A path with no entry in rsHash leaves the list empty.
			if(resSetHash != null){
				Enumeration ellist = resSetHash.keys();
				while(ellist.hasMoreElements()){
					resSetList.add(String.valueOf(ellist.nextElement()));
				}
				ellist=null;
				resSetHash=null;
				currPath=null;
			}
		}

		pan.setLayout(new BorderLayout());

		pan.add("Center",resSetList);
		pan.add("South",dRSB);
		add("Center",pan);
		add("South",ddon);
		
		// Width is half plus a third of d's width, height a third of d's height, placed halfway
		// down.
		setSize(refD.d.width/2+refD.d.width/3,refD.d.height/3);
		setLocation((refD.d.width/7),(refD.d.height/2));
	}

	public void actionPerformed(ActionEvent event) {
		String arg = event.getActionCommand();

		if(arg.equals("Done")){
			setFinished(true);
			dispose();
		}
		else if(arg.equals("Delete Result Set")){
			int index = resSetList.getSelectedIndex();
			// Nothing happens unless a result set is selected.
			if(index == -1) return;
			
			// The row is removed only after deleteResultSet returns, so an exception from it
			// leaves the name listed.
			refD.myActionHandler.deleteResultSet(resSetList.getItem(index));
			resSetList.remove(index);
		}
	}


	/**
	 * Recursively detaches children, always taking index 0 because each removal shifts the rest
	 * down; buttons are the only components here whose listener is removed.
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
		else if(c instanceof List){
			List temp=(List)c;
			temp=null;
		}
		else if(c instanceof Label){
			Label temp=(Label)c;
			temp=null;
		}
		c=null;
	}	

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
	 * Clears list selections, rebuilds the names for exeThread's current path and clears finished,
	 * so the dialog can be shown again.
	 */
	public void initRD(Container cont){
		int number = cont.getComponentCount();

		for(int i=0;i<number;i++){
			resetD(cont.getComponent(i));
		}
		resSetList.removeAll();

		synchronized(refD.syncTableI){
			String currPath = refD.myActionHandler.getCurrPath(exeThread);
			Hashtable resSetHash = (Hashtable)refD.rsHash.get(currPath);

			if(resSetHash != null){
				Enumeration ellist = resSetHash.keys();
				while(ellist.hasMoreElements()){
					resSetList.add(String.valueOf(ellist.nextElement()));
				}
				ellist=null;
				resSetHash=null;
				currPath=null;
			}
		}
		finished=false;
	}

	public boolean isFinished(){
		return finished;
	}

	/**
	 * Deselects the selected row of each List found under c; a Button or Label is left untouched.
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

		c=null;
	}

	public void setExeThread(Thread tempThread){
		exeThread=tempThread;
	}


	public void setFinished(boolean tf){
		finished=tf;
	}



}
