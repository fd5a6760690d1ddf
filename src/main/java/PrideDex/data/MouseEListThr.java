package PrideDex.data;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Thread that replays a queued mouse click and then removes its entry from the event queues.
 */
public class MouseEListThr extends Thread
{
  BIMDataExec refData;
  MouseEvent mouseEvent;
  Vector currentValues;

  /**
   * The vector is read by position: 0 holds an Integer index, 1 a value stored as its string form,
   * and 2, when present, a TreePath.
   */
  public MouseEListThr(BIMDataExec bimObj, MouseEvent mEvent, Vector hold)
   {
     refData = bimObj;
     mouseEvent = mEvent;
     currentValues = hold;
   } 
 //--------------------------
  public int getSelIndex()
   {
     int row = 0;
     synchronized(refData.listIHash)
      {
         row =  ((Integer)(currentValues.elementAt(0))).intValue();
      }
    return row;
   } 
//--------------------------    
   public void run()
    {
      if(currentValues.size() > 2)
         refData.myActionHandler.thrTPs.put(this, currentValues.elementAt(2));
      refData.myActionHandler.thrCURRs.put(this, String.valueOf(currentValues.elementAt(1)));
      try
       {
          // Exceptions from the replayed click are printed, and the map entries and queue slots
          // below are released all the same.
          refData.mmw.mouseClicked(mouseEvent);
       }
      catch(Exception e)
      { e.printStackTrace(); }
    if(currentValues.size() > 2)
        refData.myActionHandler.thrTPs.remove(this);
      refData.myActionHandler.thrCURRs.remove(this);    
      synchronized(refData.listIHash)
      {
        Object holds = refData.listIHash.get(mouseEvent.getSource());
        // A source mapped to tableTree or to nothing has no per-source vector to trim.
        if((holds != null) && (holds != refData.tableTree))
           ((Vector)holds).removeElementAt(((Vector)holds).indexOf(currentValues));
       }
     synchronized(refData.syncQI)
      {
        // syncQI is always taken before listIHash here; the queue index drop and the eventQVec
        // removal happen together under both locks.
        refData.eQThr.setEQInd(refData.eQThr.getEQInd() - 1);
        synchronized(refData.listIHash)
         {
            refData.eventQVec.removeElementAt(refData.eventQVec.indexOf(currentValues));
         }
      }
    }//---------------
  }// END CLASS
 //----------------------------END CLASS DEFINITION FILE-------------------------------------
