/*
 * Shows a non-modal dialog that lists the server's users in sorted order and deletes the selected
 * one. Names come from the frame's rDB.getUsers and are ordered by an insertion sort driven by the
 * action handler's compareTheTwo; the constructor and initRD both do this and report any failure
 * through myRClient.setLText. A deletion calls rDB.deleteUser first and removes the row only if
 * that call succeeds. Done marks the dialog finished and disposes it.
 */
package PrideDex.data;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class DeleteUserDialog extends Dialog implements ActionListener {
	BIMDataExec refD;
	Label thLabel;
	Panel pan = new Panel();
	Panel chpan = new Panel();
	Button ddon = new Button("Done");
	Button dduser = new Button("Delete User");

	List userList = new List(4);
	volatile boolean finished=false;

	public DeleteUserDialog(Frame f,String title,String labelText) {
		super(f,title,false);
		refD=(BIMDataExec)f;

		thLabel = new Label(labelText);
		add("North",thLabel);

		dduser.addActionListener(this);
		ddon.addActionListener(this);

		Vector userVec=null;
		try{
			// Any exception, including a null vector or one thrown by getUsers or compareTheTwo,
			// is caught below and reported, and the list gets no names; the dialog is still built.
			userVec = refD.rDB.getUsers();
			int usize=userVec.size();
			String[] ulist=new String[usize];
			// Slot 0 needs no comparison, so the sort starts at 1.
			if(usize > 0) ulist[0]=String.valueOf(userVec.elementAt(0));
			// insertion sort of the user names
			for(int i=1;i<usize;i++){
				String newelm=String.valueOf(userVec.elementAt(i));
				ulist[i]=newelm;
				for(int j=i;j>0;j--){
					String tmp=ulist[j-1];
					// A true result leaves the new name after tmp; otherwise it swaps one slot
					// left. With names read as b, a and compareTheTwo(a, b) false, a moves to slot
					// 0, giving a, b.
					if(refD.myActionHandler.compareTheTwo(newelm,tmp)) break;
					ulist[j]=ulist[j-1];
					ulist[j-1]=newelm;
				}
			}
			for(int x=0;x<ulist.length;x++){
				userList.add(ulist[x]);
			}
		}
		catch(Exception e){
			refD.myRClient.setLText(new String("Error obtaining a list of users"),true,new String("n"));
		}

		pan.setLayout(new GridLayout(1,2));
		pan.add(new Label("User:"));
		pan.add(userList);
		chpan.add(dduser);
		chpan.add(ddon);
		add("Center",pan);
		add("South",chpan);
		
		setSize(refD.d.width/2+refD.d.width/3,refD.d.height/3);
		setLocation((refD.d.width/7),(refD.d.height/2));
	}

	public void actionPerformed(ActionEvent event) {
		String arg = event.getActionCommand();

		if(arg.equals("Done")){
			setFinished(true);
			dispose();
		}
		else if(arg.equals("Delete User")){
			int index = userList.getSelectedIndex();
			// Nothing happens unless a user is selected.
			if(index == -1) return;

			try{
				// If the server call throws, the error is reported and the row stays listed.
				refD.rDB.deleteUser(userList.getItem(index));
			}
			catch (Exception e){
				refD.myRClient.setLText(new String("Error deleting user from server"),true,new Exception());
				return;
			}
			userList.remove(index);
		}
	}


	/**
	 * Recursively detaches children, always taking index 0 because each removal shifts the rest
	 * down; only buttons have a listener removed.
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
	 * Clears list selections, repeats the constructor's fetch and sort, and clears finished for
	 * reuse.
	 */
	public void initRD(Container cont){
		int number = cont.getComponentCount();

		for(int i=0;i<number;i++){
			resetD(cont.getComponent(i));
		}
		// Emptied first so the refetch does not append to the old names.
		userList.removeAll();
		Vector userVec=null;
		try{
			userVec = refD.rDB.getUsers();
			int usize=userVec.size();
			String[] ulist=new String[usize];
			if(usize > 0) ulist[0]=String.valueOf(userVec.elementAt(0));
			// insertion sort of the user names
			for(int i=1;i<usize;i++){
				String newelm=String.valueOf(userVec.elementAt(i));
				ulist[i]=newelm;
				for(int j=i;j>0;j--){
					String tmp=ulist[j-1];
					if(refD.myActionHandler.compareTheTwo(newelm,tmp)) break;
					ulist[j]=ulist[j-1];
					ulist[j-1]=newelm;
				}
			}
			for(int x=0;x<ulist.length;x++){
				userList.add(ulist[x]);
			}
		}
		catch(Exception e){
			refD.myRClient.setLText(new String("Error obtaining a list of users"),true,new String("n"));
		}

		finished=false;
	}

	public boolean isFinished(){
		return finished;
	}

	/**
	 * Deselects the selected row of each List found under c.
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


	public void setFinished(boolean tf){
		finished=tf;
	}


}
