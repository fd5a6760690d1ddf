/*
 * Runs one endless printing loop that takes queued PrinterJobs first in, first out, and prints
 * each while a 1x1 dialog holds that job's image. Callers register a job with addPJ and may attach
 * an image URL and a height reserve keyed by the same job. The constructor sizes the dialog's
 * scaling bounds from the imageable area of the default page in landscape.
 */
package PrideDex.data;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

class PrintThread extends Thread 
 {
  Vector printJobVec = new Vector();
       PrintIDialog pDialog;
  //----------------
  Hashtable imageUHash = new Hashtable();
  Hashtable hVarHash = new Hashtable();
//--------------------------------------------------
  PrintThread()
   {
     PrinterJob pjt = PrinterJob.getPrinterJob();
     PageFormat pageFormat = pjt.defaultPage(new PageFormat());
       pageFormat.setOrientation(PageFormat.LANDSCAPE);
     // The imageable size is rounded to the nearest integer, and these values become the dialog's
     // scaling bounds for jpg images.
     int iwidth = (int)Math.rint(pageFormat.getImageableWidth());
     int iheight= (int)Math.rint(pageFormat.getImageableHeight());
      pDialog = new PrintIDialog(iwidth, iheight);
      pDialog.setSize(1,1);
      pDialog.setLocation(0,0);
      pDialog.setVisible(false);
   }
  //---------------  
  public void addHVar(PrinterJob pj, int hv)
    {
      // A job given an image URL also needs an hVar here, because run unboxes this entry with no
      // null check.
      hVarHash.put(pj, new Integer(hv)); 
    }
 //-----------------------------------------  
  public void addImageURL(PrinterJob pjob, URL thisU)
   {
     imageUHash.put(pjob, thisU); 
   }//end METHOD
//-----------------------
  public void addPJ(PrinterJob pj)
   { 
     printJobVec.addElement(pj);
   }
//---------------------
  public void run()
     {
       while(true)
       { 
         // An empty queue is polled once a second, and an interrupt during the sleep is ignored.
         if(printJobVec.size() == 0)
          {
            try
             {
               Thread.sleep(1000);
              }catch(Exception e){}
           }
          else
            {
               try
                {
                 synchronized(pDialog.syncPDialog)
                   {
                    // The job, its URL and its hVar are each removed, so every map entry serves
                    // exactly one print.
                    PrinterJob pj = (PrinterJob)(printJobVec.remove(0));
                    Object imageURL = imageUHash.remove(pj);
                     if(imageURL != null)
                       {
                         // hVar is set before setImage because setImage reads it when scaling.
                         pDialog.setHVar(((Integer)(hVarHash.remove(pj))).intValue());
                         pDialog.setImage((URL)imageURL);
                       }
                     pDialog.setVisible(true);
                     pDialog.toBack();
                     pj.print();
                     pDialog.setVisible(false);
                   }//end synchronized 
                 }//end try  
               catch(PrinterException pee)
                 {
                   pee.printStackTrace();
                   // After a printing failure the dialog is hidden, and the loop goes on to the
                   // next job.
                   pDialog.setVisible(false);
                 }
              }//end (iif -else) test 
        }//end (while) LOOP
     }//END METHOD             
//-------------------------------------------------------------------
   }// END BIG CLASS
//--------------------------END CLASS DEFINITION FILE-----------------------------
