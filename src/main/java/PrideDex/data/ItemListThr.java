/*
 * Runs one queued list event on its own thread: it registers itself in thrCURRs (and thrTPs when
 * hold has a second element), calls itemStateChanged, unregisters, then removes hold from the
 * source's open queue and from eventQVec.
 */
package PrideDex.data;

import java.awt.event.ItemEvent;
import java.util.Vector;

public class ItemListThr extends Thread{
	//Variables
	BIMDataExec refData;
	ItemEvent event;
	Vector hold;
	public ItemListThr(BIMDataExec refData, ItemEvent itemEvent, Vector holdVector){
		this.refData = refData; this.event = itemEvent; this.hold = holdVector;
	}
	public void run(){
		if(hold.size()>1){
			refData.myActionHandler.thrTPs.put(this, hold.elementAt(1));
		}
		refData.myActionHandler.thrCURRs.put(this, String.valueOf(hold.elementAt(0)));
		try{
			refData.myActionHandler.itemStateChanged(event);
		}catch(Exception e){ e.printStackTrace(); }
		if(hold.size()>1){
			refData.myActionHandler.thrTPs.remove(this);
		}
		refData.myActionHandler.thrCURRs.remove(this);
		Object holds;
		synchronized(refData.listIHash){
			if((holds=refData.listIHash.get(event.getSource()))!=null&holds==refData.wopen){ 
				Vector vt = (Vector)holds;
				vt.removeElementAt(vt.indexOf(hold)); 
			}
		}
		// Under syncQI the queue index drops by one as this event's entry leaves eventQVec, taking
		// listIHash second.
		synchronized(refData.syncQI){
			refData.eQThr.setEQInd(refData.eQThr.getEQInd()-1);
			synchronized(refData.listIHash){
				refData.eventQVec.removeElementAt(refData.eventQVec.indexOf(hold));
			}
		}
	}
}
