/*
 * Shows server settings as label/text-field pairs plus a text area for accepted binary file types,
 * filling them from refD.rDB.retrieveSSettings when built and again on initRD. Apply Settings
 * writes them back with setSSettings. Fields are found by position: text fields sit at odd indexes
 * of the grid panel that is component 0 of pan, and the text area is component 1 of the panel at
 * pan index 1. Done sets the volatile finished flag for a polling thread and disposes the dialog.
 */
package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ServerSettingsDialog extends Dialog implements ActionListener{
	BIMDataExec refD;
	Label thLabel;
	Panel pan=new Panel();
	Panel chpan=new Panel();
	Button ddon=new Button("Done"),aSBut=new Button("Apply Settings");
	volatile boolean finished=false;
	
	public ServerSettingsDialog(Frame cfrm,String inStr,String thrLabIn){
		super(cfrm,inStr,false);
		refD=(BIMDataExec) cfrm;
		thLabel=new Label(thrLabIn);
		add("North",thLabel);
		
		ddon.addActionListener(this);
		aSBut.addActionListener(this);
		
		pan.setLayout(new BorderLayout());
		Container settingsC=new Panel();
		settingsC.setLayout(new BorderLayout());
		Container panelC=new Panel();
		settingsC.add("Center",pan);
		settingsC.add("South",aSBut);
		// Nine rows of two give 18 components; the loader and Apply Settings both rely on this
		// layout.
		panelC.setLayout(new GridLayout(9,2));
		panelC.add(new Label("Server port number: "));
		// The port field is read-only and Apply Settings starts past it, so the port is loaded but
		// never sent back.
		TextComponent comp=new TextField();
		comp.setEditable(false);
		panelC.add(comp);
		panelC.add(new Label("Minutes in between auto-saves:"));
		panelC.add(new TextField());
		panelC.add(new Label("Minutes of inactivity before auto-disconnect"));
		panelC.add(new TextField());
		panelC.add(new Label("Minutes to respond after auto-disconnect warning"));
		panelC.add(new TextField());
		panelC.add(new Label("Maximum number of login attempts:"));
		panelC.add(new TextField());
		panelC.add(new Label("Maximum number of bytes for user log:"));
		panelC.add(new TextField());
		panelC.add(new Label("Maximum number client connections:"));
		panelC.add(new TextField());
		panelC.add(new Label("Maximum queue size:"));
		panelC.add(new TextField());
		panelC.add(new Label("Maximum number of bytes for binary files:"));
		panelC.add(new TextField());
		
		
		Container binBox=new Panel();
		binBox.setLayout(new BorderLayout());
		binBox.add("West",new Canvas(){
				// a Canvas asks for no width, so West would give the help text none
				public Dimension getPreferredSize(){
					return new Dimension(refD.d.width/4,0);
				}
				public void paint(Graphics g){
					FontMetrics fonts=g.getFontMetrics();
					int offsetBy=fonts.getHeight();
					// Centres the three help lines vertically: with height 200 and font height 16,
					// they are drawn at y 92, 108 and 124.
					int sizeY=getSize().height,startY=sizeY/2-offsetBy/2;
					g.drawString(new String(
					    "Comma delimited list of binary files"),40,
					    startY);
					g.drawString(new String(
					    "the server should accept(exe,mpeg,jpg)"),40,
					    startY+offsetBy);
					g.drawString(new String(
					    "Enter a single \".\" to accept all types"),40,
					    offsetBy+startY+offsetBy);
				}
		});
		binBox.add("Center",new TextArea());
		pan.add("North",panelC);
		pan.add("Center",binBox);
		chpan.add(ddon);
		add("Center",settingsC);
		add("South",chpan);
		// For refD.d 1200x900 the dialog is 1150x750, placed at (120,90).
		setSize(refD.d.width/2+refD.d.width/3+refD.d.width/8,
		    refD.d.height/2+refD.d.height/3);
		setLocation(refD.d.width/10,refD.d.height/10);
		panelC=(Panel) pan.getComponent(0);
		try{//initialize with saved text values
		// All entries but the last fill the text fields at 1, 3, 5 and so on, and the last fills
		// the text area, so 10 entries fill all nine fields including the port. An empty array
		// fails on the text-area index, and any exception shows one fixed message.
		String[] resp=refD.rDB.retrieveSSettings();
			int field=1;
			for(int i=0;i<resp.length-1;i++){
				((TextField) panelC.getComponent(field)).setText(resp[i]);
				field+=2;
			}
			((TextArea) 
			((Panel) pan.getComponent(1)).getComponent(1)).setText(
			    resp[resp.length-1]);
			
		}
		catch(Exception e){
			refD.myRClient.setLText(new String(
				"Error. Failed to retrieve server settings"),true,
				new Exception());
		}

	}
	
	public void actionPerformed(ActionEvent ae){
		String acA;
		Container resC;
		acA=ae.getActionCommand();
		if(acA.equals("Done")){
			setFinished(true);//close this dialog
			dispose();
		}
		else if(acA.equals("Apply Settings")){
			resC=(Panel) pan.getComponent(0);
			int compCount=resC.getComponentCount();
			// With 18 components there are 9 slots; starting at 3 fills 8 of them, and j ends at 8
			// for the text area, so the written array has 9 entries while loading fills 10 fields.
			String[] settingsS=new String[compCount/2];
			int j=0;
			for(int i=3;i<compCount;i+=2){
				settingsS[j++]=((TextField) resC.getComponent(i)).getText();
			}
			settingsS[j]=((TextArea) 
			((Panel) pan.getComponent(1)).getComponent(1)).getText();
			try{
				refD.rDB.setSSettings(settingsS);
			}
			catch(Exception e){
				refD.myRClient.setLText(new String(
					"Error writing new settings to server"),true,
					new Exception());
			}
		}
	}

	/**
	 * Uses the same take-child-0 removal as initCUD; only Buttons have this dialog as listener to
	 * remove.
	 */
	public void cleanUpD(Component inComp){
			if(inComp instanceof Container){
				Container resC=(Container) inComp;
				int compCount=resC.getComponentCount();
				for(int i=0;i<compCount;i++){
					Component tempC=resC.getComponent(0);
					resC.remove(tempC);
					cleanUpD(tempC);
				}
			}
			else if(inComp instanceof Button){
				Button resButton=(Button) inComp;
				resButton.removeActionListener(this);
				resButton=null;
			}
			else if(inComp instanceof List){
				List resList=(List) inComp;
				resList=null;
			}
			else if(inComp instanceof TextField){
				TextField resTF=(TextField) inComp;
				resTF=null;
			}
			else if(inComp instanceof TextArea){
				TextArea resTA=(TextArea) inComp;
				resTA=null;
			}
			else if(inComp instanceof Label){
				Label resLabel=(Label) inComp;
				resLabel=null;
			}
			else if(inComp instanceof Canvas){
			}

	}
	
	public void initCUD(Container cont){
			int compCount=cont.getComponentCount();
			for(int i=0;i<compCount;i++){
				Component tempC=cont.getComponent(0);
				cont.remove(tempC);
				cleanUpD(tempC);
			}
	}
	
	/**
	 * Fields are cleared and then reloaded from the server, so the dialog shows stored values
	 * rather than earlier unsaved edits.
	 */
	public void initRD(Container cont){
		int cCount=cont.getComponentCount();
		for(int c=0;c<cCount;c++){
			resetD(cont.getComponent(c));
		}
		Panel tP=(Panel) pan.getComponent(0);
		try{//initialize with saved text values
			String[] resp=refD.rDB.retrieveSSettings();
			int field=1;
			for(int i=0;i<resp.length-1;i++){
				((TextField) tP.getComponent(field)).setText(resp[i]);
				field+=2;
			}
			((TextArea) 
			((Panel) pan.getComponent(1)).getComponent(1)).setText(
			    resp[resp.length-1]);
			
		}
		catch(Exception e){
			refD.myRClient.setLText(new String(
				"Error. Failed to retrieve server settings"),true,
				new Exception());
		}
		finished=false;
	}
	
	public boolean isFinished(){
		return finished;
	}
	
	public void resetD(Component comp){
		int curComp=-1;
		if(comp instanceof Container){
			Container cont=(Container) comp;
			int compCount=cont.getComponentCount();
			for(int i=0;i<compCount;i++){
				resetD(cont.getComponent(i));
			}
		}
		else if(comp instanceof List){
			List tList=(List) comp;
			curComp=tList.getSelectedIndex();
			if(curComp!=-1){
				tList.deselect(curComp);
			}
		}
		else if(comp instanceof TextField){
			TextField tField=(TextField) comp;
			tField.setText("");
		}
		else if(comp instanceof TextArea){
			TextArea tArea=(TextArea) comp;
			tArea.setText("");
		
		}
	}
	
	public void setFinished(boolean newVal){
			finished=newVal;
		}

}
