/*
 * Builds a non-modal dialog over the BIMDataExec frame where the user picks a target database and
 * a copied item, then passes the pair to the frame's action handler for pasting. The database list
 * is filled from the database vector of each tree in the frame's tree table, under the tree lock.
 * The item list comes from the frame's copied-ID vector. Done marks the dialog finished and
 * disposes it. initRD clears selections, reloads both lists and clears the flag so the dialog can
 * be shown again, while cleanUpD and initCUD strip its components.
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
import java.util.Enumeration;
import java.util.Vector;

public class PasteItemsDialog
   extends Dialog
    implements ActionListener
 {
   /**
    * Obtained by casting the parent frame, so the constructor throws ClassCastException unless the
    * parent is a BIMDataExec.
    */
   BIMDataExec refD;
   //----------------
     Label thLabel;
   //----------------
     Panel pan = new Panel();
   //----------------
     Panel chpan = new Panel();
   //----------------
    Button dPaste = new Button("Paste Now");
    Button ddon = new Button("Done");
 //---------- 
      List dbList = new List(4);
      List djifIDList = new List(4);
//---------- 
     volatile boolean finished = false;
//----------------------------------------------    
 public PasteItemsDialog(Frame pf, String t, String THeader)
  {
     // The false argument makes the dialog non-modal, so it never blocks its caller; the finished
     // flag records when Done was pressed.
     super(pf,t, false);
         refD = (BIMDataExec)pf;  
 //----------------
        thLabel = new Label(THeader);
        add("North", thLabel);
    //-------------------------------
      synchronized(refD.syncTree)
       {
        Enumeration ske = refD.treesHash.keys();
        Vector tddb = null;
        while(ske.hasMoreElements())
         {
           // Each tree is looked up by the string form of its key, and the databases of all trees
           // are appended in enumeration order, duplicates included.
           tddb = ((BIMDTree)(refD.treesHash.get(String.valueOf(ske.nextElement())))).getDbVec(); 
           int tdbS  = tddb.size();
           for(int v = 0; v < tdbS; v++)
            dbList.add(String.valueOf(tddb.elementAt(v)));
         }
        tddb = null;
       }// end synchronized
      Vector ckiV = refD.cIDVec;
      int nckiV = ckiV.size();
      for(int n = 0; n < nckiV; n++)
        djifIDList.add(String.valueOf(ckiV.elementAt(n)));
       ckiV = null;
    //-----------------  
       pan.setLayout(new GridLayout(4,1));
       pan.add(new Label("Database to paste to:"));
       pan.add(dbList);
       pan.add(new Label("Copy Items:"));
       pan.add(djifIDList);
       dPaste.addActionListener(this);
    //--------------------   
       ddon.addActionListener(this); 
    //-----------------------------------
      chpan.add(dPaste);
      chpan.add(ddon);
   //------------------------------------
      add("South", chpan);
      add("Center", pan);
      pack();
      // Width and height are each five sixths of the frame's d size. For d.width 1200 the width is
      // 600 + 400 = 1000, and the x position is 1200 / 7 = 171.
      setSize(((refD.d.width / 2) + (refD.d.width / 3)), ((refD.d.height / 2) + (refD.d.height / 3)));
      setLocation((refD.d.width / 7), (refD.d.height / 7));
//----------------------
  }// end DIALOG CONSTRUCTOR
//--------------------------------
    public void actionPerformed(ActionEvent e)
     { 
         final String act = e.getActionCommand();
      if(act.equals("Done"))
        {
          setFinished(true);
          dispose();
         }
   else if(act.equals("Paste Now"))
          {
            int dbs = dbList.getSelectedIndex();
            // Nothing is pasted unless both a database and an item are selected; getSelectedIndex
            // returns -1 when none is.
            if(dbs == -1)
             return;
            int nsel = djifIDList.getSelectedIndex();
            if(nsel == -1)
             return;
           synchronized(refD.syncTableI)
             {
               // The handler gets one string with each part followed by a backtick, for example
               // db1`7` for database db1 and item 7, sent while syncTableI is held.
               refD.myActionHandler.pasteItems(dbList.getItem(dbs)+"`"+djifIDList.getItem(nsel)+"`");
             }
          }//END PASTE OPTION
      }//END ACTION LISTENER
// ------------------- CLEAN-UP RESOURCES----------------------
 public void cleanUpD(Component convComp)
    {
       if(convComp instanceof Container)
        { 
          Container pathContainer = (Container)convComp;
          int nconvComp = pathContainer.getComponentCount();
        for(int ik = 0; ik < nconvComp; ik++)
           {
             // Index 0 is taken on each pass because removing a child shifts the rest down; the
             // count read beforehand bounds the loop.
             Component convComp2 = pathContainer.getComponent(0);
             pathContainer.remove(convComp2);
             cleanUpD(convComp2);
             convComp2 = null;
            }
           pathContainer = null;
          return;
        }
      else if(convComp instanceof Button)
          {
             ((Button)convComp).removeActionListener(this);
            convComp = null; 
           return;
         }// END SEG TEST
     else if(convComp instanceof List)
        {
          convComp = null;
        }
    else if(convComp instanceof Label)
        {
          convComp = null;
        }
    //-----------------
     convComp = null;
      return;
    }// END cleanUp METHOD
//-------------------------------------------  
    public void initCUD(Container pathContainer)
     {
        int nconvComp = pathContainer.getComponentCount();
       for(int ik = 0; ik < nconvComp; ik++)
           {
             Component convComp2 = pathContainer.getComponent(0);
             pathContainer.remove(convComp2);
             cleanUpD(convComp2);
           }
        pathContainer = null;
      }// END  METHOD
//---------------------------------------------------                    
//   THIS METHOD RE-INITIALIZES THE DIALOG  
    public void initRD(Container pathContainer)
    { 
      int nconvComp = pathContainer.getComponentCount();
       // Only the resetD call is the loop body; the list reloading below runs once, after every
       // child has been reset.
       for(int ig = 0; ig < nconvComp; ig++)
         resetD(pathContainer.getComponent(ig)); 
           // Both lists are emptied before refilling, so repeated calls add no duplicates and pick
           // up databases or IDs added since construction.
           dbList.removeAll();
           synchronized(refD.syncTree)
            {
             Enumeration sked = refD.treesHash.keys();
             Vector tddb = null;
             while(sked.hasMoreElements())
             { 
               tddb = ((BIMDTree)(refD.treesHash.get(String.valueOf(sked.nextElement())))).getDbVec();
               int tddbS = tddb.size();
               for(int t = 0; t < tddbS; t++)
                  dbList.add(String.valueOf(tddb.elementAt(t)));
             }// end while
           tddb = null;
         }// END synchronized
   //---------------------
      djifIDList.removeAll();
      Vector csiV = refD.cIDVec;
      int ncsiV = csiV.size();
      for(int n = 0; n < ncsiV; n++)
         djifIDList.add(String.valueOf(csiV.elementAt(n)));
     csiV = null;
    //-----------------------    
      finished = false;
    }//END METHOD initRD
//------------------------
     public boolean isFinished()
      {
        return finished;
      }
 //-----------------------
  //-----------------------------------
 public void resetD(Component convComp)
    {
       if(convComp instanceof Container)
        { 
          Container pathContainer = (Container)convComp;
          int nconvComp = pathContainer.getComponentCount();
         for(int in = 0; in < nconvComp; in++)
          {
             Component convComp2 = pathContainer.getComponent(in);
             resetD(convComp2);
             convComp2 = null;
          }
         pathContainer = null;
         return;
        }
     else if(convComp instanceof List)
         {
            List lst = (List)convComp;
            // These lists are single-select, so at most one index needs deselecting; -1 means
            // nothing is selected.
            int selected = lst.getSelectedIndex();
           if(selected != -1)
             lst.deselect(selected);
            lst = null;
          }// end LIST SEG 
     }// END resetD METHOD
//------------------------
    public void setFinished(boolean bVal)
     {
        finished = bVal;
     }
 //------------------------
}// END CLASS
//-----------------END CLASS DEFINITION FILE----------------------------
