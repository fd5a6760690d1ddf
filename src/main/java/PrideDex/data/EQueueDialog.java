package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.tree.TreePath;

/** EQueueDialog displays and edits the user's queued commands. These consist of menu actions, item selections, mouse clicks, and closing the application. When the Auto-Execute property is set, the commands are only listed and cannot be viewed in detail, removed or executed from this dialog. The data displayed in this dialog is taken from eventQVec in BIMDataExec.  */
public class EQueueDialog extends Dialog implements ActionListener {
   /**
    * Owning frame cast to BIMDataExec; the queue vector, its lock object, the queue thread and
    * every source component and list model compared against below are all read through this
    * reference.
    */
   BIMDataExec refD;
   
   Panel pan = new Panel();
   Button ddon = new Button("Done");
   
   Panel chpan = new Panel();
   Button viewB = new Button("View Details");
   Button removeB = new Button("Remove Command");
   Button flushQ = new Button("Execute Commands");
   Button backB = new Button("Back to Queue");
   
   /**
    * Each row is added in queue order, one row per action, item and window-closing entry read in
    * the constructor, so row positions are turned back into queue positions with the offset used
    * under View Details and Remove Command.
    */
   List commandList = new List(4);
   
   /**
    * Built in the constructor but only placed in the dialog by View Details, where it takes the
    * Center slot from pan; Back to Queue swaps them back.
    */
   Panel detPanel = new Panel();
   Label detL = new Label("");
   TextArea detTA = new TextArea();

   /** The class constructor. Checks to see if the Auto-Execute property is set to true/false. If false, then it allows for editing of User Commands.
   * @param frame The container that will hold this Dialog.
   * @param title The Dialog caption.
   */  
   public EQueueDialog(Frame frame, String title) {
      // The third argument makes the dialog modal; the cast on the next line throws
      // ClassCastException unless the frame is a BIMDataExec.
      super(frame,title,true);
      refD = (BIMDataExec)frame;
      
      ddon.addActionListener(this);
      // Done always gets a listener; with Auto-Execute selected the other four buttons are
      // disabled and get no listener, so the queue can only be listed.
      if(!refD.autoEE.isSelected()) {
         viewB.addActionListener(this);
         removeB.addActionListener(this);
         flushQ.addActionListener(this);
         backB.addActionListener(this); }
      else {
         viewB.setEnabled(false);
         removeB.setEnabled(false);
         flushQ.setEnabled(false);
         backB.setEnabled(false); }
   
      int i, clickedRow;
      Vector entry;
      String kind;
      ActionEvent ev;
      MouseEvent mev;
      ItemEvent iev;
      Object ob;
      // The list covers entries up to the size read here, taken before the lock is acquired.
      int curNum = refD.eventQVec.size();
      synchronized(refD.syncQI) {
         // Reading starts at the queue thread's index, so entries before getEQInd() get no row.
         for(i=refD.eQThr.getEQInd();i<curNum;i++) {
            // Each entry is a Vector whose element 0 names the listener method and element 1 holds
            // the event; later elements vary by kind.
            entry = (Vector)refD.eventQVec.elementAt(i);
            kind = String.valueOf(entry.elementAt(0));
            if(kind.equals("actionPerformed")) {
               ev = (ActionEvent)entry.elementAt(1);
               commandList.add(ev.getActionCommand());
            }
            else if(kind.equals("itemStateChanged")) {
               iev = (ItemEvent)entry.elementAt(1);
               ob = iev.getSource();
               try {
                  if(ob instanceof JCheckBox) {
                     commandList.add(((JCheckBox)ob).getText()); }
                  else if(ob instanceof JRadioButton) {
                     commandList.add(((JRadioButton)ob).getText()); }
                  else throw new Exception(); }
               catch(Exception e) {
                  commandList.add("Undefined Item Selection"); } }
            else if(kind.equals("windowClosing")) {
               commandList.add("Close Application"); }
            else if(kind.equals("mouseClicked")) {
               mev = (MouseEvent)entry.elementAt(1);
               ob = mev.getSource();
               // Mouse entries store the clicked row as an Integer at index 2; it indexes the list
               // model that belongs to the component the click came from.
               clickedRow = ((Integer)(entry.elementAt(2))).intValue();
               // Sources are matched by identity against the frame's own components.
               if(ob == refD.wonL) {
                  commandList.add("Web Table. Add Item List. "+refD.wonMod.getElementAt(clickedRow)); }
               else if(ob == refD.woffL) {
                  commandList.add("Web Table. Remove Item List. "+refD.woffMod.getElementAt(clickedRow)); }
               else if(ob == refD.tableTree) {
                  commandList.add("Open Table."); }
               else if(ob == refD.tableQueue) {
                  commandList.add("Reinitialize Table. "+refD.tqm.elementAt(clickedRow)); }
               else if(ob == refD.searchList) {
                  commandList.add("Search For Item. "+refD.searchModel.elementAt(clickedRow)); }
               else if(ob == refD.assocPList) {
                  commandList.add("Initialize Association. "+refD.aplModel.elementAt(clickedRow)); }
            }
         }
      }

      pan.setLayout(new BorderLayout());
      pan.add("Center",commandList);
      
      Panel chpan2 = new Panel();
      chpan2.setLayout(new GridLayout(3,1));
      chpan2.add(viewB);
      chpan2.add(removeB);
      chpan2.add(flushQ);
      pan.add("South",chpan2);
            
      chpan.add(ddon);
      add("South",chpan);
      add("Center",pan);
      
      // The dialog takes the frame's stored dimension d and opens at the screen origin.
      setSize(refD.d.width,refD.d.height);
      setLocation(0,0);
      
      detPanel.setLayout(new BorderLayout());
      detPanel.add("North",detL);
      detPanel.add("Center",detTA);
      detPanel.add("South",backB);
      
      detTA.setEditable(false);
   }
   
  /** The Action Event handler for this Dialog. Options include viewing details of selected User Command, removing selected User Command, and sending the list of User Commands to the Event Loop Thread. 
 
      @param ae The Action Event triggered by the user.
      @see EQueueThread */ 
   public void actionPerformed(ActionEvent ae) {
      String command = ae.getActionCommand();
      if(command.equals("Done")) {
         dispose(); }
      else if(command.equals("Back to Queue")) {
         remove(detPanel);
         add("Center",pan);
         // Swapping a component in the Center slot needs a new layout pass before repaint shows
         // it.
         invalidate();
         validate();
         repaint(); }
      else if(command.equals("View Details")) {
         int ind = commandList.getSelectedIndex();
         if(ind==-1) return;
         // Row ind maps to queue position ind + getNumTF() + getEQInd(); with getEQInd() 2,
         // getNumTF() 3 and row 1 selected, element 6 is read.
         Vector entry = (Vector)refD.eventQVec.elementAt(ind+refD.eQThr.getNumTF()+refD.eQThr.getEQInd());
         String kind = String.valueOf(entry.elementAt(0));
         Object ob;
         int clickedRow;
         if(kind.equals("actionPerformed")) {
            ActionEvent ev = (ActionEvent)entry.elementAt(1);
            detL.setText("Action Event");
            detTA.setText("");
            detTA.append("Type:  "+ev.getActionCommand()+"\n"); 
            // Action entries come in three layouts: size 3 holds a table at index 2, size 4 holds
            // a tree path or a string at index 3, and size 5 holds extra information, table and
            // tree path at indexes 2 to 4.
            if(entry.size()==3) {
               detTA.append("Table:  "+entry.elementAt(2)+"\n"); }
            else if(entry.size()==4) {
               ob = entry.elementAt(3);
               // A string in the last slot is shown as extra information and the tree path is
               // reported as none.
               if(ob instanceof String) { 
                  detTA.append("Tree Path:  none\n"); 
                  detTA.append("Extra Information: "+String.valueOf(ob)+"\n"); }
               else detTA.append("Tree Path:  "+((TreePath)ob).toString()+"\n"); }
            else if(entry.size()==5) {
               detTA.append("Extra Information: "+entry.elementAt(2)+"\n");
               detTA.append("Table:  "+entry.elementAt(3)+"\n");
               detTA.append("Tree Path:  "+((TreePath)entry.elementAt(4)).toString()+"\n"); }
         }
         else if(kind.equals("itemStateChanged")) {
            ItemEvent iev = (ItemEvent)entry.elementAt(1);
            detL.setText("Item Event");
            detTA.setText("");
            ob = iev.getSource();
            try {
               if(ob instanceof JCheckBox) {
                  detTA.append("Type: "+((JCheckBox)ob).getText()+"\n"); }
               else if(ob instanceof JRadioButton) {
                  detTA.append("Type: "+((JRadioButton)ob).getText()+"\n"); }
               else throw new Exception(); }
            catch(Exception e) {
               detTA.append("Type:  Undefined Item Selection.\n"); }
            // Item entries always hold a table at index 2 and may hold a tree path at index 3.
            detTA.append("Table:  "+entry.elementAt(2)+"\n");
            if(entry.size()>3) {
               detTA.append("Tree Path:  "+((TreePath)entry.elementAt(3)).toString()+"\n"); }
            else detTA.append("Tree Path:  none\n"); 
         }
         else if(kind.equals("windowClosing")) {
            detL.setText("Window Event");
            detTA.setText("");
            detTA.append("Type:  Close Application\n"); }

         else if(kind.equals("mouseClicked")) {
            MouseEvent mev = (MouseEvent)entry.elementAt(1);
            detL.setText("Mouse Event");
            detTA.setText("");
            ob = mev.getSource();
            clickedRow = ((Integer)(entry.elementAt(2))).intValue();
            if(ob == refD.wonL) {
               detTA.append("Type:  Web Table. Add Item List. "+refD.wonMod.getElementAt(clickedRow)+"\n"); }
            else if(ob == refD.woffL) {
               detTA.append("Type:  Web Table. Remove Item List. "+refD.woffMod.getElementAt(clickedRow)+"\n"); }
            else if(ob == refD.tableTree) {
               // Clicks on the table tree are described by the tree path at index 4 rather than by
               // a row label.
               detTA.append("Type:  Open Table "+((TreePath)entry.elementAt(4)).toString()+".\n"); }
            else if(ob == refD.tableQueue) {
               detTA.append("Type:  Reinitialize Table. "+refD.tqm.elementAt(clickedRow)+"\n"); }
            else if(ob == refD.searchList) {
               detTA.append("Type:  Search For Item. "+refD.searchModel.elementAt(clickedRow)+"\n"); }
            else if(ob == refD.assocPList) {
               detTA.append("Type:  Initialize Association. "+refD.aplModel.elementAt(clickedRow)+"\n"); }
            // Mouse entries keep the table at index 3 and an optional tree path at index 4.
            detTA.append("Table:  "+entry.elementAt(3)+"\n");
            if(entry.size()>4) {
               detTA.append("Tree Path:  "+((TreePath)entry.elementAt(4)).toString()+"\n"); }
            else detTA.append("Tree Path:  none\n"); 
         }

         // The details panel replaces the command list in the Center slot until Back to Queue is
         // pressed.
         remove(pan);
         add("Center",detPanel);
         invalidate();
         validate();
         repaint(); }
   
      else if(command.equals("Remove Command")) {
         int ind = commandList.getSelectedIndex();
         if(ind==-1) return;
         // The row and the queue entry are removed at matching positions, using the same offset as
         // View Details, so the remaining rows stay aligned with the queue.
         commandList.remove(ind);
         synchronized(refD.syncQI) {
            // The removal runs under the same lock the constructor used while reading the queue.
            refD.eventQVec.removeElementAt(ind+refD.eQThr.getNumTF()+refD.eQThr.getEQInd()); }
      }
      else if(command.equals("Execute Commands")) {
         // Adds the number of rows now listed to the queue thread's count and closes; no entries
         // are removed here, and the larger count shifts the offset used to map rows in later
         // dialogs.
         refD.eQThr.setNumTF(refD.eQThr.getNumTF()+commandList.getItemCount());
         dispose(); }
   }
}
