package PrideDex.data;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

/**
 * The event queue thread. Entries of eventQVec before eQInd are dispatched and still running;
 * the rest wait. With Auto-Execute on, the next waiting entry runs at once; off, only the numTF
 * entries the user released in EQueueDialog run. It also saves changed tables every
 * rDB.getSaverSleep() ms and asks after rDB.activitySleepMax ms without a command.
 */
public class EQueueThread extends Thread {

	BIMDataExec refData;
	private int eQInd = 0, numTF = 0;
	private volatile boolean running = true;
	volatile long lastAct = System.currentTimeMillis();
	long lastSave = lastAct;

	public EQueueThread(BIMDataExec refData) {
		this.refData = refData;
	}

	public int getEQInd() {
		return eQInd;
	}

	public void setEQInd(int i) {
		eQInd = i;
	}

	public int getNumTF() {
		return numTF;
	}

	public void setNumTF(int i) {
		numTF = i;
	}

	/** Ends the thread after the entry it is on. */
	public void finishThread() {
		running = false;
	}

	public void run() {
		while (running) {
			boolean dispatched;
			synchronized (refData.syncQI) {
				dispatched = eQInd < refData.eventQVec.size() && (refData.autoEE.isSelected() || numTF > 0);
				if (dispatched)
					dispatch((Vector)refData.eventQVec.elementAt(eQInd));
			}
			if (dispatched)
				continue;
			long now = System.currentTimeMillis();
			if (now - lastSave > refData.rDB.getSaverSleep()) {
				refData.myActionHandler.saveChangedTables();
				lastSave = System.currentTimeMillis();
			}
			if (now - lastAct > refData.rDB.activitySleepMax) {
				refData.autoDisconnect();
				lastAct = System.currentTimeMillis();
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces the entry by its hold (what follows the event, the extra information left out) and
	 * starts the thread that runs it. Called holding syncQI.
	 */
	void dispatch(Vector entry) {
		if (!refData.autoEE.isSelected())
			numTF--;
		String kind = String.valueOf(entry.elementAt(0));
		Object ev = entry.elementAt(1);
		if (kind.equals("windowClosing"))
			refData.closeApplication();
		Vector hold = new Vector(entry.subList(2, entry.size()));
		String extra = null;
		if (kind.equals("actionPerformed") && hold.size() == 3) {
			extra = String.valueOf(hold.remove(0));
		} else if (kind.equals("actionPerformed") && hold.size() == 2 && hold.elementAt(1) instanceof String) {
			extra = String.valueOf(hold.remove(1));
		}
		synchronized (refData.listIHash) {
			refData.eventQVec.setElementAt(hold, eQInd);
			Object holds = refData.listIHash.get(((EventObject)ev).getSource());
			if (holds instanceof Vector && !kind.equals("actionPerformed"))
				((Vector)holds).addElement(hold);
		}
		eQInd++;
		if (kind.equals("actionPerformed")) {
			ActionListThr alt = new ActionListThr(refData, (ActionEvent)ev, hold);
			if (extra != null)
				alt.setExtraS(extra);
			alt.start();
		} else if (kind.equals("itemStateChanged")) {
			new ItemListThr(refData, (ItemEvent)ev, hold).start();
		} else {
			new MouseEListThr(refData, (MouseEvent)ev, hold).start();
		}
	}
}
