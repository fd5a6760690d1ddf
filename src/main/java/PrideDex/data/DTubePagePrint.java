/*
 * Prints BIMData rows as a ruled table, one band per row and one column per entry of the first
 * row, with an optional bold title wrapped across the top. drawObjects works out how many rows fit
 * the imageable area. It moves the rest into a new instance, wraps that in a landscape PrinterJob
 * and hands it to the PrintThread given by setPContext, so long tables continue on further jobs.
 * print reports a page when drawing completes and NO_SUCH_PAGE when it throws.
 */
package PrideDex.data;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Vector;

public class DTubePagePrint implements Printable{
  Vector itemStore=new Vector();
  PrintThread printContext;
  String title="Untitled";
  boolean isTitleP=false;
  public void add(Object o){
    itemStore.addElement(o);
  }
  public void drawObjects(Graphics g,PageFormat pf)throws Exception{
    int size=itemStore.size();
    if(size==0)
      return;
    // The column count comes from the first row; every row's getData must hold at least that many
    // entries, or the index error makes print return NO_SUCH_PAGE.
    int numberOIndexedCol=((BIMData)itemStore.elementAt(0)).getSize();
    //numberOIndexedCol for length of first data type
    double maxX=pf.getImageableX()+3;
    double maxY=pf.getImageableY()+3;
    double constWidth=pf.getImageableWidth()-6;
    double constHeight=pf.getImageableHeight()-6;
    // Insets the area a few points: with imageableX 72 and width 648, sx is 76 and constSx is 638.
    int sx=(int)(Math.rint(maxX)+1);
    int sy=(int)(Math.rint(maxY)+1);
    int constSx=(int)(Math.rint(constWidth)-4);
    int constSy=(int)(Math.rint(constHeight)-4);
    int formatHeight=0;
    FontMetrics workFm;
    Font workF;
    Font savedF=g.getFont();
    if(isTitleP){
      int lineCount=0;
      workF=savedF.deriveFont(Font.BOLD,new Integer(18).floatValue());
      workFm=g.getFontMetrics(workF);
      formatHeight=workFm.getHeight();
      int pixelLength=workFm.stringWidth(title);
      // Lines = floor(pixels/width + 1), so a 1000-pixel title on 638 takes 2; the title is then
      // cut into equal character counts, and the last line takes the remainder.
      lineCount=new Double(java.lang.Math.floor(new Integer(pixelLength).doubleValue()/new Integer(constSx).doubleValue()+1)).intValue();
      int strChunk=(title.length())/lineCount;
      g.setFont(workF);
      g.drawString(title.substring(0,strChunk),sx,sy+formatHeight);
      for(int i=1;i<lineCount-1;i++){//draw the middle lines(i>0, i++, i+1<lineCount)
        g.drawString(title.substring((title.length()/lineCount)*i,(title.length()/lineCount)*(i+1)),sx,sy+formatHeight*(i+1));
      }
      if(lineCount>1)
        g.drawString(title.substring((title.length()/lineCount)*(lineCount-1),title.length()),sx,sy+formatHeight*(lineCount));
      // The title lines come off the table's top and its usable height.
      sy+=formatHeight*lineCount;
      constSy-=formatHeight*lineCount;
      g.setFont(savedF);
    }//end if(isTitleP)
    // constSx/numberOIndexedCol is integer division, so the width is rounded down before rint and
    // then reduced by 1.
    int sx_chunk=(int)(Math.rint(constSx/numberOIndexedCol)-1);
    int sy_chunk=-1;
    workF=g.getFont();
    workFm=g.getFontMetrics(workF.deriveFont(new Integer(g.getFont().getSize()).floatValue()));
    formatHeight=workFm.getHeight();
    //formatHeight for determin height of current font
    int constNOSY=size;//gets reduced in the following loop
    // Drops rows until each gets more height than a text line. With 400 points, 50 rows and a
    // 15-point line, 400/26 gives 15, so 25 rows stay with sy_chunk 16. If even one row can't fit,
    // the exception ends this page.
    while((sy_chunk=(int)java.lang.Math.rint(constSy/constNOSY))<=formatHeight){
      if(constNOSY==1){
        throw new Exception();
      }//end if(constNOSY==1)
      constNOSY--;
    }//while((sy_chunk=constSy/constNOSY)<=formatHeight)
    if(constNOSY<size){
      DTubePagePrint next_form=new DTubePagePrint();
      next_form.setPContext(printContext);
      // Removing at index constNOSY again and again moves the trailing rows to next_form in order;
      // the new form prints without a title.
      for(int j=constNOSY;j<size;j++){
        next_form.add(itemStore.remove(constNOSY));
      }//end for(int j=constNOSY;j<size;j++)
      Book next_form_book=new Book();
      PrinterJob nextF_pj=PrinterJob.getPrinterJob();
      PageFormat nextF_pf=nextF_pj.defaultPage(new PageFormat());
      nextF_pf.setOrientation(PageFormat.LANDSCAPE);
      next_form_book.append(next_form,nextF_pf);
      nextF_pj.setPageable(next_form_book);
      //hands the overflow job to the print thread
      printContext.addPJ(nextF_pj);
      size=constNOSY;
    }//end if(constNOSY<size)
    int rect_width=sx_chunk*numberOIndexedCol;
    int rect_height=size*sy_chunk;
//draw the graphics
    for(int i=0;i<(numberOIndexedCol+1);i++){
      g.drawLine(sx+i*sx_chunk,sy,sx+i*sx_chunk,sy+rect_height);
    }//end for(int i=0;i<(numberOIndexedCol+1);i++)
    for(int i=0;i<(size+1);i++){
      g.drawLine(sx,sy+i*sy_chunk,sx+rect_width,sy+i*sy_chunk);
    }//end for(int i=0;i<(size+1);i++)
    workFm=g.getFontMetrics();
    formatHeight=workFm.getHeight();
    // If the font is too tall for a row, findHeight shrinks it; a result of 0 leaves the grid with
    // no text.
    if(formatHeight>=sy_chunk-4){
      formatHeight=findHeight(g,sy_chunk);
      if(formatHeight==0){
          return;
      }//end if(formatHeight==0)
      workFm=g.getFontMetrics();
    }//end if(formatHeight>=sy_chunk-4)
    int BmaxY=sy+2;
    BmaxY+=formatHeight;
    String[] st;
    for(int j=0;j<size;j++){
      st=((BIMData)itemStore.elementAt(j)).getData();
      for(int k=0;k<numberOIndexedCol;k++){
        drawT(g,st[k],BmaxY,formatHeight,sy+(sy_chunk*(j+1)),sx_chunk,workFm,k*sx_chunk+sx);
      }//end for(int k=0;k<numberOIndexedCol;k++)
      BmaxY+=sy_chunk;
    }//end for(int j=0;j<size;j++)
  }//end drawObjects(Graphics g,PageFormat pf)
  /**
   * Wraps text by adding each char's width plus 2. With 8-point chars and stopX 100, the tenth
   * char brings the sum to 100, which reaches 98, so nine are drawn and the rest recurses one line
   * lower. Text that would pass stopY, the cell's bottom, is dropped.
   */
  public void drawT(Graphics g,String toDraw,int currentY,int formatHeight,int stopY,int stopX,FontMetrics fm,int firstX){
    int sum=0;
    int i,j;
    char[] chrA=toDraw.toCharArray();
    StringBuffer buff=new StringBuffer();
    for(i=0;i<chrA.length;i++){
      j=fm.charWidth(chrA[i])+2;
      if((sum+=j)>=stopX-2){
        g.drawString(buff.toString(),firstX+2,currentY);
        break;
      }//end if(sum>=stopX-2)
      else{
        buff.append(chrA[i]);
      }//end else(sum>=stopX-2)
    }//end for(i=0;i<chrA.length;i++)
    if(i==chrA.length)
      g.drawString(buff.toString(),firstX+2,currentY);
    else if(currentY+formatHeight+2<stopY)
      drawT(g,new String(chrA,i,chrA.length-i),currentY+formatHeight+2,formatHeight,stopY,stopX,fm,firstX);
  }//end public void drawT(Graphics g,String toDraw,int currentY,int formatHeight,int stopY,int stopX,FontMetrics fm,int firstX)
  /**
   * Steps down one point at a time until the line height is under constSy-4, then sets that font
   * on g; it returns 0, and leaves g's font unchanged, once the size reaches 0.
   */
  public int findHeight(Graphics g,int constSy){
    int formatHeight;
    Font tempFont=g.getFont();
    int size=tempFont.getSize();
    size--;
    tempFont=tempFont.deriveFont(new Integer(size).floatValue());
    while((formatHeight=g.getFontMetrics(tempFont).getHeight())>=constSy-4){
      if(--size==0)
        return 0;
      tempFont=tempFont.deriveFont(new Integer(size).floatValue());
    }//end while(formatHeight>=constSy-4)
    g.setFont(tempFont);
    return formatHeight;
  }//end public int findHeight(Graphics g,int constSy)
  /**
   * Draws the same table whatever pageIndex is; with no rows it still reports PAGE_EXISTS.
   */
  public int print(Graphics g,PageFormat pf,int pageIndex){
    try{
      drawObjects(g,pf);
      return Printable.PAGE_EXISTS;
    }//end try
    catch(Exception e){
      return NO_SUCH_PAGE;
    }//end catch(Exception e){}
  }//end public int print(Graphics g,PageFormat pf,int pageIndex)
  public void setPContext(PrintThread pt){
    printContext=pt;
  }
  public void setTitle(String s){
    title=s;
  }
  public void setTitleP(boolean b){
    isTitleP=b;
  }
}
