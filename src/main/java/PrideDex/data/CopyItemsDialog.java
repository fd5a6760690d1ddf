/*
 * Builds a non-modal dialog that copies items from a chosen database, passing along the text of
 * the Copy ID field, in one of three modes: Page, All, or a From-To range. The database list is
 * filled from getDbVec of every BIMDTree in refD.treesHash while holding syncTree, both in the
 * constructor and in initRD. Copy Now checks the inputs and calls refD.myActionHandler.copyItems
 * while holding syncTableI. The range fields can be edited only while the range mode is selected,
 * and finished records that Done was pressed.
 */
package PrideDex.data;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

public class CopyItemsDialog extends Dialog implements ItemListener, ActionListener {
    BIMDataExec refD;
    Label thLabel;
    Panel pan = new Panel(), chpan = new Panel();
    Button ddon = new Button("Done"), dCop = new Button("Copy Now");
    TextField djifTF = new TextField(20);
    /**
     * The group makes the three checkboxes mutually exclusive, and Page starts selected, so a mode
     * is always chosen when Copy Now is first pressed.
     */
    CheckboxGroup cbgdjif = new CheckboxGroup();
    Checkbox djifP = new Checkbox("Page",cbgdjif,true),
             djifN = new Checkbox("From # to #",cbgdjif,false),
             djifA = new Checkbox("All",cbgdjif,false);
    TextField djifTFF = new TextField(10), djifTFT = new TextField(10);
    List dbList = new List(4);
    volatile boolean finished = false;

    public CopyItemsDialog(Frame frame,String title,String labelText)
    {
        super(frame,title,false);
        refD = (BIMDataExec)frame;
        thLabel = new Label(labelText);
        add("North",thLabel);

        // Seven rows match the seven components added below: the label, dbList, the ID row, the
        // three mode checkboxes and the range row.
        pan.setLayout(new GridLayout(7,1));

        // Entries are appended in the order that keys() yields the trees, and within each tree in
        // vector order; nothing is sorted.
        synchronized(refD.syncTree) {
            Enumeration enumeration = refD.treesHash.keys();
            while(enumeration.hasMoreElements()) {
                BIMDTree dtree = (BIMDTree)refD.treesHash.get(String.valueOf(enumeration.nextElement()));
                Vector vector = dtree.getDbVec();
                int j = vector.size();
                for(int k = 0;k < j;k++)
                    dbList.add(String.valueOf(vector.elementAt(k)));
            }
            enumeration = null;
        }

        djifP.addItemListener(this);
        djifN.addItemListener(this);
        djifA.addItemListener(this);
        pan.add(new Label("Database to copy from:"));
        pan.add(dbList);
        Panel subPanel = new Panel();
        subPanel.add(new Label("Copy ID:"));
        subPanel.add(djifTF);
        pan.add(subPanel);
        pan.add(djifP);
        pan.add(djifN);
        pan.add(djifA);
        subPanel = new Panel();
        subPanel.setLayout(new GridLayout(1,4));
        subPanel.add(new Label("Start at:"));
        subPanel.add(djifTFF);
        subPanel.add(new Label("Finish at:"));
        subPanel.add(djifTFT);
        // The range fields start read-only to match the initial Page mode, and itemStateChanged
        // unlocks them only for From # to #.
        djifTFF.setEditable(false);
        djifTFT.setEditable(false);
        pan.add(subPanel);
        dCop.addActionListener(this);
        ddon.addActionListener(this);
        chpan.add(dCop);
        chpan.add(ddon);
        djifTF.setText("Default ID");
        add("South",chpan);
        add("Center",pan);
        // For example, a width of 1600 gives 800+533=1333 and a height of 900 gives 450+300=750,
        // placed at 228,128.
        setSize((refD.d.width/2)+refD.d.width/3,(refD.d.height/2)+refD.d.height/3);
        setLocation(refD.d.width/7,refD.d.height/7);
    }

    /**
     * Button action commands default to their labels, so "Done" and "Copy Now" must match ddon and
     * dCop.
     */
    public void actionPerformed(ActionEvent actionevent) {
        String command = actionevent.getActionCommand();
        if(command.equals("Done")){
            setFinished(true);
            dispose();
        }
        else
        if(command.equals("Copy Now"))
        {
            int i;
            // Without a selected database the press is ignored and no message is shown.
            if((i = dbList.getSelectedIndex()) == -1)
                return;
            Checkbox checkbox = cbgdjif.getSelectedCheckbox();
            // The mode is chosen by label text, so these literals must match the checkbox labels
            // in the field initialisers.
            if(checkbox.getLabel().equals("Page"))
                synchronized(refD.syncTableI) {
                    refD.myActionHandler.copyItems(String.valueOf(dbList.getItem(i)),djifTF.getText(),"Page");
                }
            else
            if(checkbox.getLabel().equals("All"))
                synchronized(refD.syncTableI) {
                    refD.myActionHandler.copyItems(String.valueOf(dbList.getItem(i)),djifTF.getText(),"All");
                }
            else
            if(checkbox.getLabel().equals("From # to #"))
            {
                String start = djifTFF.getText();
                // An empty field gets the hint. A leading '*' skips the digit check, so the rest
                // of the text passes unchecked.
                if(start.length() == 0)
                {
                    djifTFF.setText("Digits only or \"*\"(*=0)");
                    return;
                }
                if(start.charAt(0) != '*')
                {
                    int len = start.length();
                    for(int j = 0;j < len;j++)
                        if(!Character.isDigit(start.charAt(j)))
                        {
                            djifTFF.setText("Digits only or \"*\"(*=0)");
                            return;
                        }

                }
                // The finish field gets the same check as the start field, with its own hint text.
                String finish = djifTFT.getText();
                if(finish.length() == 0)
                {
                    djifTFT.setText("Digits only or \"*\"(*=Last Item)");
                    return;
                }
                if(finish.charAt(0) != '*')
                {
                    int len = finish.length();
                    for(int j = 0;j < len;j++)
                        if(!Character.isDigit(finish.charAt(j)))
                        {
                            djifTFT.setText("Digits only or \"*\"(*=Last Item)");
                            return;
                        }

                }
                synchronized(refD.syncTableI) {
                    // The range is encoded as start, a backtick, finish and a backtick. For
                    // example, start "5" and finish "*" become "5`*`".
                    refD.myActionHandler.copyItems(String.valueOf(dbList.getItem(i)),djifTF.getText(),start+"`"+finish+"`");
                }
            }
        }
    }

    /**
     * Removes children at index 0 the same way BackupDatabaseDialog does. Buttons lose this dialog
     * as action listener, and Checkboxes and Lists lose it as item listener.
     */
    @SuppressWarnings("unused")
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

            container = null;
        }
        else
        if(component instanceof Button)
        {
            ((Button)component).removeActionListener(this);
            Button button = (Button)component;
            button = null;
        }
        else
        if(component instanceof Checkbox)
        {
            ((Checkbox)component).removeItemListener(this);
            Checkbox checkbox = (Checkbox)component;
            checkbox = null;
        }
        else
        if(component instanceof List)
        {
            ((List)component).removeItemListener(this);
            List list = (List)component;
            list = null;
        }
        else
        if(component instanceof TextField)
        {
            TextField textfield = (TextField)component;
            textfield = null;
        }
        else
        if(component instanceof Label)
        {
            Label label = (Label)component;
            label = null;
        }
    }

    /**
     * Teardown entry point: empties the container and cleans each removed child recursively.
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
     * Resets the component state, then rebuilds dbList from the trees exactly as the constructor
     * does and clears finished. The selected mode checkbox is not reset.
     */
    @SuppressWarnings("unused")
	public void initRD(Container container)
    {
        int i = container.getComponentCount();
        for(int j = 0;j < i;j++)
            resetD(container.getComponent(j));

        dbList.removeAll();
        synchronized(refD.syncTree) {
            Enumeration enumeration = refD.treesHash.keys();
            while(enumeration.hasMoreElements()) {
                BIMDTree dtree = (BIMDTree)refD.treesHash.get(String.valueOf(enumeration.nextElement()));
                Vector vector = dtree.getDbVec();
                int k = vector.size();
                for(int l = 0;l < k;l++)
                    dbList.add(String.valueOf(vector.elementAt(l)));
            }
            enumeration = null;
        }
        finished = false;
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * Only the range mode makes the two range fields editable; Page and All lock them again.
     */
    public void itemStateChanged(ItemEvent itemevent)
    {
        if(itemevent.getSource() == djifP)
        {
            djifTFF.setEditable(false);
            djifTFT.setEditable(false);
        }
        else
        if(itemevent.getSource() == djifN)
        {
            djifTFF.setEditable(true);
            djifTFT.setEditable(true);
        }
        else
        if(itemevent.getSource() == djifA)
        {
            djifTFF.setEditable(false);
            djifTFT.setEditable(false);
        }
        repaint();
    }

    /**
     * Besides deselecting Lists, it empties every TextField, including djifTF, so the Copy ID
     * field comes back blank rather than "Default ID".
     */
    public void resetD(Component component)
    {
        if(component instanceof Container)
        {
            Container container = (Container)component;
            int j = container.getComponentCount();
            for(int k = 0;k < j;k++)
                resetD(container.getComponent(k));

            container = null;
        }
        else
        if(component instanceof List)
        {
            List list = (List)component;
            int i = -1;
            if((i = list.getSelectedIndex()) != -1)
            {
                list.deselect(i);
                i = -1;
                list = null;
            }
        }
        else
        if(component instanceof TextField)
        {
            ((TextField)component).setText("");
        }
    }

    /**
     * Set to true by the Done handler and cleared by initRD.
     */
    public void setFinished(boolean flag)
    {
        finished = flag;
    }
}
