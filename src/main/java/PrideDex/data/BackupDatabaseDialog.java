/*
 * Builds a non-modal dialog that lists the backable database items in six multi-select columns and
 * passes the selected names to the backup call. The constructor and initRD both fetch the item
 * arrays from refD.rDB.getAllBackables, sort each array in place with compareTheTwo and fill one
 * List per array slot. initRD also clears earlier selections and scroll positions, so one dialog
 * instance can be shown again. Each call to getAllBackables or backupDatabases is followed by
 * exactly one decrement of refD.rDB.iBSR under syncBSR, on success and on exception alike. The
 * Done button sets the finished flag, initRD clears it, and initCUD takes the component tree apart
 * and detaches the button listeners.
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

/**
 * The frame passed in must be a BIMDataExec, because the constructor casts it and then reads rDB,
 * myRClient, myActionHandler and d from it.
 */
public class BackupDatabaseDialog extends Dialog implements ActionListener {
    BIMDataExec refD;
    Label thLabel;
    Panel pan = new Panel(), chpan = new Panel();
    Button ddon = new Button("Done"),cBUPS = new Button("Create Backup Files");
    List catList = new List(4),templateList = new List(4),
         logList = new List(4),logCList = new List(4),
         userList = new List(4),tableList = new List(4);
    /**
     * Marked volatile so that a thread polling isFinished sees the value most recently written by
     * setFinished or initRD.
     */
    volatile boolean finished = false;

    public BackupDatabaseDialog(Frame frame,String title,String labelText) {
        // The false argument makes the dialog non-modal, so construction and showing do not block
        // the caller.
        super(frame,title,false);
        refD = (BIMDataExec)frame;
        thLabel = new Label(labelText);
        add("North",thLabel);

        // Multiple mode lets the user pick several entries in each column, and actionPerformed
        // sends all of them through getSelectedItems.
        catList.setMultipleMode(true);
        templateList.setMultipleMode(true);
        logList.setMultipleMode(true);
        logCList.setMultipleMode(true);
        userList.setMultipleMode(true);
        tableList.setMultipleMode(true);

        cBUPS.addActionListener(this);
        ddon.addActionListener(this);

        // fetched guards the fill below: if getAllBackables throws, the six lists stay empty but
        // the dialog is still laid out and sized.
        boolean fetched = false;
        Object backables[] = new Object[0];
        try {
            backables = refD.rDB.getAllBackables();
            fetched = true;
            // The decrement happens in both the success and the failure branch, so the counter
            // changes by one per fetch whichever way the call ends.
            synchronized(refD.rDB.syncBSR) {
                refD.rDB.iBSR--;
            }
        }
        catch(Exception exception) {
            synchronized(refD.rDB.syncBSR) {
                refD.rDB.iBSR--;
            }
            // The boolean is true on the error paths and false on the progress and clear messages
            // in this class.
            refD.myRClient.setLText(new String("Error obtaining files"),true,new String("n"));
        }
        if(fetched) {
            // Slot layout of backables as used below: 0 tables, 1 templates, 2 catalogs, 3 users, 4
            // connection logs, 5 error logs. The arrays are sorted in place.
            String[] atabl = (String[])backables[0];
            int jl;
            // table names are ordered by the part after their 12-character prefix
            for(int i = 1;i < atabl.length;i++) {
                // name is the full name that gets moved, and key is only the comparison key. Every
                // table name must be at least 12 characters, or substring throws outside the try
                // block.
                String name = atabl[i];
                String key = atabl[i].substring(12);
                // Insertion sort. Each step writes name one slot further left and stops once
                // compareTheTwo(key, leftKey) holds, or at slot 0. Example: with [P,Q,R] and
                // R tested against Q and then P, both tests false, R ends first: [R,P,Q].
                for(jl = i;jl > 0;jl--) {
                    String leftKey = atabl[jl-1].substring(12);
                    if(refD.myActionHandler.compareTheTwo(key,leftKey))
                        break;
                    atabl[jl] = atabl[jl-1];
                    atabl[jl-1] = name;
                }
            }
            for(jl = 0;jl < atabl.length;jl++)
                tableList.add(atabl[jl]);

            // Uses the same insertion sort as the tables, except that the whole template name is
            // the comparison key because no prefix is stripped. An array of zero or one entries
            // skips the outer loop and is added unchanged.
            String atn[] = (String[])backables[1];
            int jt;
            for(int i = 1;i < atn.length;i++) {
                String name = atn[i];
                for(jt = i;jt > 0;jt--)
                {
                    String left = atn[jt-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    atn[jt] = atn[jt-1];
                    atn[jt-1] = name;
                }

            }

            for(jt = 0;jt < atn.length;jt++)
                templateList.add(atn[jt]);

            // Slot 2 fills the Catalogs column with the same whole-name sort.
            String acn[] = (String[])backables[2];
            int jc;
            for(int i = 1;i < acn.length;i++) {
                String name = acn[i];
                for(jc = i;jc > 0;jc--)
                {
                    String left = acn[jc-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    acn[jc] = acn[jc-1];
                    acn[jc-1] = name;
                }

            }

            for(jc = 0;jc < acn.length;jc++)
                catList.add(acn[jc]);

            // Slot 3 fills the Users column with the same whole-name sort.
            String aun[] = (String[])backables[3];
            int ju;
            for(int i = 1;i < aun.length;i++) {
                String name = aun[i];
                for(ju = i;ju > 0;ju--)
                {
                    String left = aun[ju-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    aun[ju] = aun[ju-1];
                    aun[ju-1] = name;
                }

            }

            for(ju = 0;ju < aun.length;ju++)
                userList.add(aun[ju]);

            // Slot 4 goes into logCList, which is shown under Connection Logs, and slot 5 below
            // goes into logList under Error Logs. The field names do not follow the slot order.
            String ala[] = (String[])backables[4];
            int jcl;
            for(int i = 1;i < ala.length;i++) {
                String name = ala[i];
                for(jcl = i;jcl > 0;jcl--)
                {
                    String left = ala[jcl-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    ala[jcl] = ala[jcl-1];
                    ala[jcl-1] = name;
                }

            }

            for(jcl = 0;jcl < ala.length;jcl++)
                logCList.add(ala[jcl]);

            String aln[] = (String[])backables[5];
            int jl3;
            for(int i = 1;i < aln.length;i++) {
                String name = aln[i];
                for(jl3 = i;jl3 > 0;jl3--)
                {
                    String left = aln[jl3-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    aln[jl3] = aln[jl3-1];
                    aln[jl3-1] = name;
                }

            }

            for(jl3 = 0;jl3 < aln.length;jl3++)
                logList.add(aln[jl3]);
        }

        pan.setLayout(new BorderLayout());
        Panel gridPanel = new Panel();
        // One row of six equal columns, added in the order Tables, Templates, Catalogs, Users,
        // Connection Logs, Error Logs. Each column is a BorderLayout panel with its label on top
        // and its List in the centre.
        gridPanel.setLayout(new GridLayout(1,6));

        Panel panGridCel = new Panel();
        panGridCel.setLayout(new BorderLayout());
        panGridCel.add("North",new Label("Tables:"));
        panGridCel.add("Center",tableList);
        gridPanel.add(panGridCel);
        panGridCel = new Panel();
        panGridCel.setLayout(new BorderLayout());
        panGridCel.add("North",new Label("Templates:"));
        panGridCel.add("Center",templateList);
        gridPanel.add(panGridCel);
        panGridCel = new Panel();
        panGridCel.setLayout(new BorderLayout());
        panGridCel.add("North",new Label("Catalogs:"));
        panGridCel.add("Center",catList);
        gridPanel.add(panGridCel);
        panGridCel = new Panel();
        panGridCel.setLayout(new BorderLayout());
        panGridCel.add("North",new Label("Users:"));
        panGridCel.add("Center",userList);
        gridPanel.add(panGridCel);
        panGridCel = new Panel();
        panGridCel.setLayout(new BorderLayout());
        panGridCel.add("North",new Label("Connection Logs:"));
        panGridCel.add("Center",logCList);
        gridPanel.add(panGridCel);
        panGridCel = new Panel();
        panGridCel.setLayout(new BorderLayout());
        panGridCel.add("North",new Label("Error Logs:"));
        panGridCel.add("Center",logList);
        gridPanel.add(panGridCel);

        // The scrollbars stay visible even when the grid fits, and the scroll position is reset to
        // 0,0 by resetD.
        ScrollPane scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
        pan.add("Center",scrollPane);
        pan.add("South",cBUPS);
        chpan.add(ddon);
        add("South",chpan);
        add("Center",pan);
        // A ScrollPane holds a single child, so the whole grid panel is added as that one child.
        scrollPane.add(gridPanel);

        // Sizes the dialog from refD.d. For example, 1600 by 900 gives a width of 1600-200=1400
        // and a height of 450+300=750, placed at 80,90.
        setSize(refD.d.width-refD.d.width/8, refD.d.height/2+refD.d.height/3);
        setLocation(refD.d.width/20, refD.d.height/10);
    }

    /**
     * An AWT Button's action command defaults to its label, so the strings compared here must stay
     * equal to the labels given to ddon and cBUPS.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        String command = actionevent.getActionCommand();
        // The flag is set before dispose, so a poller sees finished as true once the dialog goes
        // away.
        if(command.equals("Done")){
            setFinished(true);
            dispose();
        }
        else
        if("Create Backup Files".equals(command))
        {
            // The progress text is replaced after the call: by the empty string on success or by
            // the error text on failure.
            refD.myRClient.setLText(new String("Backing up database information"),false,new String("n"));
            // The six selected-name arrays are passed in the order tables, templates, catalogs,
            // users, errorLogs (from logList) and connLogs (from logCList). A column with nothing
            // selected contributes an empty array.
            String tables[] = tableList.getSelectedItems();
            String templates[] = templateList.getSelectedItems();
            String catalogs[] = catList.getSelectedItems();
            String users[] = userList.getSelectedItems();
            String errorLogs[] = logList.getSelectedItems();
            String connLogs[] = logCList.getSelectedItems();
            try{
                refD.rDB.backupDatabases(tables,templates,catalogs,users,errorLogs,connLogs);
                synchronized(refD.rDB.syncBSR) {
                    refD.rDB.iBSR--;
                }
            }
            catch(Exception exception)
            {
                synchronized(refD.rDB.syncBSR) {
                    refD.rDB.iBSR--;
                }
                // The error path hands over the exception object in place of the "n" string and
                // returns at once, so the empty status below is never written.
                refD.myRClient.setLText(new String("Error. Unable to backup database files"),true,exception);
                return;
            }
            // Runs after a successful backup; a failure keeps its error shown.
            refD.myRClient.setLText("",false,new String("n"));
            for(int i = 0;i < tables.length;i++)
                tables[i] = null;

            for(int j = 0;j < templates.length;j++)
                templates[j] = null;

            for(int k = 0;k < catalogs.length;k++)
                catalogs[k] = null;

            for(int l = 0;l < users.length;l++)
                users[l] = null;

            for(int m = 0;m < connLogs.length;m++)
                connLogs[m] = null;

            for(int i1 = 0;i1 < errorLogs.length;i1++)
                errorLogs[i1] = null;
        }
    }

	/**
	 * Detaches a component subtree. For a Container, the child count is read once and index 0 is
	 * removed that many times, because each removal shifts the remaining children down. Each
	 * removed child is cleaned recursively. Buttons lose this dialog as their action listener, and
	 * other leaf components are left as they are.
	 */
	public void cleanUpD(Component component)
    {
        if(component instanceof Container)
        {
            Container container = (Container)component;
            int i = container.getComponentCount();
            for(int j = 0;j < i;j++)
            {
                Component component_1 = container.getComponent(0);
                container.remove(component_1);
                cleanUpD(component_1);
            }
        }
        else
        if(component instanceof Button)
        {
            ((Button)component).removeActionListener(this);
        }
    }

    /**
     * Entry point for teardown: empties the given container with the same index-0 removal and
     * cleans each removed child, so every Button found in the tree stops calling actionPerformed.
     */
    public void initCUD(Container container)
    {
        int i = container.getComponentCount();
        for(int j = 0;j < i;j++)
        {
            Component component = container.getComponent(0);
            container.remove(component);
            cleanUpD(component);
        }
    }

    /**
     * Prepares the dialog for reuse. It resets each child's selection and scroll state, empties
     * the six lists, then fetches and fills them again with the same slot mapping and sort as the
     * constructor. A change to one fill needs the same change in the other.
     */
    @SuppressWarnings({ "unchecked", "unused" })
	public void initRD(Container container)
    {
        int i = container.getComponentCount();
        for(int j = 0;j < i;j++)
            resetD(container.getComponent(j));

        catList.removeAll();
        templateList.removeAll();
        tableList.removeAll();
        userList.removeAll();
        logList.removeAll();
        logCList.removeAll();
        boolean fetched = false;
    	Object backables[] = new Object[0];
        try{
            backables = refD.rDB.getAllBackables();
            fetched = true;
            synchronized(refD.rDB.syncBSR) {
                refD.rDB.iBSR--;
            }
        }
        catch (Exception exception) {
            synchronized(refD.rDB.syncBSR) {
                refD.rDB.iBSR--;
            }
            refD.myRClient.setLText(new String("Error obtaining files"),true,new String("n"));
        }
        if(fetched) {
            String atabl[] = (String[])backables[0];
            // Tables are again compared by the text after the 12-character prefix, exactly as in
            // the constructor.
            for(int j1 = 1;j1 < atabl.length;j1++)
            {
                String name = atabl[j1];
                String key = atabl[j1].substring(12);
                for(int l1 = j1;l1 > 0;l1--)
                {
                    String leftKey = atabl[l1-1].substring(12);
                    if(refD.myActionHandler.compareTheTwo(key,leftKey))
                        break;
                    atabl[l1] = atabl[l1-1];
                    atabl[l1-1] = name;
                }

            }

            for(int k1 = 0;k1 < atabl.length;k1++)
                tableList.add(atabl[k1]);

            String atn[] = (String[])backables[1];
            for(int i2 = 1;i2 < atn.length;i2++)
            {
                String name = atn[i2];
                for(int l2 = i2;l2 > 0;l2--)
                {
                    String left = atn[l2-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    atn[l2] = atn[l2-1];
                    atn[l2-1] = name;
                }

            }

            for(int j2 = 0;j2 < atn.length;j2++)
                templateList.add(atn[j2]);

            String acn[] = (String[])backables[2];
            for(int k2 = 1;k2 < acn.length;k2++)
            {
                String name = acn[k2];
                for(int i3 = k2;i3 > 0;i3--)
                {
                    String left = acn[i3-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    acn[i3] = acn[i3-1];
                    acn[i3-1] = name;
                }

            }

            for(int l3 = 0;l3 < acn.length;l3++)
                catList.add(acn[l3]);

            String aun[] = (String[])backables[3];
            for(int k3 = 1;k3 < aun.length;k3++)
            {
                String name = aun[k3];
                for(int j3 = k3;j3 > 0;j3--)
                {
                    String left = aun[j3-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    aun[j3] = aun[j3-1];
                    aun[j3-1] = name;
                }

            }

            for(int l5 = 0;l5 < aun.length;l5++)
                userList.add(aun[l5]);

            String ala[] = (String[])backables[4];
            for(int i4 = 1;i4 < ala.length;i4++)
            {
                String name = ala[i4];
                for(int k4 = i4;k4 > 0;k4--)
                {
                    String left = ala[k4-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    ala[k4] = ala[k4-1];
                    ala[k4-1] = name;
                }

            }

            for(int j4 = 0;j4 < ala.length;j4++)
                logCList.add(ala[j4]);

            String aln[] = (String[])backables[5];
            for(int i5 = 1;i5 < aln.length;i5++)
            {
                String name = aln[i5];
                for(int k5 = i5;k5 > 0;k5--)
                {
                    String left = aln[k5-1];
                    if(refD.myActionHandler.compareTheTwo(name,left))
                        break;
                    aln[k5] = aln[k5-1];
                    aln[k5-1] = name;
                }

            }

            for(int i6 = 0;i6 < aln.length;i6++)
                logList.add(aln[i6]);
        }
        // Cleared last, so isFinished reports false until Done is pressed again.
        finished = false;
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * Walks the tree children first. A ScrollPane is then scrolled back to its top-left corner,
     * and a List leaf has its selected index deselected when getSelectedIndex reports one. Other
     * leaves are not touched.
     */
    public void resetD(Component component)
    {
        if(component instanceof Container) {
            Container container = (Container)component;
            int j = container.getComponentCount();
            for(int k = 0;k < j;k++)
                resetD(container.getComponent(k));

            if(container instanceof ScrollPane) {
                ScrollPane scrollpane = (ScrollPane)container;
                scrollpane.setScrollPosition(0,0);
            }
        }
        else
        if(component instanceof List) {
            List list = (List)component;
            int i = -1;
            if((i = list.getSelectedIndex()) != -1)
            {
                list.deselect(i);
            }
        }
    }

    /**
     * Called with true by the Done handler; initRD writes false directly.
     */
    public void setFinished(boolean flag)
    {
        finished = flag;
    }
}
