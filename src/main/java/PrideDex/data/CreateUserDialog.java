/*
 * Collects a user name, a password and a privilege level from 0 to 5 in a non-modal dialog, then
 * asks the database object held by the parent frame to create that user. The scrollbar value
 * indexes permLD, and each adjustment rewrites the two labels beside the scrollbar with that
 * level's description split in two. Create User can be pressed many times and leaves the dialog
 * open; only Done sets the finished flag and disposes it. initRD readies the dialog for reuse,
 * while initCUD tears its components down.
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

public class CreateUserDialog extends Dialog implements ActionListener,AdjustmentListener{
  BIMDataExec refD;
  Label thLabel;
  Panel pan=new Panel();
  Panel chpan=new Panel();
  Button ddon=new Button("Done");
  Button dcuser=new Button("Create User");
  TextField userName=new TextField(30);
  TextField userPass=new TextField(30);
  /**
   * Vertical, with visible amount 1 and maximum 6, so getValue runs from 0 to 5: one value for
   * each permLD entry, and the same value is sent as the privilege level.
   */
  Scrollbar permSB=new Scrollbar(Scrollbar.VERTICAL,0,1,0,6);
  Label permL1=new Label("View tables");
  Label permL2=new Label("only");
  String[] permLD={"View tables only",
                   "View and edit tables",
                   "View, edit, and create all entries",
                   "View, edit, create, rename and delete all entries",
                   "View, edit, create, rename and delete all entries and grant permissions(up to level 3, excluding level 4's and above)",
                   "View, edit, create, rename and delete all entries and grant permissions"};
  /**
   * Volatile so that another thread reading isFinished sees the value written by actionPerformed.
   */
  volatile boolean finished=false;

  /**
   * The parent must be a BIMDataExec, whose dimension d sets the dialog to about five sixths of
   * its width and a third of its height.
   */
  public CreateUserDialog(Frame parent,String title,String thLabelS){
    super(parent,title,false);
    refD=(BIMDataExec)parent;
    thLabel=new Label(thLabelS);
    add("North",thLabel);
    dcuser.addActionListener(this);
    ddon.addActionListener(this);
    permSB.addAdjustmentListener(this);
    pan.setLayout(new GridLayout(4,2));
    pan.add(new Label("User Name:"));
    pan.add(userName);
    pan.add(new Label("User Password:"));
    pan.add(userPass);
    pan.add(new Label("User Privilege Level"));
    pan.add(new Label());
    pan.add(permSB);
    Panel apan=new Panel();
    apan.setLayout(new GridLayout(2,1));
    apan.add(permL1);
    apan.add(permL2);
    pan.add(apan);
    chpan.add(dcuser);chpan.add(ddon);
    add("Center",pan);
    add("South",chpan);
    setSize(refD.d.width/2 + refD.d.width/3,refD.d.height/3);
    setLocation(refD.d.width/7,refD.d.height/2);
  }//end constructor
  public void actionPerformed(ActionEvent e){
    String act = e.getActionCommand();
    if(act.equals("Done")){
      setFinished(true);
      dispose();
    }//end if act.equals("Done")
    else if(act.equals("Create User")){
      // An empty field gets a prompt that is cleared after 2000 ms, and nothing is sent to the
      // server.
      if(userName.getText().length()==0){
        userName.setText("Type user name here");
        BIMDataExec.later(this, 2000, () -> userName.setText(""));
        return;
      }
      if(userPass.getText().length()==0){
        userPass.setText("Type user password here");
        BIMDataExec.later(this, 2000, () -> userPass.setText(""));
        return;
      }
      String name=userName.getText();
      String pass=userPass.getText();
      int len=name.length();
      for(int i=0;i<len;i++){
        // A backtick in the name or password is rejected: the field shows the message and gets the
        // typed text back after 2000 ms.
        if(name.charAt(i)=='`'){
          userName.setText("Illegal character:\"`\"");
          BIMDataExec.later(this, 2000, () -> userName.setText(name));
          return;
        }//end if(name.charAt(i)=='`')
      }//end for(int i=0;i<len;i++)
      len=pass.length();
      for(int i=0;i<len;i++){
        if(pass.charAt(i)=='`'){
          userPass.setText("Illegal character:\"`\"");
          BIMDataExec.later(this, 2000, () -> userPass.setText(pass));
          return;
        }//end if(pass.charAt(i)=='`')
      }//end for(int i=0;i<len;i++)
      // The level reaches createUser as its decimal string, "0" to "5".
      Integer accessLevel=new Integer(permSB.getValue());
      try{
        refD.rDB.createUser(name,pass,accessLevel.toString());
      }//end try
      catch(Exception ex){
        // A failure is only reported through the client's message line, and the entered values
        // stay in the fields.
        refD.myRClient.setLText(new String("Error creating new user on server"),true,ex);
      }//end catch(Exception ex)
    }//end else if act.equals("Create User")
  }//end actionPerformed(ActionEvent e)
  public void adjustmentValueChanged(AdjustmentEvent e){
    int temp=e.getValue();
    // Splits the description at the first space at or after its middle. For "View tables only" (16
    // chars), the search starts at index 8 and stops at the space at 11, giving "View tables" and
    // " only". If there is no such space, line2 is empty.
    int i=permLD[temp].length()/2;
    for(;i<permLD[temp].length();i++){
      if(permLD[temp].charAt(i)==' ')break;
    }//end for(;i<permLD[temp].length();i++)
    String line1=permLD[temp].substring(0,i);
    String line2=permLD[temp].substring(i);
    permL1.setText(line1);
    permL2.setText(line2);
  }//end public void adjustmentValueChanged(AdjustmentEvent e){

  /**
   * Always removes the child at index 0, since each removal shifts the rest down, and recurses
   * into it; buttons and the scrollbar stop sending events to this dialog.
   */
  public void cleanUpD(Component comp){
    Component tempC;
    Container tempCont;
    if(comp instanceof Container){
      tempCont=(Container)comp;
      int k=tempCont.getComponentCount();
      for(int i=0;i<k;i++){
        tempC=tempCont.getComponent(0);
        tempCont.remove(tempC);
        cleanUpD(tempC);
      }//end for(int i=0;i<k;i++)
      tempCont=null;
    }//end if(comp instanceof Container)
    else if(comp instanceof Button){
      ((Button)comp).removeActionListener(this);
      comp=null;
    }//end if(comp instanceof Button)
    else if(comp instanceof java.awt.List){
      java.awt.List l=(java.awt.List)comp;
      l=null;
    }//end if(comp instanceof java.awt.List)
    else if(comp instanceof TextField){
      TextField tf=(TextField)comp;
      tf=null;
    }//end if(comp instanceof TextField)
    else if(comp instanceof Scrollbar){
      ((Scrollbar)comp).removeAdjustmentListener(this);
      comp=null;
    }//end if(comp instanceof Scrollbar)
    else if(comp instanceof Label){
      Label l=(Label)comp;
      l=null;
    }
    comp=null;
    return;
  }//end public void cleanUpD(Component comp)
  public void initCUD(Container p){
    Component tempC;
    int k=p.getComponentCount();
    for(int i=0;i<k;i++){
      tempC=p.getComponent(0);
      p.remove(tempC);
      cleanUpD(tempC);
    }//end for(int i=0;i<k;i++)
    p=null;
    //release the permission descriptions
    for(int i=0;i<permLD.length;i++){
      permLD[i]=null;
    }
    permLD=new String[0];
    return;
  }//end public void initCUD(Container p)
  /**
   * Clears every TextField and List selection under p and resets finished so the dialog can be
   * shown again; the scrollbar and its labels keep their current state.
   */
  public void initRD(Container p){
    Component tempC;
    int k=p.getComponentCount();
    for(int i=0;i<k;i++){
      tempC=p.getComponent(i);
      resetD(tempC);
    }//end for(int i=0;i<k;i++)
    setFinished(false);
  }//end public void initRD(Container p)
  public boolean isFinished(){
    return finished;
  }
  public void resetD(Component comp){
    java.awt.List l1;
    Container tempCont;
    int i,k;
    if(comp instanceof Container){
      tempCont=(Container)comp;
      k=tempCont.getComponentCount();
      for(i=0;i<k;i++){
        resetD(tempCont.getComponent(i));
      }//end for(i=0;i<k;i++)
      return;
    }//end if(comp instanceof Container)
    else{//not a container
      if(comp instanceof java.awt.List){
        // getSelectedIndex gives -1 when nothing is selected, and then the list is left alone.
        i=(l1=(java.awt.List)comp).getSelectedIndex();
        if(i!=-1){
          l1.deselect(i);
        }//end if(i!=-1)
      }//end if(comp instanceof java.awt.List)
      else if(comp instanceof TextField){
        TextField tf=(TextField)comp;
        tf.setText("");
      }//end if(comp instanceof TextField)
    }//end else(comp instanceof Container)
  }//end public void resetD(Component comp)
  public void setFinished(boolean x){
    finished=x;
  }//end public void setFinished(boolean x)
}//end class CreateUserDialog
