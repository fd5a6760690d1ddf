/*
 * Shows a non-modal dialog that lists the server's user accounts, loads a selected account's name,
 * password and privilege level into the form, and writes the form back through refD.rDB when Edit
 * User is pressed. Selecting a list entry runs itemStateChanged, which unlocks and fills the
 * fields, and the scrollbar drives the two-line level description. Done sets the volatile finished
 * flag, which isFinished exposes to whatever polls it. initRD resets the form and reloads the list
 * for another use, while initCUD detaches every component and listener.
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
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

//The EditUserDialog Class will act as a dialog that will prompt the
//user for all of the information that will be needed in order for 
//the server to create an account for a client.User privilege levels
//number from 0 to 5 with different capabilities depending on thier level.
public class EditUserDialog extends Dialog
			 implements ItemListener,
				    ActionListener,
				    AdjustmentListener
{

    BIMDataExec refD;
    Label thLabel;
    Panel pan = new Panel();
    Panel chpan = new Panel();
    Button ddon = new Button("Done");
    Button deuser = new Button("Edit User");
    List userList = new List(4);
    TextField userName = new TextField(30);
    TextField userPass = new TextField(30);
    /**
     * A maximum of 6 with a visible amount of 1 limits the value to 0 through 5, one per entry of
     * permLD, so the value indexes permLD directly.
     */
    Scrollbar permSB = new Scrollbar(Scrollbar.VERTICAL,0,1,0,6);
    Label permL1 = new Label("View tables");
    Label permL2 = new Label("only");
    /**
     * Indexed by privilege level; adjustmentValueChanged splits the chosen entry over permL1 and
     * permL2, whose starting text is the split of entry 0.
     */
    String[] permLD = {
	"View tables only","View and edit tables",
	"View, edit, and create all entries",
	"View, edit, create, rename and delete all entries",
	"View, edit, create, rename and delete all entries and grant permissions(up to level 3, excluding level 4's and above)",
	"View, edit, create, rename and delete all entries and grant permissions"
    };
    /**
     * Volatile so a thread other than the AWT event thread that calls isFinished sees the value
     * set in actionPerformed.
     */
    volatile boolean finished = false;

    public EditUserDialog(Frame frame,String title,String labelText)
    {
	super(frame,title,false);
	// The owner must be a BIMDataExec; any other Frame makes this cast throw ClassCastException
	// before the dialog is built.
	refD = (BIMDataExec)frame;
	thLabel = new Label(labelText);
	add("North",thLabel);
	deuser.addActionListener(this);
	ddon.addActionListener(this);
	permSB.addAdjustmentListener(this);
	userList.addItemListener(this);
	chpan.add(deuser);
	chpan.add(ddon);
	// Insertion sort of the user names: each new name is swapped leftward until
	// compareTheTwo(store, previous) returns true, so the list order is whatever compareTheTwo
	// defines. On any exception the list stays empty and an error is reported.
	try{Vector uv = refD.rDB.getUsers();
	    int usize = uv.size();
	    String[] temp = new String[usize];
	    int y;
	    String store;
	    if(usize>0)
		temp[0]=String.valueOf(uv.elementAt(0));
	    for(int x=1;x<usize;x++)
	    {
		temp[x]=String.valueOf(uv.elementAt(x));
		store=temp[x];
		for(y=x;y>0;y--)
		{
		    if(refD.myActionHandler.compareTheTwo(store,temp[y-1]))
			break;
		    else
		    {
			temp[y]=temp[y-1];
			temp[y-1]=store;
		    }
		}
	    }
	    for(int x=0;x<temp.length;x++)
		userList.add(temp[x]);
	}catch(Exception e)
	{
	    refD.myRClient.setLText(new String
				    ("Error obtaining a list of users"),true,
				    new String("n"));
	}

	pan.setLayout(new GridLayout(5,2));
	pan.add(new Label("Users:"));
	pan.add(userList);
	pan.add(new Label("User Name:"));
	pan.add(userName);
	pan.add(new Label("User Password:"));
	pan.add(userPass);
	pan.add(new Label("User Privilege Level"));
	// The blank cell keeps the 5x2 grid aligned so the scrollbar and its description share the
	// last row.
	pan.add(new Label());
	pan.add(permSB);
	Container temp = new Panel();
	temp.setLayout(new GridLayout(2,1));
	temp.add(permL1);
	temp.add(permL2);
	pan.add(temp);
	// The fields stay locked until a user is selected in the list.
	userName.setEditable(false);
	userPass.setEditable(false);
	permSB.setEnabled(false);
	add("Center",pan);
	add("South",chpan);
	// Width is five sixths of refD.d.width, computed as two integer parts; for a width of 1200
	// that is 600 + 400 = 1000. Height is one third.
	setSize(refD.d.width/2+refD.d.width/3,refD.d.height/3);
	setLocation(refD.d.width/7,refD.d.height/2);
    }
    public void actionPerformed(ActionEvent evt)
    {
	String ac=evt.getActionCommand();
	if(ac.equals("Done"))
	{
	    setFinished(true);
	    dispose();
	}else if(ac.equals("Edit User"))
	{
	    // Nothing is written unless a listed user is selected.
	    if(userList.getSelectedIndex()==-1)
		return;
	    if(userName.getText().length()==0)
	    {
		// The hint is shown in the field itself, and later is given 2000 and a callback that
		// empties the field again.
		userName.setText("Type user name here");
		BIMDataExec.later(this, 2000, () -> userName.setText(""));
		return;
	    }
	    if(userPass.getText().length()==0)
	    {
		userPass.setText("Type user password here");
		BIMDataExec.later(this, 2000, () -> userPass.setText(""));
		return;
	    }	    
	    String name = userName.getText();
	    String pass = userPass.getText();
	    int len = name.length();
	    // A name or password containing a backtick is refused; the field shows the message, and
	    // the callback puts the typed text back.
	    for(int x=0;x<len;x++)
		if(name.charAt(x)=='`')
		{
		    userName.setText("Illegal character:\"`\"");
		    BIMDataExec.later(this, 2000, () -> userName.setText(name));
		    return;
		}
	    len = pass.length();
	    for(int x=0;x<len;x++)
		if(pass.charAt(x)=='`')
		{
		    userPass.setText("Illegal character:\"`\"");
		    BIMDataExec.later(this, 2000, () -> userPass.setText(pass));
		    return;
		}
	    Integer level = new Integer(permSB.getValue());
	    // An existing account with the typed name is deleted and then recreated. The level never
	    // reaches 6, so an account named localhost is never deleted here, but createUser is still
	    // called for it. The lookup uses the typed name, so typing a new name creates another
	    // account and leaves the selected one in place.
	    try{if(refD.rDB.getUsers().contains(name) && !(name.equals("localhost") && level.intValue() < 6))
		    refD.rDB.deleteUser(name);
		refD.rDB.createUser(name,pass,level.toString());
	    }catch(Exception e)
	    {
		refD.myRClient.setLText(new String
					("Error creating user on server"),true,
					e);
	    }
	}
    }
    public void adjustmentValueChanged(AdjustmentEvent evt)
    {
	int value = evt.getValue();
	// Splits at the first space at or after the midpoint. For "View tables only" (16 chars) the
	// scan starts at 8 and stops at the space at 11, giving "View tables" and " only". If there is
	// no such space, line2 is empty.
	int x = permLD[value].length()/2;
	while(x<permLD[value].length())
	{
	    if(permLD[value].charAt(x)==' ')
		break;
	    else x++;
	}
	String line1 = permLD[value].substring(0,x);
	String line2 = permLD[value].substring(x);
	permL1.setText(line1);
	permL2.setText(line2);
    }
    public void cleanUpD(Component target)
    {
	// Children are always taken from index 0 because each removal shifts the rest down. Each
	// removed child is cleared recursively, so listeners come off nested buttons, lists and the
	// scrollbar.
	if(target instanceof Container)
	{
	    Container temp = (Container)target;
	    int len = temp.getComponentCount();
	    for(int x=0;x<len;x++)
	    {
		Component temp2 = temp.getComponent(0);
		temp.remove(temp2);
		cleanUpD(temp2);
	    }
	}
	else if(target instanceof Button)
	{
	    if(this instanceof ActionListener)
		((Button)target).removeActionListener(this);
        }
	else if(target instanceof List)
	{
	    if(this instanceof ItemListener)
		((List)target).removeItemListener(this);
	}
	else if(target instanceof TextField);
	else if(target instanceof Scrollbar)
	    ((Scrollbar)target).removeAdjustmentListener(this);
	else if(target instanceof Label);
    }
    public void initCUD(Container target)
    {
	int x;
	int len = target.getComponentCount();
	for(x=0;x<len;x++)
	{
	    Component temp = target.getComponent(0);
	    target.remove(temp);
	    cleanUpD(temp);
	}
	for(x=0;x<permLD.length;x++)
	    permLD[x]=null;
	permLD = new String[0];
    }
    /**
     * Blanks text fields and deselects lists, reloads and sorts the user list the same way as the
     * constructor, and clears finished so the dialog can be shown again.
     */
    public void initRD(Container target)
    {
	int len = target.getComponentCount();
	for(int x=0;x<len;x++)
	    resetD(target.getComponent(x));
	userList.removeAll();
	try{Vector uv = refD.rDB.getUsers();
	    int usize = uv.size();
	    String[] temp = new String[usize];
	    int y;
	    String store;
	    if(usize>0)
		temp[0]=String.valueOf(uv.elementAt(0));
	    for(int x=1;x<usize;x++)
	    {
		temp[x]=String.valueOf(uv.elementAt(x));
		store=temp[x];
		for(y=x;y>0;y--)
		{
		    if(refD.myActionHandler.compareTheTwo(store,temp[y-1]))
			break;
		    else
		    {
			temp[y]=temp[y-1];
			temp[y-1]=store;
		    }
		}
	    }
	    for(int x=0;x<temp.length;x++)
		userList.add(temp[x]);
	}catch(Exception e)
	{
	    refD.myRClient.setLText(new String
				    ("Error obtaining a list of users"),true,
				    new String("n"));
	}
	finished=false;
    }
    public boolean isFinished()
    {
	return finished;
    }
    public void itemStateChanged(ItemEvent evt)
    {
	// With no selection, the form is blanked and locked and the level is reset to 0.
	int index = userList.getSelectedIndex();
	if(index==-1)
	{
	    userName.setText("");
	    userName.setEditable(false);
	    userPass.setText("");
	    userPass.setEditable(false);
	    permSB.setValue(0);
	    permSB.setEnabled(false);
	    return;
	}
	userName.setEditable(true);
	userPass.setEditable(true);
	permSB.setEnabled(true);
	Vector uv = new Vector();
	try {
	    uv = refD.rDB.getUserInfo(userList.getItem(index));
	}
	catch (Exception e)
	{
	    refD.myRClient.setLText(new String("Error unable to retrieve user info"
 +" for: "+userList.getItem(index)),true,e);
			       
	    // On failure the fields stay unlocked and keep their previous text.
	    return;
	}
	// The vector from getUserInfo is read as name at 0, password at 1 and level at 2, the level as
	// a decimal string.
	userName.setText(String.valueOf(uv.elementAt(0)));
	userPass.setText(String.valueOf(uv.elementAt(1)));
	permSB.setValue(Integer.parseInt(String.valueOf(uv.elementAt(2))));
	// AWT raises no AdjustmentEvent for setValue, so the handler is called directly to update the
	// description labels.
	adjustmentValueChanged(new AdjustmentEvent(permSB,AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,AdjustmentEvent.TRACK,permSB.getValue()));
    }
    /**
     * Recurses through containers; only lists and text fields are changed.
     */
    public void resetD(Component target)
    {
	int index = -1;
	if(target instanceof Container)
	{
	    Container tcont = (Container)target;
	    int clen = tcont.getComponentCount();
	    for(int x=0;x<clen;x++)
		resetD(tcont.getComponent(x));
	    return;
	}
	else if(target instanceof List)
	{
	    List temp = (List)target;
	    index = temp.getSelectedIndex();
	    if(index!=-1)
		temp.deselect(index);
	}
	else if(target instanceof TextField)
	    ((TextField)target).setText("");
    }
    public void setFinished(boolean result)
    {
	finished=result;
    }
}
