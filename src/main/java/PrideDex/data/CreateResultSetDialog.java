package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Non-modal dialog that collects a result-set name, an item count and a chain of entries (Word,
 * Number, Column, Row) joined by operator choices. Done hands these to
 * refD.myActionHandler.createResultSet.
 */
public class CreateResultSetDialog extends Dialog implements ActionListener{
  BIMDataExec refD;
  Label thLabel;
  Panel pan=new Panel();
  Panel chpan=new Panel();
  Button ddon=new Button("Done");
  Button dRSAS=new Button("Add Word");
  Button dRSAN=new Button("Add Number");
  Button dRSAC=new Button("Add Column");
  Button dRSAR=new Button("Add Row");
  Panel rsPan=new Panel();
  ScrollPane rsSP=new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
  TextField rsSTF=new TextField(30);
  TextField rsNTF=new TextField(30);
  Button dcancel=new Button("Cancel");
  boolean cancelIt=false;
  /**
   * Volatile so that a thread polling isFinished() sees a change made on the event thread.
   */
  volatile boolean finished=false;

  public CreateResultSetDialog(Frame parent,String title,String thLabelS){
    super(parent,title,false);
    // The parent must be a BIMDataExec; any other Frame fails this cast.
    refD=(BIMDataExec)parent;
    thLabel=new Label(thLabelS);
    add("North",thLabel);
    ddon.addActionListener(this);
    dcancel.addActionListener(this);
    dRSAS.addActionListener(this);
    dRSAN.addActionListener(this);
    dRSAC.addActionListener(this);
    dRSAR.addActionListener(this);
    pan.setLayout(new BorderLayout());
    Panel apan=new Panel();
    apan.setLayout(new GridLayout(3,4));
    apan.add(new Label("Name of result set:"));
    apan.add(new Label());
    apan.add(new Label());
    apan.add(rsNTF);
    apan.add(new Label("Number of result items:"));
    apan.add(new Label());
    apan.add(new Label());
    apan.add(rsSTF);
    apan.add(dRSAS);
    apan.add(dRSAN);
    apan.add(dRSAC);
    apan.add(dRSAR);
    rsPan.setLayout(new GridLayout(1,1));
    rsSP.add(rsPan);
    pan.add("Center",rsSP);
    pan.add("South",apan);
    chpan.add(ddon);chpan.add(dcancel);
    add("Center",pan);
    add("South",chpan);
    rsNTF.setText("Untitled");
    rsSTF.setText("0");
    // The size is 1/2 + 1/3 of refD.d in each dimension, with each term truncated, e.g. a width of
    // 1200 gives 600+400=1000.
    setSize(refD.d.width/2 + refD.d.width/3,refD.d.height/2 + refD.d.height/3);
    setLocation(refD.d.width/7,refD.d.height/7);
  }//end constructor
  public void actionPerformed(ActionEvent e){
    String act = e.getActionCommand();
    String tempS="";
    int i,j,k,l;
    int temp,numItems,temp3;
    TextField tempT1;
    Panel tempP;
    if(act.equals("Done")){
      //make sure that the string the user entered for number of items is a number
      tempS=rsSTF.getText();
      final String backS=tempS;
      i=tempS.length();
      if(i==0){
        rsSTF.setText("Input number here");
        BIMDataExec.later(this, 2500,() -> rsSTF.setText(""));
        return;
      }
      for(temp=0;temp<i;temp++){
        if(!Character.isDigit(tempS.charAt(temp))){
          rsSTF.setText("Digits only");
          BIMDataExec.later(this, 2500,() -> rsSTF.setText(backS));
          return;
        }//end if(!Character.isDigit(tempS.charAt(temp)))
      }//end for(temp=0;temp<i,temp++)
      try{numItems=Integer.parseInt(tempS);}
      catch(NumberFormatException ex){
        rsSTF.setText("Number too large");
        BIMDataExec.later(this, 2500,() -> rsSTF.setText(backS));
        return;
      }
      //gather information from pan
      Vector labelD=new Vector();
      Vector labelDExp=new Vector();
      Vector opTypes=new Vector();
      l=rsPan.getComponentCount();
      String numString="";
      String numString1="";
      int decpnt=-1;
      String aString="";
      String aString1="";
      for(j=0;j<l;j++){
        // Layout rule for rsPan: entry panels sit at even indexes and operator Choices sit between
        // them at odd indexes, so n entries give 2n-1 components.
        if(!((j+2)%2==0)){//choices sit at the odd indexes
          opTypes.addElement(((Choice)rsPan.getComponent(j)).getSelectedItem());
        }//end if(!((j+2)%2 == 0))
        else{
          tempP=(Panel)rsPan.getComponent(j);
          // addToRSE builds each entry panel as Label, TextField, Remove button, in that order.
          aString=((Label)tempP.getComponent(0)).getText();//This is either "Word","Number","Column",or "Row"
          aString1=((TextField)tempP.getComponent(1)).getText();//value of "Word","Number","Column",or row
          // Row and Column values must be "digits:digits", e.g. "3:12". Only the first ':' splits,
          // so in "3:1:2" the second part holds a ':' and is refused.
          if(aString.equals("Row")||aString.equals("Column")){
            temp=aString1.indexOf(':');
            if(temp==-1){//user did not seperate row and column indexs
              refD.myRClient.setLText(new String("Row and Column indexs must be separated by \":\""),true,new String("n"));
              return;
            }
            numString=aString1.substring(0,temp);
            k=numString.length();
            if(k==0){//user left the index before ":" blank
              refD.myRClient.setLText(new String("Row or Column index missing"),true,new String("n"));
              return;
            }
            for(i=0;i<k;i++){
              if(!Character.isDigit(numString.charAt(i))){
                refD.myRClient.setLText(new String("Rows and Columns are digit only indexs"),true,new String("n"));
                return;
              }//end if(!Character.isDigit(numString.charAt(i)))
            }//end for(i=0;i<k;i++)
            numString=aString1.substring(temp+1);
            k=numString.length();
            if(k==0){//user left the index after ":" blank
              refD.myRClient.setLText(new String("Row or Column index missing"),true,new String("n"));
              return;
            }//end if(k==0)
            for(i=0;i<k;i++){
              if(!Character.isDigit(numString.charAt(i))){
                refD.myRClient.setLText(new String("Rows and Columns are digit only indexs"),true,new String("n"));
                return;
              }//end if(!Character.isDigit(numString.charAt(i)))
            }//end for(i=0;i<k;i++)
          }//end if(aString.equals("Row")||aString.equals("Column"))
          else{//aString is either "Number", or a word,either way its not "Row" or "Column"
            if(aString.equals("Number")){
              //check to make sure that user entered a number netheir the less

              tempT1=(TextField)tempP.getComponent(1);
              aString1=tempT1.getText();
              final TextField numT=tempT1;
              final String backN=aString1;
              i=aString1.length();
              if(i==0){
                //user didn't enter anything in the box
                aString1="0";
              }
              else{
                temp=0;
                for(k=0;k<i;k++){
                  if((!(Character.isDigit(aString1.charAt(k)))&(!(k==0&aString1.charAt(0)=='-')))){
                    if(aString1.charAt(k)!='.'){
                      tempT1.setText("Valid characters are digits, \".\", or \"-\"");
                      BIMDataExec.later(this, 2500,() -> numT.setText(backN));
                      return;
                    }//end if aString1.charAt(k)!='.'
                    if(temp!=0){
                      tempT1.setText("Only one \".\" allowed per expression");
                      BIMDataExec.later(this, 2500,() -> numT.setText(backN));
                      return;
                    }//end if(temp!=0)
                    temp=1;
                  }//end (!(Character.isDigit(aString1.charAt(k)))&!(k==0&aString1.charAt(0)=='-')
                }//end for(k=0;k<i;k++)
              }//end else(i!=0)
              //is an number
            }//end if aString.equals("Number")
          }//end else aString=="Row"||aString=="Column"
          // labelD and labelDExp get one element per entry and stay the same length. opTypes holds
          // one fewer, one for each gap between entries.
          labelD.addElement(aString);
          labelDExp.addElement(aString1);
        }//end else ((j+2)%2 == 0)
      }//end for(j=0;j<l;j++)
      // On a false result the dialog stays open so the user can correct the entries.
      if(refD.myActionHandler.createResultSet(rsNTF.getText(),numItems,labelD,labelDExp,opTypes)==false){
        return;
      }
      setFinished(true);
      dispose();
    }//end if act.equals("Done")
    else if(act.equals("Add Word")){
      addToRSE(act);
    }//end else if(act.equals("Add Word"))
    else if(act.equals("Add Number")){
      addToRSE(act);
    }//end else if(act.equals("Add Number"))
    else if(act.equals("Add Column")){
      addToRSE(act);
    }//end else if(act.equals("Add Column"))
    else if(act.equals("Add Row")){
      addToRSE(act);
    }//end else if(act.equals("Add Row"))
    else if(act.equals("Remove Entry")){
      // The Remove button's parent is its entry panel. The search steps by 2 because only even
      // indexes hold entry panels.
      tempP=(Panel)((Button)e.getSource()).getParent();
      l=rsPan.getComponentCount();
      for(temp3=0;temp3<l;temp3+=2){
        if(tempP==rsPan.getComponent(temp3))break;
      }//end for(temp3=0;temp3<l,temp3+=2)
      if(temp3>=l)return;//the panel is not in rsPan
      //found the one the button asked to be erased from
      pan.remove(rsSP);
      rsSP.remove(rsPan);
      // When the first entry goes, the Choice that followed it moves to index 0 and is removed so
      // that the chain starts with an entry again. For a lone entry nothing is left to remove.
      if(temp3==0){
        rsPan.remove(tempP);
        //remove the first choice icon
        if(rsPan.getComponentCount()>1){
          rsPan.remove((Choice)rsPan.getComponent(0));
        }//if(rsPan.getComponentCount()>1)
      }//end if(temp3==0)
      else{
        rsPan.remove(tempP);
        // Removing tempP shifts only later components, so temp3-1 is still the preceding Choice.
        // E.g. with entries at 0,2,4, removing 2 also removes the Choice at 1.
        rsPan.remove((Choice)rsPan.getComponent(temp3-1));
      }//end else(temp3==0)
      rsSP=new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
      rsSP.add(rsPan);
      pan.add("Center",rsSP);
      rsSP.invalidate();
      rsSP.validate();
      pan.invalidate();
      pan.validate();
      repaint();
    }//end else if(act.equals("Remove Entry"))
    else if(act.equals("Cancel")){
      // cancelIt is written before the volatile finished flag, so a thread that sees finished also
      // sees the verdict.
      cancelIt=true;
      setFinished(true);
      dispose();
    }// else if(act.equals("Cancel"))
  }//end actionPerformed(ActionEvent e)
  /**
   * Appends an entry panel. If rsPan already has components, a Choice defaulting to "+" goes in
   * first, which keeps the even/odd layout.
   */
  public void addToRSE(String which){
    int numberOElem=rsPan.getComponentCount();
    Panel p=new Panel();
    p.setLayout(new GridLayout(3,1));
    if(which.equals("Add Word"))p.add(new Label("Word"));
    else if(which.equals("Add Number"))p.add(new Label("Number"));
    else if(which.equals("Add Column"))p.add(new Label("Column"));
    else if(which.equals("Add Row"))p.add(new Label("Row"));
    p.add(new TextField(10));
    Button b=new Button("Remove Entry");
    b.addActionListener(this);
    p.add(b);
    pan.remove(rsSP);
    rsSP.remove(rsPan);
    if(numberOElem>0){
      // One grid row with room for the new Choice and panel, e.g. 3 components become 5 columns.
      rsPan.setLayout(new GridLayout(1,numberOElem+2));
      Choice c=new Choice();
      c.add("+");
      c.add("-");
      c.add("/");
      c.add("*");
      c.add("%");
      c.select(0);
      rsPan.add(c);
    }
    rsPan.add(p);
    // The size is read before re-parenting and then applied to the new scroll pane.
    Dimension dd=rsPan.getSize();
    rsSP=new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
    pan.add("Center",rsSP);
    rsSP.add(rsPan);
    rsSP.setSize(dd.width,dd.height);
    rsSP.invalidate();
    rsSP.validate();
    repaint();
  }//end public void addToRSE(String which)
  /**
   * Detaches every child. The code always takes index 0 because each removal shifts the rest down,
   * and the count is fixed before the loop. Only Buttons lose a listener. The null assignments
   * touch only local variables.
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
    else if(comp instanceof TextField){
      TextField tf=(TextField)comp;
      tf=null;
    }//end if(comp instanceof TextField)
    else if(comp instanceof Choice){
      Choice c=(Choice)comp;
      c=null;
    }
    else if(comp instanceof Label){
      Label l=(Label)comp;
      l=null;
    }
    comp=null;
    return;
  }//end public void cleanUpD(Component comp)
  /**
   * True only after the dialog was closed with Cancel.
   */
  public boolean getVerdict(){
    return cancelIt;
  }
  public void initCUD(Container p){
    Component tempC;
    int k=p.getComponentCount();
    for(int i=0;i<k;i++){
      tempC=p.getComponent(0);
      p.remove(tempC);
      cleanUpD(tempC);
    }//end for(int i=0;i<k;i++)
    p=null;
  }//end public void initCUD(Container p)
  /**
   * Clears text fields and all entries and resets finished and cancelIt, so the dialog can be
   * shown again.
   */
  public void initRD(Container p){
    Component tempC;
    int k=p.getComponentCount();
    for(int i=0;i<k;i++){
      tempC=p.getComponent(i);
      resetD(tempC);
    }//end for(int i=0;i<k;i++)
    setFinished(false);
    cancelIt = false;
  }//end public void initRD(Container p)
  public boolean isFinished(){
    return finished;
  }
  public void resetD(Component comp){
    Container tempCont;
    Component tempC;
    int i,j;
    if(comp instanceof Container){
      tempCont=(Container)comp;
      j=tempCont.getComponentCount();
      for(i=0;i<j;i++){
        tempC=tempCont.getComponent(i);
        resetD(tempC);
      }//end for(i=0;i<j;i++)
      // Children are visited first, then the pane's single child (rsPan) is emptied, which drops
      // every entry. A ScrollPane here must hold a child.
      if(tempCont instanceof ScrollPane){
        ((ScrollPane)tempCont).setScrollPosition(0,0);
        ((Container)tempCont.getComponent(0)).removeAll();
      }//end if(tempCont instanceof ScrollPane)
      tempCont=null;
    }//end if(comp instanceof Container)
    else{//not a container
      if(comp instanceof TextField){
        TextField tf=(TextField)comp;
        tf.setText("");
      }//end if(comp instanceof TextField)
    }//end else(comp instanceof Container)
    tempC=null;
    tempCont=null;
    return;
  }//end public void resetD(Component comp)
  public void setFinished(boolean x){
    finished=x;
  }
}//end class CreateResultSetDialog
