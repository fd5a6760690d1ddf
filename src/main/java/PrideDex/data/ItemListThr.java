package PrideDex.data;

import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.tree.TreePath;

public class ItemListThr extends Thread{
	//Variables
	BIMDataExec refData;
	ItemEvent ieTemp;
	Vector tempACurrHold;
	public ItemListThr(BIMDataExec be, ItemEvent ie, Vector v){
		refData = be; ieTemp = ie; tempACurrHold = v;
	}
	public void run(){
		if(tempACurrHold.size()>1){
			refData.myActionHandler.thrTPs.put(this, (TreePath)tempACurrHold.elementAt(1));
		}
		refData.myActionHandler.thrCURRs.put(this, String.valueOf(tempACurrHold.elementAt(0)));
		try{
			refData.myActionHandler.itemStateChanged(ieTemp);
		}catch(Exception e){ e.printStackTrace(); }
		if(tempACurrHold.size()>1){
			refData.myActionHandler.thrTPs.remove(this);
		}
		refData.myActionHandler.thrCURRs.remove(this);
		Object o;
		synchronized(refData.listIHash){
			if((o=refData.listIHash.get(ieTemp.getSource()))!=null&o==refData.wopen){ 
				Vector vt = (Vector)o;
				vt.removeElementAt(vt.indexOf(tempACurrHold)); 
			}
		}
		synchronized(refData.syncQI){
			refData.eQThr.setEQInd(refData.eQThr.getEQInd()-1);
			synchronized(refData.listIHash){
				refData.eventQVec.removeElementAt(refData.eventQVec.indexOf(tempACurrHold));
			}
		}
	}
}
