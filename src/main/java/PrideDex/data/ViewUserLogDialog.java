/*
 * A non-modal AWT dialog that lists the log names returned by refD.rDB.getLogNames(true), shows
 * the chosen log's lines, and erases the chosen log through refD.rDB.eraseLog with the same true
 * argument. Names are fetched and insertion-sorted with refD.myActionHandler.compareTheTwo both in
 * the constructor and in initRD before filling the list. A selection change runs itemStateChanged,
 * which reads the log with readLog(..., true) and rewrites the text area. Done sets the volatile
 * finished flag and disposes the dialog; initRD resets components, reloads names and clears the
 * flag, while initCUD and cleanUpD tear the component tree down and detach listeners. Failures are
 * reported through refD.myRClient.setLText.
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

public class ViewUserLogDialog extends Dialog implements ItemListener, ActionListener {
    BIMDataExec refD; // reference to BIMDataExec class
    Label thLabel; // title for this dia
    Panel pan = new Panel();
    Panel chpan = new Panel();
    Button ddon = new Button("Done");
    Button clearLog = new Button("Erase Log File");
    List userList = new List(4);
    /**
     * Created without rows or columns, so its displayed size comes from the BorderLayout centre of
     * pan.
     */
    TextArea logArea = new TextArea();
    /**
     * Volatile so a thread polling isFinished sees the value written from the event-handling code.
     */
    volatile boolean finished = false;
    /**
     * The frame must be a BIMDataExec or the cast throws ClassCastException. The layout is
     * complete before names are fetched, so a fetch error leaves the dialog shown with an empty
     * list.
     */
    public ViewUserLogDialog(Frame frame, String dialogTitle, String dialogLabel) {
        super(frame, dialogTitle, false); // parent, title, modal status
        refD = (BIMDataExec)frame;

        thLabel = new Label(dialogLabel);
        add("North", thLabel);
        userList.addItemListener(this);
        clearLog.addActionListener(this);
        ddon.addActionListener(this);
        chpan.add(ddon);
        pan.setLayout(new BorderLayout());
        // add the user list
        Panel listPan = new Panel();
        listPan.setLayout(new GridLayout(1,1));
        listPan.add(userList);
        pan.add("North", listPan);
        pan.add("Center", logArea);
        pan.add("South", clearLog);
        add("Center", pan);
        add("South", chpan);
        // Integer division on refD.d; a width of 1400 and height of 700 give 700+466 = 1166 by
        // 350+233 = 583, placed at (200, 100).
        setSize((refD.d.width/2) + (refD.d.width/3), (refD.d.height/2) + (refD.d.height/3));
        setLocation(refD.d.width/7, refD.d.height/7);
        // add to user list
        Vector logNames = new Vector();
        // add user names to user list
        try {
            // get the vector of log names
            logNames = refD.rDB.getLogNames(true);
            // create an array for the vector elements
            int lnamesSize = logNames.size();
            // An empty result gives a zero-length array, and every loop below then does nothing.
            String [] lNamesA = new String[lnamesSize];
            // sort the log names
            if(lnamesSize > 0) {
                    lNamesA[0] = String.valueOf(logNames.elementAt(0));
            }
            // Insertion sort: name i is carried left by swapping with its neighbour until
            // compareTheTwo(ID, neighbour) is true or it reaches index 0.
            for(int i=1; i < lnamesSize; i++) {
                    lNamesA[i] = String.valueOf(logNames.elementAt(i));
                    String ID = lNamesA[i];
                    int j =0;
                    for(j=i; j>0; j--) {
                        String kID = lNamesA[j-1];
                        // With names X, Y, Z where compareTheTwo(Z, Y) is false and
                        // compareTheTwo(Z, X) is false, Z swaps twice and the order becomes Z, X,
                        // Y.
                        if(refD.myActionHandler.compareTheTwo(ID, kID) == true) {
                            break;
                        }
                        lNamesA[j] = kID;
                        lNamesA[j-1] = ID;
                    }
            }
            // Each name is added in sorted order and its slot is then nulled.
            for(int i = 0; i < lnamesSize; i++) {
                    userList.add(lNamesA[i]);
                    lNamesA[i] = null;
            }
            // clear the vector
            lNamesA = new String[0];
            // Removing index 0 once per element empties the vector, because the rest shift down
            // after every removal.
            for(int i = 0; i < lnamesSize; i++) {
                 logNames.remove(0);
            }
            // remove vector lognames reference
            logNames = null;
        }  catch(Exception eG) {
                // Errors from fetching or sorting arrive before any name is added, so the list is
                // left empty.
                refD.myRClient.setLText("Error unable to obtain a list of users from server", true, new Exception());
        }
    } // end constructor

    /**
     * Branches on the action command, which for these buttons is their label text.
     */
    public void actionPerformed(ActionEvent userE) {
        String command = userE.getActionCommand();
        if(command.equals("Done") == true) {
            // release the wait
            setFinished(true);
            // finished is set before dispose so anyone waiting on it sees true once the dialog
            // closes.
            dispose();
            return;
        } else if(command.equals("Erase Log File") == true) {
            // No selection means nothing to erase, so the click is ignored.
            int index = userList.getSelectedIndex();
            if(index == -1) {
                return;
            }
            try {
                // The entry stays in the list after erasing; only the text area is emptied. If the
                // call throws, the displayed text is kept.
                refD.rDB.eraseLog(userList.getItem(index), true);
                // set text in the log area to null
                logArea.setText("");
            } catch(Exception eL) {
                refD.myRClient.setLText("Error deleting log file from server", true, new Exception());
                return;
            }
        }
    } // end actionPerformed

    /**
     * Empties a component tree recursively and removes this dialog as action listener from buttons
     * and as item listener from lists.
     */
    public void cleanUpD(Component comp) {
        if(comp instanceof Container) {
            Container contP = (Container)comp;
            int cn = contP.getComponentCount();
            for(int i=0; i < cn; i++) {
                // Index 0 is always taken because each removal shifts the remaining children; the
                // count read beforehand fixes how many removals happen.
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
    }

    /**
     * Strips every direct child of the container and hands each one to cleanUpD, leaving the
     * container empty.
     */
    public void initCUD(Container dialogContainer) {
        int cn = dialogContainer.getComponentCount();
        for(int i=0; i < cn; i++) {
            // Always index 0 for the same reason as in cleanUpD: removal shifts the remaining
            // children down.
            Component subComp = dialogContainer.getComponent(0);
            dialogContainer.remove(subComp);
            cleanUpD(subComp);
        }
    }

    /**
     * Resets every component under the given container, then refetches and re-sorts the names and
     * clears finished.
     */
    public void initRD(Container dialogContainer) {
        int cn = dialogContainer.getComponentCount();
        for(int i=0; i < cn; i++) {
            // getComponent(i) is safe here because resetD never removes children.
            Component subComp = dialogContainer.getComponent(i);
            resetD(subComp);
        }
        // Cleared first so reloaded names are not appended to old ones; a failed reload leaves it
        // empty.
        userList.removeAll();
        Vector logNames = new Vector();
         // add to user list
        // add user names to user list
        try {
            // get the vector of log names
            logNames = refD.rDB.getLogNames(true);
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
            // clear the vector
            lNamesA = new String[0];
            for(int i = 0; i < lnamesSize; i++) {
                 logNames.remove(0);
            }
            logNames = null;
        } catch(Exception eG) {
                refD.myRClient.setLText("Error unable to obtain a list of users from server", true, new Exception());
        }
        // Reset even if the reload failed, so isFinished stays false until Done is pressed again.
        finished = false;
    } // end initRD

    public boolean isFinished() {
        return finished;
    }

    /**
     * Fires on every selection change; an event that leaves no selected index is ignored.
     */
    public void itemStateChanged(ItemEvent userC) {
        int index = userList.getSelectedIndex();
        if(index == -1) {
            return;
        }
        Vector logLines = new Vector();
        try {
            // get the vector of log lines
            logLines = refD.rDB.readLog(userList.getItem(index), true);
        } catch(Exception eK) {
            refD.myRClient.setLText("Error unable to obtain log file from server", true, new Exception());
            return;
        }
        int llsize = logLines.size();
        // Cleared only once the read succeeds, then every line is appended with a newline, so
        // three lines produce three terminated lines of text.
        logArea.setText("");
        for(int i = 0; i < llsize; i++) {
            String logLn = String.valueOf(logLines.elementAt(i)) + "\n";
            logArea.append(logLn);
        }
    } // end itemStateChanged

    /**
     * Recurses through containers without removing anything, deselecting the selected List entry
     * and emptying any TextArea; buttons and labels are untouched.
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

    // this should not be set directly from the outside, use this whenever the finished item needs to be changed
    public void setFinished(boolean vfinished) {
        // make the assignment
        finished = vfinished;
    }   // end setfinished
} // end class ViewUserLogDialog
