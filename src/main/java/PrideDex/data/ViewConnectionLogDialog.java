/*
 * A non-modal AWT dialog that lists the log names returned by refD.rDB.getLogNames(false), shows
 * the selected log's lines in a text area, and can erase that log through refD.rDB.eraseLog. The
 * constructor and initRD both fetch the names, insertion-sort them with
 * refD.myActionHandler.compareTheTwo and add them to the list. Selecting an entry runs
 * itemStateChanged, which reads that log and replaces the text area contents. Done sets the
 * volatile finished flag and disposes the dialog; initRD resets the components, reloads the list
 * and clears the flag again, while initCUD and cleanUpD strip the component tree and detach this
 * dialog's listeners. Server errors are reported through refD.myRClient.setLText instead of being
 * thrown.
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
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class ViewConnectionLogDialog extends Dialog implements ItemListener, ActionListener {
    /**
     * Cast from the owning frame in the constructor; every server call, the sizing and the error
     * reporting go through it.
     */
    BIMDataExec refD; // reference to BIMDataExec class
    Label thLabel; // title for this dia
    Panel pan = new Panel();
    Panel chpan = new Panel();
    List userList = new List(4);
    Button clearLog = new Button("Erase Log File");
    Button ddon = new Button("Done");
    TextArea logArea = new TextArea(8, 50);
    /**
     * Volatile so that a thread reading isFinished sees the value written by the event-handling
     * code without further locking.
     */
    volatile boolean finished = false;

    /**
     * Builds the whole layout before fetching names, so a failed fetch still leaves a usable
     * dialog with an empty list. The frame must be a BIMDataExec or the cast throws
     * ClassCastException.
     */
    public ViewConnectionLogDialog(Frame frame, String dialogTitle, String dialogLabel) {
        super(frame, dialogTitle, false);
        refD = (BIMDataExec)frame;
        thLabel = new Label(dialogLabel);
        add("North", thLabel);
        userList.addItemListener(this);
        clearLog.addActionListener(this);
        ddon.addActionListener(this);
        chpan.add(ddon);
        pan.setLayout(new BorderLayout());
        Panel listPan = new Panel();
        listPan.setLayout(new GridLayout(1,1));
        listPan.add(userList);
        pan.add("North", listPan);
        pan.add("Center", logArea);
        pan.add("South", clearLog);
        add("Center", pan);
        add("South", chpan);
        // Integer division on refD.d; with a width of 1200 and height of 900 the dialog becomes
        // 600+400 = 1000 by 450+300 = 750 and is placed at (171, 128).
        setSize((refD.d.width/2) + (refD.d.width/3), (refD.d.height/2) + (refD.d.height/3));
        setLocation(refD.d.width/7, refD.d.height/7);
        Vector logNames = new Vector();
        // add user names to user list
        try {
            // get the vector of log names
            logNames = refD.rDB.getLogNames(false);
            // create an array for the vector elements
            int lnamesSize = logNames.size();
            // Names are copied into an array so they can be reordered in place; with zero names
            // the array is empty and every loop below is skipped.
            String [] lNamesA = new String[lnamesSize];
            // sort the log names
            if(lnamesSize > 0) {
                lNamesA[0] = String.valueOf(logNames.elementAt(0));
            }
            // Insertion sort: each new name ID moves left, swapping with its neighbour, until
            // compareTheTwo(ID, neighbour) returns true or ID reaches index 0. For names A, B, C
            // where compareTheTwo(C, B) is false and compareTheTwo(C, A) is true, C swaps once and
            // the order becomes A, C, B.
            for(int i=1; i < lnamesSize; i++) {
                lNamesA[i] = String.valueOf(logNames.elementAt(i));
                String ID = lNamesA[i];
                int j =0;
                for(j=i; j>0; j--) {
                    String kID = lNamesA[j-1];
                    if(refD.myActionHandler.compareTheTwo(ID, kID) == true) {
                        break;
                    }
                    lNamesA[j] = kID;
                    lNamesA[j-1] = ID;
                }
            }
            // Names are added in sorted order, and each array slot is nulled once it has been
            // added.
            for(int i = 0; i < lnamesSize; i++) {
                userList.add(lNamesA[i]);
                lNamesA[i] = null;
            }
            lNamesA = new String[0];
            // clear the vector
            for(int i = 0; i < lnamesSize; i++) {
                // Removing index 0 lnamesSize times empties the vector, because each removal
                // shifts the remaining elements down.
                logNames.remove(0);
            }
            logNames = null;
        }  catch(Exception eG) {
                // An exception from the fetch or the sort lands here before any name is added, so
                // the list stays empty.
                refD.myRClient.setLText("Error unable to obtain a list of users from server", true, new Exception());
                return;
        }
    }   // end constructor

    /**
     * Commands are matched against the button labels, which AWT uses as the action command when
     * none is set.
     */
    public void actionPerformed(ActionEvent actionE) {
        String command = actionE.getActionCommand();
        if(command.equals("Done") == true) {
            // release the wait
            setFinished(true);
            // The flag is set before dispose so a waiting caller sees finished as true once the
            // dialog closes.
            dispose();
            return;
        } else if(command.equals("Erase Log File") == true) {
            // With nothing selected there is no log to erase, so the click is ignored.
            int index = userList.getSelectedIndex();
            if(index == -1) {
                return;
            }
            try {
                // On success only the text area is cleared; the name stays in the list and
                // selected. On failure the old text remains.
                refD.rDB.eraseLog(userList.getItem(index), false);
                logArea.setText("");
            } catch(Exception eL) {
                refD.myRClient.setLText("Error deleting log file from server", true, new Exception());
                return;
            }
        }
     }  // end actionPerformed

     /**
      * Recursively empties a component tree: containers lose every child, and buttons and lists
      * are detached from this dialog as listeners so they no longer call back into it.
      */
     public void cleanUpD(Component comp) {
        if(comp instanceof Container) {
            Container contP = (Container)comp;
            int cn = contP.getComponentCount();
            for(int i=0; i < cn; i++) {
                // Always takes index 0 because each remove shifts the remaining children down; the
                // count is read once beforehand, so the loop runs exactly that many times.
                Component subComp= contP.getComponent(0);
                contP.remove(subComp);
                cleanUpD(subComp);
            }
            contP = null;
        } else if(comp instanceof Button) {
            ((Button)comp).removeActionListener(this);
            comp = null;
        } else if(comp instanceof List) {
            ((List)comp).removeItemListener(this);
            comp = null;
        } else if(comp instanceof TextArea) {
            TextArea tA = (TextArea)comp;
            tA = null;
        } else if(comp instanceof Label) {
            comp = null;
        }
    } // end cleanupD

    /**
     * Removes each direct child of the given container and passes it to cleanUpD, leaving the
     * container empty.
     */
    public void initCUD(Container dialogContainer) {
        int cn = dialogContainer.getComponentCount();
        for(int i=0; i < cn; i++) {
            Component subComp = dialogContainer.getComponent(0);
            dialogContainer.remove(subComp);
            cleanUpD(subComp);
        }
    } // end initCUD

    /**
     * Clears selections and text throughout the given container, reloads and re-sorts the names
     * from the server, and sets finished back to false.
     */
    public void initRD(Container dialogContainer) {
        int cn = dialogContainer.getComponentCount();
        for(int i=0; i < cn; i++) {
            // getComponent(i) is safe here because resetD removes nothing, so indexes stay stable.
            Component subComp = dialogContainer.getComponent(i);
            resetD(subComp);
        }
        // Emptied before reloading so old names are not duplicated; if the reload fails the list
        // stays empty.
        userList.removeAll();
        Vector logNames = new Vector();
            // add user names to user list
        try {
                // get the vector of log names
            logNames = refD.rDB.getLogNames(false);
            // create an array for the vector elements
            int lnamesSize = logNames.size();
            String [] lNamesA = new String[lnamesSize];
            // sort the log names
            if(lnamesSize > 0) {
                lNamesA[0] = String.valueOf(logNames.elementAt(0));
            }
            for(int i=1; i < lnamesSize; i++) {
                    lNamesA[i] = String.valueOf(logNames.elementAt(i));
                    String ID = lNamesA[i];
                    int j =0;
                    for(j=i; j>0; j--) {
                        String kID = lNamesA[j-1];
                        if(refD.myActionHandler.compareTheTwo(ID, kID) == true) {
                            break;
                        }
                        lNamesA[j] = kID;
                        lNamesA[j-1] = ID;
                        }
                    }
            for(int i = 0; i < lnamesSize; i++) {
                    userList.add(lNamesA[i]);
                    lNamesA[i] = null;
            }
            lNamesA = new String[0];
            // clear the vector
            for(int i = 0; i < lnamesSize; i++) {
                logNames.remove(0);
            }
            logNames = null;
        }  catch(Exception eG) {
                refD.myRClient.setLText("Error unable to obtain a list of users from server", true, new Exception());
        }
        // Cleared even when the reload failed, so isFinished reports false until Done is pressed
        // again.
        finished = false;
    } // end initRD

    public boolean isFinished() {
        return finished;
    }

    /**
     * Runs on each list selection change; an event that leaves no selected index is ignored.
     */
    public void itemStateChanged(ItemEvent itemE) {
        int index = userList.getSelectedIndex();
        if(index == -1) {
            return;
        }
        Vector logLines = new Vector();
        try {
            // On failure the text area keeps whatever log was shown before.
            logLines = refD.rDB.readLog(userList.getItem(index), false);
        } catch(Exception eK) {
            refD.myRClient.setLText("Error unable to obtain log file from server", true, new Exception());
            return;
        }
        int llsize = logLines.size();
        // The area is cleared only after a successful read, then each line is appended with a
        // trailing newline, so lines "a" and "b" give "a\nb\n".
        logArea.setText("");
        for(int i = 0; i < llsize; i++) {
            String logLn = String.valueOf(logLines.elementAt(i)) + "\n";
            logArea.append(logLn);
        }
    } // end itemStateChange

    /**
     * Walks the tree without removing anything, deselecting the selected entry of each List and
     * emptying each TextArea; buttons and labels are left unchanged.
     */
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
        } else if(comp instanceof TextArea) {
            TextArea tA = (TextArea)comp;
            tA.setText("");
        }
    } // end resetD

    // this should not be set directly from the outside
    // use this whenever the finished item needs to be changed
    public void setFinished(boolean vfinished) {
        // make the assignment
        finished = vfinished;
    } // end setfinished

}   // end class ViewConnectionLogDialog
