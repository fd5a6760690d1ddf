package PrideDex.data;

import java.awt.event.ActionEvent;
import java.util.Vector;

////////
// this class is used to spawn method actionPerformed(ActionEvent )
// for queued events after the event queue is ready for another event.
public class ActionListThr extends Thread {
    BIMDataExec refData;
    ActionEvent event;
    Vector hold;

    String extraS = "";

    public ActionListThr(BIMDataExec refData,
    			 ActionEvent actionEvent,
			 Vector holdVector) {
	this.refData = refData;
	this.event = actionEvent;
	this.hold = holdVector;
    }

    public String getExtraS() {
	return extraS;
    }

    /**
     * Element 0 of the hold vector is stored as this thread's current value, and an optional
     * TreePath is stored at element 1. Both are keyed by this thread so actionPerformed can find
     * them, and both are removed afterwards.
     */
    public void run() {
    	if (hold.size() > 1) {

	    // the tree path for this event is stored per thread,
	    // using this thread as the key.
	    refData.myActionHandler.thrTPs.put(this,hold.elementAt(1));
	}
	refData.myActionHandler.thrCURRs.put(this, String.valueOf(hold.elementAt(0)));

	try {
	    // Handler exceptions are printed, and the cleanup below runs all the same.
	    refData.myActionHandler.actionPerformed(event);}
	catch (Exception ex) {
	    ex.printStackTrace();
	}

	if (hold.size() > 1) {
	    refData.myActionHandler.thrTPs.remove(this);
	}
	refData.myActionHandler.thrCURRs.remove(this);

	// The queue counter is lowered and the held event removed while holding syncQI, then
	// listIHash, in that order.
	synchronized(refData.syncQI) {
	    refData.eQThr.setEQInd(refData.eQThr.getEQInd()-1);
	    synchronized (refData.listIHash) {
		refData.eventQVec.removeElementAt(refData.eventQVec.indexOf(hold));
	    }
	}

    }

    public void setExtraS(String str) {
	extraS = str;
    }
}
