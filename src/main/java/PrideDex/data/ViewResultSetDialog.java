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

/**
 * Non-modal dialog that lists the result set names stored in refD.rsHash for the current path and
 * opens the selected one.
 */
public class ViewResultSetDialog extends Dialog implements ActionListener {
    BIMDataExec refD; // reference to BIMDataExec class
    Label thLabel; // title for this dia
    Panel pan = new Panel();
    Panel chpan = new Panel();
    Button ddon = new Button("Done");
    Button vRSB = new Button("View Result Set");
    List resSetList = new List(4);
    volatile boolean finished = false;
    /**
     * The thread whose path keys rsHash. initRD reads it, so call setExeThread first when another
     * thread reuses the dialog.
     */
    Thread exeThread;
    boolean openMod = false;
    public ViewResultSetDialog(Frame frame, String dialogTitle, String dialogLabel, Thread curThread) {
        super(frame, dialogTitle, false); // parent, title, modal status
        refD = (BIMDataExec)frame;
        exeThread = curThread;
        thLabel = new Label(dialogLabel);
        add("North", thLabel);
        ddon.addActionListener(this);
        vRSB.addActionListener(this);
        // The lookup and key enumeration hold syncTableI, so code locking the same object cannot
        // change these tables while names are copied.
        synchronized(refD.syncTableI) {
            String currPath = refD.myActionHandler.getCurrPath(curThread);
            Object currRS = refD.rsHash.get(currPath);
            // check for null and then fill in the list
            if(currRS != null) {
                // Names appear in Hashtable key order and are not sorted, unlike the log dialogs.
                Enumeration eR = ((Hashtable)currRS).keys();
                while(eR.hasMoreElements()) {
                    String rsName = String.valueOf(eR.nextElement());
                    resSetList.add(rsName);
                }
                eR = null;
                currRS = null;
            }
        }
        pan.setLayout(new BorderLayout());
        pan.add("Center", resSetList);
        pan.add("South", vRSB);
        add("Center", pan);
        add("South", ddon);
        // The width is about five sixths of refD.d and the height a third. For 1200 by 900 this
        // gives 1000 by 300, placed at 171, 450.
        setSize((refD.d.width/2) + (refD.d.width/3), (refD.d.height/3));
        setLocation(refD.d.width/7, refD.d.height/2);
    }   // end constructor

    public void actionPerformed(ActionEvent resSetE) {
        String command = resSetE.getActionCommand();
        if(command.equals("Done") == true) {
                // release the wait
            setFinished(true);
            dispose();
            return;
        } else if(command.equals("View Result Set") == true) {
            // With nothing selected, there is nothing to open.
            int index = resSetList.getSelectedIndex();
            if(index == -1) {
                return;
            }
            String result = resSetList.getItem(index);
            // display resultset item
            refD.myActionHandler.openResultSet(result, openMod);
        }
    }   // end actionPerformed

    /**
     * Only the buttons carry this dialog as listener. No listener was added to the list.
     */
    public void cleanUpD(Component comp) {
        if(comp instanceof Container) {
            Container contP = (Container)comp;
            int cn = contP.getComponentCount();
            for(int i=0; i < cn; i++) {
                // Index 0 each pass, because removal shifts the remaining children down. cn fixes
                // the count beforehand.
                Component subComp= contP.getComponent(0);
                contP.remove(subComp);
                cleanUpD(subComp);
            }
            contP = null;
        } else if(comp instanceof Button) {
            ((Button)comp).removeActionListener(this);
            comp = null;
        } else if(comp instanceof List) {
            List aL = (List)comp;
            comp = null;
        } else if(comp instanceof Label) {
            comp = null;
        }
    } // end cleanupD

    /**
     * Leaves the container empty. initRD adds nothing back.
     */
    public void initCUD(Container dialogContainer) {
        int cn = dialogContainer.getComponentCount();
        for(int i=0; i < cn; i++) {
            Component subComp = dialogContainer.getComponent(0);
            dialogContainer.remove(subComp);
            cleanUpD(subComp);
        }
    } // end initCUD

    public void initRD(Container dialogContainer) {
        int cn = dialogContainer.getComponentCount();
        for(int i=0; i < cn; i++) {
            Component subComp = dialogContainer.getComponent(i);
            resetD(subComp);
        }
        // Clear first so refilling does not duplicate names.
        resSetList.removeAll(); // clear the entries
        synchronized(refD.syncTableI) {
            String currPath = refD.myActionHandler.getCurrPath(exeThread);
            Object currRS = refD.rsHash.get(currPath);
            // check for null and then fill in the list
            if(currRS != null) {
                Enumeration eR = ((Hashtable)currRS).keys();
                while(eR.hasMoreElements()) {
                    String rsName = String.valueOf(eR.nextElement());
                    resSetList.add(rsName);
                }
                eR = null;
                currRS = null;
            }
        }

        // Cleared so a later Done can be awaited again.
        finished = false;
    } // end initRD

    public boolean isFinished() {
        return finished;
    }

    public void resetD(Component comp) {
        int selIndx = -1;
        if(comp instanceof Container) {
            Container contP = (Container)comp;
            int cn = contP.getComponentCount();
            for(int i=0; i < cn; i++) {
                Component subComp= contP.getComponent(i);
                resetD(subComp);
            }
        } else if(comp instanceof List) {
            List aL = (List)comp;
            selIndx = aL.getSelectedIndex();
            if(selIndx != -1) {
                aL.deselect(selIndx);
            }
        }
    } // end resetD

    // set the exe thread to know who initiated this
    public void setExeThread(Thread exeT) {
        exeThread = exeT;
    }

    // this should not be set directly from the outside, use this whenever the finished item needs to be changed
    public void setFinished(boolean vfinished) {
        // make the assignment
        finished = vfinished;
    }   // end setfinished

} // end class ViewResultSetDialog
