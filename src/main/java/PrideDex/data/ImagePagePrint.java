/*
 * Prints one landscape page holding an optional bold title above the image in pdContext.thImage.
 * add must run first: it stores the context, measures the default page's imageable area and, when
 * isTitleP is set, splits the title into lines and records the title top in imY1 and the image top
 * in imY2. print then draws only from those stored values, so setTitle and setTitleP must be
 * called before add.
 */
package PrideDex.data;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Vector;

public class ImagePagePrint implements Printable {
	String title = "Untitled";
	boolean isTitleP = false;
	PrintIDialog pdContext;
	int imX;
	volatile int imY;
	volatile int imY1;
	volatile int imY2;
	int imW;
	int imH;
	int titleH;
	int titleLines;
	Vector linesToDraw = new Vector();
	
	public int add(PrintIDialog context) {
		this.pdContext = context;
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat format = job.defaultPage(new PageFormat());
		format.setOrientation(PageFormat.LANDSCAPE);
		// A 1x1 image supplies a Graphics used only to measure the title font.
		Graphics graphics = (new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).getGraphics();
		double imageableX = format.getImageableX();
		double imageableY = format.getImageableY();
		double imageableWidth = format.getImageableWidth();
		double imageableHeight = format.getImageableHeight();
		// Inset one pixel from the imageable origin and one pixel smaller, e.g. an X of 72.4
		// rounds to 72 and becomes 73.
		this.imX = (int)(1.0D + Math.rint(imageableX));
		this.imY = (int)(1.0D + Math.rint(imageableY));
		this.imW = (int)(Math.rint(imageableWidth) - 1.0D);
		this.imH = (int)(Math.rint(imageableHeight) - 1.0D);
		this.imY2 = this.imY;
		
		if (this.isTitleP) {
			Font titleFont = new Font("Dialog", Font.BOLD, 18); 
			FontMetrics metrics = graphics.getFontMetrics(titleFont);
			this.titleH = metrics.getHeight();
			int titleWidth = metrics.stringWidth(this.title);
			// split the title into as many lines as needed to fit the printable width
			this.titleLines = (new Double(Math.floor((new Integer(titleWidth)).doubleValue() / (new Integer(this.imW)).doubleValue() + 1.0D))).intValue();
			int length = this.title.length();
			// Lines are cut by character count, not width: a title 900 wide on imW 700 gives
			// floor(900/700 + 1) = 2 lines, so 30 characters split at 0-15 and 15-30; with one
			// line the whole string is taken.
			this.linesToDraw.addElement(this.title.substring(0, length/this.titleLines));
			
			for(int i = 1; i < this.titleLines-1; ++i) 
				this.linesToDraw.addElement(this.title.substring(length/this.titleLines*i, length/this.titleLines*(i+1)));
			
			if(this.titleLines > 1)
				this.linesToDraw.addElement(this.title.substring(length/this.titleLines*(this.titleLines-1) , length));
					
			
			this.imY1 = this.imY;
			this.imY2 = this.titleH*this.titleLines + this.imY;
			// Returns the height reserved for the title so the caller can allow for it, or 0 when
			// no title is printed.
			return this.titleH*this.titleLines; 
		}	else return 0;
	}

	public int print(Graphics graphics, PageFormat format, int pageIndex){
		if(pageIndex > 0)
			return NO_SUCH_PAGE;
		if(this.isTitleP) {
			Font oldFont = graphics.getFont();
			graphics.setFont(oldFont.deriveFont(Font.BOLD, (new Integer(18)).floatValue()));
			this.imY = this.imY1;
			
			// Baselines start one titleH below imY1 and step down by titleH, so line i sits at imY
			// + titleH*(i+1).
			graphics.drawString(String.valueOf(this.linesToDraw.elementAt(0)), this.imX, this.imY+this.titleH);
			for(int i = 1; i < this.titleLines-1; ++i) 
				graphics.drawString(String.valueOf(this.linesToDraw.elementAt(i)), this.imX, this.imY+this.titleH*(i+1));
			
			if(this.titleLines > 1)
				graphics.drawString(String.valueOf(this.linesToDraw.elementAt(this.titleLines-1)), this.imX, this.imY+this.titleH*this.titleLines);
			
			graphics.setFont(oldFont);
		} 
		
		// The image goes below the title block, or at the top of the imageable area when no title
		// was laid out.
		this.imY = this.imY2;
		graphics.drawImage(this.pdContext.thImage, this.imX, this.imY, null);
		// 0 is PAGE_EXISTS, for the single page.
		return PAGE_EXISTS;
	}

	
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleP(boolean isTitleP) {
		this.isTitleP = isTitleP;
	}
}
