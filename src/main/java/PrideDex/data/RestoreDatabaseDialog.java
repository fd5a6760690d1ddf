/*
 * Shows the backup files returned by refD.rDB.getAllBackups() in six side-by-side lists and
 * restores the selected ones through rDB.restoreDatabases. The constructor and initRD each fetch
 * the six name arrays, insertion-sort each one with myActionHandler.compareTheTwo, and fill the
 * lists. Each fetch and each restore attempt decrements rDB.iBSR under the rDB.syncBSR lock,
 * whether it succeeds or fails. Done sets the volatile finished flag and disposes the dialog, so
 * another thread can learn through isFinished that the dialog closed. initRD prepares a used
 * dialog to be shown again, and initCUD tears its component tree down.
 */
package PrideDex.data;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RestoreDatabaseDialog extends Dialog implements ActionListener
{

	/**
	 * Cast from the constructor's parent, so that parent must be a BIMDataExec or the cast throws
	 * ClassCastException; it supplies rDB, myRClient, myActionHandler and the size d.
	 */
	BIMDataExec refD=null;

	Label thLabel=null;

	Panel pan=new Panel();
	Panel chpan=new Panel();
	
	/**
	 * Button labels double as the action commands matched in actionPerformed, so changing a label
	 * text also breaks its handling there.
	 */
	Button ddon=new Button("Done");
	
	Button rBUPS=new Button("Restore Backup Files");

	/**
	 * One list per backup kind; the constructor makes catList single-select and the other five
	 * multi-select.
	 */
	List catList=new List(4);
	List templateList=new List(4);
	List tableList=new List(4);
	List userList=new List(4);
	List logList=new List(4);
	List logCList=new List(4);

	/**
	 * Volatile so a thread other than the one running the button handler sees the change made by
	 * setFinished.
	 */
	volatile boolean finished=false;

	public RestoreDatabaseDialog(Frame parentWindow,String title,String ttext)
	{
		// Passing false makes the dialog modeless, so showing it does not block the caller's
		// thread.
		super(parentWindow,title,false);

		refD=(BIMDataExec)parentWindow;

		thLabel=new Label(ttext);
		add("North",thLabel);

		catList.setMultipleMode(false);
		templateList.setMultipleMode(true);
		logList.setMultipleMode(true);
		logCList.setMultipleMode(true);
		userList.setMultipleMode(true);
		tableList.setMultipleMode(true);

		rBUPS.addActionListener(this);
		ddon.addActionListener(this);

		// Stays empty unless the fetch succeeds; haveF then skips the sorting, so a failed fetch
		// leaves every list empty.
		Object [] refO = new Object[0];

		boolean haveF=false;

		try
		{
			// Indexes 0 to 5 of the result are read below as String arrays for tables, templates,
			// catalogs, users, connection logs and error logs.
			refO=refD.rDB.getAllBackups();
			haveF=true;

			// The counter drops by one on the success path and on the failure path alike, so each
			// fetch decrements it exactly once.
			synchronized(refD.rDB.syncBSR)
			{
				refD.rDB.iBSR--;

			}
		}
		catch(Exception exe)
		{
			synchronized(refD.rDB.syncBSR)
			{
				refD.rDB.iBSR--;

			}


			refD.myRClient.setLText(new String("Error obtaining files"), true, new String("n"));
		}

		if(haveF)
		{
			String [] tmpBF = (String [])refO[0];

			// insertion sort; table backups are compared without their 12-character prefix
			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				// Every table backup name needs at least 12 characters, otherwise substring(12)
				// throws here, outside the try above.
				String cit=tmpBF[s].substring(12);

				// The element held in cut walks left one slot per step while compareTheTwo(cit,
				// left neighbour) returns false, and stops at the first true. For example, if the
				// third of three entries gets false against both others, it ends at index 0 and
				// the other two shift right by one.
				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1].substring(12);

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				tableList.add(tmpBF[p]);

			tmpBF=(String [])refO[1];

			// Same insertion sort for templates, but on whole names; the four blocks below repeat
			// it for catalogs, users, connection logs and error logs.
			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				templateList.add(tmpBF[p]);

			tmpBF = (String [])refO[2];

			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				catList.add(tmpBF[p]);

			tmpBF = (String [])refO[3];

			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int o=0;o<tmpBF.length;o++)
				userList.add(tmpBF[o]);

			tmpBF = (String [])refO[4];

			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				logCList.add(tmpBF[p]);

			tmpBF = (String [])refO[5];

			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				logList.add(tmpBF[p]);
		}

		pan.setLayout(new BorderLayout());

		Panel inerP= new Panel();

		// Six equal columns, in the order Tables, Templates, Catalogs, Users, Connection Logs,
		// Error Logs.
		inerP.setLayout(new GridLayout(1,6));

		Panel tpan=new Panel();

		tpan.setLayout(new BorderLayout());

		tpan.add("North",new Label("Tables:"));
		tpan.add("Center",tableList);

		inerP.add(tpan);

		tpan=new Panel();

		tpan.setLayout(new BorderLayout());

		tpan.add("North",new Label("Templates:"));
		tpan.add("Center",templateList);

		inerP.add(tpan);

		tpan=new Panel();

		tpan.setLayout(new BorderLayout());

		tpan.add("North",new Label("Catalogs:"));
		tpan.add("Center",catList);

		inerP.add(tpan);

		tpan=new Panel();

		tpan.setLayout(new BorderLayout());

		tpan.add("North",new Label("Users:"));
		tpan.add("Center",userList);

		inerP.add(tpan);

		tpan=new Panel();

		tpan.setLayout(new BorderLayout());

		tpan.add("North",new Label("Connection Logs:"));
		tpan.add("Center",logCList);

		inerP.add(tpan);

		tpan=new Panel();

		tpan.setLayout(new BorderLayout());

		tpan.add("North",new Label("Error Logs:"));
		tpan.add("Center",logList);

		inerP.add(tpan);

		// The column grid sits in a ScrollPane whose scrollbars are always shown, so content wider
		// than the dialog can be scrolled.
		Container mPan=new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);

		pan.add("Center",mPan);
		pan.add("South",rBUPS);

		chpan.add(ddon);

		add("South",chpan);

		add("Center",pan);

		mPan.add(inerP);

		// With d at 800 by 600 the dialog is 800-100=700 wide and 300+200=500 tall, placed at (40,
		// 60).
		setSize(refD.d.width - (refD.d.width/8),(refD.d.height/2)+(refD.d.height/3));

		setLocation(refD.d.width/20,refD.d.height/10);
	}

	/**
	 * Done closes the dialog. Restore Backup Files runs the restore and leaves the dialog open
	 * either way, so only Done ends it.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		String ac=ae.getActionCommand();
		
		if(ac.equals("Done"))
		{
			setFinished(true);

			dispose();
		}
		else if(ac.equals("Restore Backup Files"))
		{
			refD.myRClient.setLText(new String("Restoring database information"), false, new String("n"));

			String [] templateIt;
			String [] tableIt;
			String [] catIt;
			String [] userIt;
			String [] logIt;
			String [] logCIt;
			
			// getSelectedItems returns an empty array when nothing is chosen, and at most one
			// entry for the single-select catList.
			tableIt=tableList.getSelectedItems();

			templateIt=templateList.getSelectedItems();

			catIt=catList.getSelectedItems();

			userIt=userList.getSelectedItems();

			logIt=logList.getSelectedItems();

			logCIt=logCList.getSelectedItems();

			// Renames whichever thread runs this handler, for a button press normally the AWT
			// event thread; the restore then runs on that thread, so the window is not repainted
			// until restoreDatabases returns.
			Thread.currentThread().setName("Restore Database");

			try
			{
				// Error logs (logIt) are passed before connection logs (logCIt), the reverse of
				// their column order.
				refD.rDB.restoreDatabases(tableIt, templateIt, catIt, userIt, logIt, logCIt);

				// Success and failure both set bSA, clear bsyncR and decrement iBSR under the same
				// lock, so the shared flags end up the same either way.
				synchronized(refD.rDB.syncBSR)
				{
					refD.rDB.bSA=true;

					refD.rDB.bsyncR=false;

					refD.rDB.iBSR--;

				}
			}
			catch(Exception exe)
			{
				synchronized(refD.rDB.syncBSR)
				{
					refD.rDB.bSA=true;

					refD.rDB.bsyncR=false;

					refD.rDB.iBSR--;

				}


				// The early return keeps this error text showing, since the clearing call below
				// runs only after a successful restore.
				refD.myRClient.setLText(new String("Error. Unable to restore database files"), true, exe);
				return;
			}


			// Clears the status text after a successful restore; a failure keeps its error shown.
			refD.myRClient.setLText("", false, new String("n"));

			// Nulls each selected name in the local arrays; the lists themselves keep their items
			// and selections.
			for(int g=0;g<tableIt.length;g++)
				tableIt[g]=null;

			for(int g=0;g<templateIt.length;g++)
				templateIt[g]=null;

			for(int g=0;g<catIt.length;g++)
				catIt[g]=null;

			for(int g=0;g<userIt.length;g++)
				userIt[g]=null;

			for(int g=0;g<logCIt.length;g++)
				logCIt[g]=null;

			for(int g=0;g<logIt.length;g++)
				logIt[g]=null;

			return;
		}
	}

	/**
	 * Recursively detaches a component tree. A container's children are removed from index 0 as
	 * many times as the count read first, because each removal shifts the rest down; with 3
	 * children, index 0 is removed three times. Buttons lose this dialog as listener, and other
	 * leaves need only being detached.
	 */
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
		else if(cmp instanceof List)
		{
			List lst = (List)cmp;

			lst=null;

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

	/**
	 * Entry point for teardown: detaches every direct child of target in the same index-0 way and
	 * passes each one to cleanUpD, leaving target empty.
	 */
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

	/**
	 * Readies the dialog for reuse: clears selections and scroll positions through resetD, empties
	 * all six lists, fetches and sorts the backups again as the constructor does, then clears
	 * finished.
	 */
	public void initRD(Container cnr)
	{
		int cs=cnr.getComponentCount();

		for (int i =0; i < cs; i++)
		{
			Component c=cnr.getComponent(i);

			resetD(c);
		}

		catList.removeAll();

		templateList.removeAll();

		tableList.removeAll();

		userList.removeAll();

		logList.removeAll();

		logCList.removeAll();

		Object [] refO = new Object[0];

		boolean haveF=false;

		try
		{
			// This fetch decrements iBSR once per initRD call, on success or failure, just as the
			// constructor's fetch does.
			refO=refD.rDB.getAllBackups();
			haveF=true;

			synchronized(refD.rDB.syncBSR)
			{
				refD.rDB.iBSR--;

			}
		}
		catch(Exception exe)
		{
			synchronized(refD.rDB.syncBSR)
			{
				refD.rDB.iBSR--;

			}


			refD.myRClient.setLText(new String("Error obtaining files"), true, new String("n"));
		}

		if(haveF)
		{
			String [] tmpBF = (String [])refO[0];

			// insertion sort; table backups are compared without their 12-character prefix
			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s].substring(12);

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1].substring(12);

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				tableList.add(tmpBF[p]);

			tmpBF=(String [])refO[1];

			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				templateList.add(tmpBF[p]);

			tmpBF = (String [])refO[2];

			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				catList.add(tmpBF[p]);

			tmpBF = (String [])refO[3];

			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int o=0;o<tmpBF.length;o++)
				userList.add(tmpBF[o]);

			tmpBF = (String [])refO[4];

			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				logCList.add(tmpBF[p]);

			tmpBF = (String [])refO[5];

			for(int s=1;s<tmpBF.length;s++)
			{
				String cut=tmpBF[s];
				String cit=tmpBF[s];

				for(int i=s;i>0;i--)
				{
					String CIT2=tmpBF[i-1];

					if(refD.myActionHandler.compareTheTwo(cit, CIT2))
						break;
					else
					{
						tmpBF[i]=tmpBF[i-1];
						tmpBF[i-1]=cut;
					}
				}
			}

			for(int p=0;p<tmpBF.length;p++)
				logList.add(tmpBF[p]);
		}

		finished=false;
	}

	public boolean isFinished()
	{
		return finished;
	}

	/**
	 * Recurses through containers and resets any ScrollPane to its top-left after its children;
	 * lists lose a single selection, and other components are left untouched.
	 */
	public void resetD(Component cmp)
	{
		int sidx=-1;

		if(cmp instanceof Container)
		{
			Container cnr=(Container)cmp;

			int cs=cnr.getComponentCount();

			for (int i =0; i < cs; i++)
			{
				Component c=cnr.getComponent(i);

				resetD(c);
			}

			if(cnr instanceof ScrollPane)
			{
				((ScrollPane)cnr).setScrollPosition(0, 0);
			}

			return;
		}
		else if(cmp instanceof List)
		{
			List lst = (List)cmp;

			// getSelectedIndex returns -1 when no item or more than one is selected, so only a
			// lone selection is cleared here; in initRD the removeAll calls that follow drop every
			// item anyway.
			if((sidx=lst.getSelectedIndex())!=-1)
				lst.deselect(sidx);

			return;
		}
	}

	public void setFinished(boolean ifs)
	{
		finished=ifs;
	}

}
