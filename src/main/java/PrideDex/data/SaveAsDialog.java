/*
 * Asks for a new name in a text field inside a modeless dialog and accepts it only if it contains
 * no backtick or comma. Rename Now stores the text in trName; a valid name sets finished and
 * disposes the dialog, while a rejected one shows an error through refD.myRClient and leaves the
 * dialog open. Cancel sets cancelIt before finishing, so getVerdict returns true after a cancel.
 * initRD clears the text and both flags for reuse, and initCUD and cleanUpD detach the components
 * and remove the buttons' listeners.
 */
package PrideDex.data;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SaveAsDialog extends Dialog implements ActionListener
{

	BIMDataExec refD=null;

	Label thLabel=null;

	Panel pan=new Panel();

	Button dcancel=new Button("Cancel");

	Button dok=new Button("Rename Now");

	TextField tfield=new TextField();

	boolean cancelIt=false;
	/**
	 * Volatile so another thread calling isFinished sees the value that setFinished wrote.
	 */
	volatile boolean finished=false;

	/**
	 * Holds the text from the latest Rename Now press, even a rejected one, and initRD does not
	 * clear it.
	 */
	String trName="";

	public SaveAsDialog(Frame parentWindow,String title,String ttext)
	{
		super(parentWindow,title,false);

		refD=(BIMDataExec)parentWindow;

		thLabel=new Label(ttext);
		add("North",thLabel);

		dcancel.addActionListener(this);

		dok.addActionListener(this);

		add("Center",tfield);

		pan.add(dok);

		pan.add(dcancel);

		add("South",pan);

		// With d at 800 by 600 the dialog is 400+266=666 wide and 200 tall, placed at (114, 300).
		setSize((refD.d.width/2)+(refD.d.width/3),refD.d.height/3);

		setLocation(refD.d.width/7,refD.d.height/2);
	}

	public void actionPerformed(ActionEvent ae)
	{
		String ac=ae.getActionCommand();
		
		if(ac.equals("Cancel"))
		{
			cancelIt=true;

			setFinished(true);

			dispose();
		}
		else if(ac.equals("Rename Now"))
		{
			trName=tfield.getText();

			int tlen = trName.length();
			// Checks every character; an empty name runs no iterations and is accepted.
			for(int g=0;g<tlen;g++)
			{
				char tc=trName.charAt(g);
				if(tc=='`' || tc==',')
				{
					// Returns without setting finished, so the dialog stays up for the name to be
					// corrected.
					refD.myRClient.setLText(new String("Restricted characters used in name(Restricted:\"`\", \",\")"), true, "");

					return;
				}
			}

			setFinished(true);

			dispose();
		}

		return;
	}

	public void cleanUpD(Component cmp)
	{
		if(cmp instanceof Container)
		{
			Container cnr=(Container)cmp;

			int cs=cnr.getComponentCount();

			for (int i =0; i < cs; i++)
			{
				Component mcmp=cnr.getComponent(0);

				cnr.remove(mcmp);

				cleanUpD(mcmp);
			}

			return;
		}
		else if(cmp instanceof Button)
		{
			((Button)cmp).removeActionListener(this);

			Button btn = (Button)cmp;

			btn=null;

			return;
		}
		else if(cmp instanceof TextField)
		{
			TextField txt = (TextField)cmp;

			txt=null;

			return;
		}
		else if(cmp instanceof Label)
		{
			Label lbl = (Label)cmp;

			lbl=null;

			return;
		}

		return;
	}

	public String getTrName()
	{
		return trName;
	}

	public boolean getVerdict()
	{
		return cancelIt;
	}

	public void initCUD(Container target)
	{
		int cs=target.getComponentCount();

		for (int i =0; i < cs; i++)
		{
			Component cmp=target.getComponent(0);

			target.remove(cmp);

			cleanUpD(cmp);
		}

		return;
	}

	public void initRD(Container cnr)
	{
		int cs=cnr.getComponentCount();

		for (int i =0; i < cs; i++)
		{
			Component c=cnr.getComponent(i);

			resetD(c);
		}

		finished=false;

		cancelIt=false;
	}

	public boolean isFinished()
	{
		return finished;
	}

	/**
	 * Empties every TextField in the tree, recursing through containers; other components are left
	 * as they are.
	 */
	public void resetD(Component cmp)
	{
		if(cmp instanceof Container)
		{
			Container cnr=(Container)cmp;

			int cs=cnr.getComponentCount();

			for (int i =0; i < cs; i++)
			{
				Component c=cnr.getComponent(i);

				resetD(c);
			}

			return;
		}
		else if(cmp instanceof TextField)
		{
			TextField txt = (TextField)cmp;

			txt.setText("");

			return;
		}
	}

	public void setFinished(boolean ifs)
	{
		finished=ifs;
	}
}
