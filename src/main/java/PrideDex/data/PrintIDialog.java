/*
 * Shows one page image in a label while it prints. setImage loads the image from a URL and, for
 * files ending in jpg or jpeg, scales it to the page width and to the page height minus hVar.
 * setHVar must therefore be called before setImage for the reserved height to take effect.
 */
package PrideDex.data;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

class PrintIDialog extends JDialog 
 {
      /**
       * new String gives a distinct object used only as a lock, which PrintThread holds while it
       * sets the image and prints.
       */
      String syncPDialog = new String("");
      URL uthImage;
      JLabel thJL = new JLabel();
      Image thImage;
      Toolkit thTK;
   //-----------------------------------
      int pWidth,pHeight;
   //-----------------------------------
     int hVar;
   //-----------------------------------
  PrintIDialog(int pageWidth, int pageHeight)
    {
      getContentPane().add("Center",thJL);
      thTK = Toolkit.getDefaultToolkit(); 
      pWidth = pageWidth;
      pHeight= pageHeight;
    }
 //---------------   
   public void setHVar(int hV)
     {
       hVar= hV;
     }
 //--------------------------------   
  public void setImage(URL thImageURL)
    {
     String surlVal = thImageURL.getFile();  
     // The kept tail includes the last '/', so "/.jpg" has length 5.
     String surlVal2= surlVal.substring(surlVal.lastIndexOf('/'));
     //------------------------ 
         thImage = thTK.createImage(thImageURL);
        if(surlVal2.length() == 5)
         {
          if(surlVal2.substring(2).equalsIgnoreCase("jpg")) 
                thImage = thImage.getScaledInstance(pWidth, (pHeight - hVar), Image.SCALE_DEFAULT);
          }// end TEST
       else if(surlVal2.length() > 5)
          {
            // For /photo.jpeg the last three characters are peg, so the four-character jpeg test
            // decides. Any other image keeps its natural size.
            String ndVal = surlVal2.substring((surlVal2.length() - 3));
          if(ndVal.equalsIgnoreCase("jpg"))
                 thImage = thImage.getScaledInstance(pWidth, (pHeight - hVar), Image.SCALE_DEFAULT);
             else if(surlVal2.substring((surlVal2.length() - 4)).equalsIgnoreCase("jpeg"))
                      thImage = thImage.getScaledInstance(pWidth, (pHeight - hVar), Image.SCALE_DEFAULT);
            }//end TEST2
    //------------------------
       thJL.setIcon(new ImageIcon(thImage));
       repaint();
   } //END METHOD setImage
//------------------------       
}// END CLASS                
//------------------------------END CLASS DEFINITION FILE--------------------------
