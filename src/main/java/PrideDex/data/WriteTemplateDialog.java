/*
 * Runs a non-modal, step-by-step dialog that builds a table template as a string array and hands
 * it to the owner's database on Done. Each Input press checks the text field against the current
 * step, stores it in usIn and advances usInCount, which is both the step number and the next write
 * slot. Back walks the same steps in reverse. Each extra label column adds a type-prefixed label
 * to usIn and a line-mode flag to dstate, and Done appends the flags after the labels. finished
 * and cancelIt report the outcome to the caller; initRD readies the dialog for another template
 * and initCUD tears it down.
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
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

//WriteTemplate's window dialog
public class WriteTemplateDialog extends Dialog implements ActionListener{
    /**
     * The owner frame, cast in the constructor; it supplies the screen size, file paths, the
     * status line and the database written on Done.
     */
    BIMDataExec refD;
    
    Label thLabel;
    Panel pan = new Panel(),chpan= new Panel();
    Button ddon = new Button("Done"),dcancel = new Button("Cancel"),dnex = new Button("Input"),dbac= new Button("Back");
    TextField tfield= new TextField();
    
    /**
     * Current capacity of usIn; it grows by 10 when Input reaches the last slot.
     */
    int usInSize=25;
    /**
     * Slot layout: 0 name, 1 and 2 fixed field sizes, 3 to 5 the digit limits and page size, 6 the
     * image answer (replaced by the extra column count on Done), 7 the default image column or
     * "null", 8 the image directory or "null", then type-prefixed extra labels and, after Done,
     * their line-mode flags.
     */
    String[] usIn = new String[usInSize];
    /**
     * Skips 1 and 2. An Input at count n of 7 or more writes slot n+1, so after Done's increment
     * it equals the number of label slots used.
     */
    int usInCount=0;
    boolean firstFields;
           String[] thTWL = new String[8];
    
    /**
     * One "true" or "false" per extra column, "true" meaning single-line entry; it grows along
     * with usIn and stays six shorter.
     */
    String[] dstate = new String[usInSize-6];
    int dscount = 0;
    
    
    CheckboxGroup cbg = new CheckboxGroup();
    Checkbox chtf = new Checkbox("Single line entry",cbg,true);
    Checkbox chta = new Checkbox("Multiple line entry",cbg,false);
    
    CheckboxGroup cht2g = new CheckboxGroup();
    Checkbox cht2t = new Checkbox("Text Storage",cht2g,true),cht2n = new Checkbox("Number Storage",cht2g,false),cht2b = new Checkbox("Binary Storage",cht2g,false);
    
    /**
     * Placed in chpan's fifth cell only when the template has images; ticking it marks the next
     * extra column as the default image column.
     */
    Checkbox defaultImage = new Checkbox("Default Image Column?",false);
    int imageCol=-1;
    
    Vector tempStorage = new Vector();
    /**
     * Set only by Cancel, so getVerdict lets the caller tell a cancel from a successful write.
     */
    boolean cancelIt = false;
    
    /**
     * The owner must be a BIMDataExec or the cast throws ClassCastException. The dialog is
     * non-modal, so completion is reported through isFinished rather than by blocking.
     */
    public WriteTemplateDialog(Frame f,String wt,String labelText){
        super(f,wt,false);
        refD = (BIMDataExec)f;
        thLabel = new Label(labelText);
        add("North",thLabel);
        writeTempl();
        
        // Integer division gives five sixths of d's width and a third of its height; for a
        // 1200x900 d that is 1000x300, placed at (171,450).
        setSize(((refD.d.width/2)+(refD.d.width/3)),(refD.d.height/3));
        setLocation((refD.d.width/7),(refD.d.height/2));
    }
	/**
	 * Volatile so a thread polling isFinished sees the value written on the event thread.
	 */
	volatile boolean finished = false;
    
    /**
     * Input and Back both branch on usInCount, so any change to the step order must change both
     * together, along with the slot layout that Done relies on.
     */
    public void actionPerformed(ActionEvent event){
        /////Buttons
        String c = event.getActionCommand();
        /////if says done - submit template to server
        if(c.equals("Done")){
            // A failed write puts these back, so that Done can be pressed again.
            String[] wasIn = (String[])usIn.clone(), wasState = dstate;
            int wasCount = usInCount;
            // Moves past the last filled slot; with one extra label, count 9 becomes 10, covering
            // slots 0 to 9.
            usInCount++;
            //fix template string array to compensate for annotation count
            if(usInCount+dscount!=usIn.length){
                String[] tempw = new String[usInCount];
                System.arraycopy(usIn,0,tempw,0,usInCount);
                usIn = new String[usInCount+dscount];
                System.arraycopy(tempw,0,usIn,0,usInCount);
                
                String[] tempw2 = new String[dscount];
                System.arraycopy(dstate,0,tempw2,0,dscount);
                dstate = new String[dscount];
                System.arraycopy(tempw2,0,dstate,0,dscount);
            }
            //write annotation column template
            for(int i=0;i<dscount;i++){
                usIn[usInCount++]=dstate[i];
            }
            // Slot 6 still holds the image answer here; it is overwritten with the column count
            // just below.
            if(usIn[6].equalsIgnoreCase("true")){
                int testNum;
                // Column numbers are 1-based: with two extra columns, "2" stays and "3" becomes
                // "null".
                try{ testNum = Integer.parseInt(usIn[7]);
                    // The default image column is reset to "null" when it is not a number or when
                    // it names no extra column.
                    if(testNum>dscount)
                        usIn[7]="null";
                }catch(Exception e){
                    usIn[7]= "null";}
            }
            //set number of annotation columns
            Integer sizefixD = new Integer(dscount);
            usIn[6]=sizefixD.toString();
            // The name in slot 0 is passed as the key with the whole array; finished is set only
            // once the write returns without throwing.
            try{refD.rDB.rewriteTemplate(usIn[0],usIn);
            setFinished(true);
            dispose();}
            catch(Exception e){
                usIn = wasIn; dstate = wasState; usInCount = wasCount;
                refD.myRClient.setLText(new String("Error. Unable to write template to server"),true,new Exception());}
        }
        /////if cancel - go away
        else if(c.equals("Cancel")){
            cancelIt=true;
            setFinished(true);
            dispose();
        }
        /////if input...
        else if(c.equals("Input")){
            /////get text
            String in = tfield.getText();
            /////if at a boundary, start a new array and copy contents over before addingmore
            if(usInCount>=(usInSize-1)){
                // slot usInCount holds the last label entered, so it is copied too
                String[] temp = new String[usInCount+1];
                System.arraycopy(usIn,0,temp,0,usInCount+1);
                // Both arrays grow by 10: starting from 25, usIn becomes 35 and dstate 29, so
                // dstate stays six shorter.
                usIn = new String[usInSize+10];
                System.arraycopy(temp,0,usIn,0,usInCount+1);
                String[] tempR = new String[usInCount-6];
                System.arraycopy(dstate,0,tempR,0,usInCount-6);
                dstate = new String[usInSize+4];
                System.arraycopy(tempR,0,dstate,0,usInCount-6);
                usInSize+=10;
            }
            /////prep input for acceptance into template
            boolean refused=false;
            int usInLen=in.length();
            //If first field, make sure no backquote was entered
            if(usInCount==0){
                // The name is checked for backquotes first, so that message takes precedence over
                // the general error below.
                char ch;
                for(int crep=0;crep<usInLen;crep++){
                    ch= in.charAt(crep);
                    if(ch=='`'){
                        tfield.setText("Invalid entry. Backquote is a restricted character");
                        refused=true;
                    }
                }
                // an empty or restricted name is refused too, as for every branch name
                if(!refused && (usInLen==0 || in.indexOf(',')!=-1 || BIMRMIDB.isRestricted(in))){
                    refD.myRClient.setLText("Error. The name is empty or holds a restricted character", true, "n");
                    refused=true;
                }
            }
            //If the sixth element, make sure it's a boolean
            else if(usInCount == 6){
                // Only "true" or "false" in any case is accepted. On "false" the directory step is
                // skipped by moving one step further here.
                String inCheckImageCol = tfield.getText();
                if(inCheckImageCol.equalsIgnoreCase("true") || inCheckImageCol.equalsIgnoreCase("false")){
                    //if false, skip the image directory step
                    boolean withImages = Boolean.valueOf(tfield.getText()).booleanValue();
                    usIn[6] = tfield.getText();
                    if(!withImages)
                        usInCount++;
                }
                else{
                    tfield.setText("Invalid response. Valid responses are \"true\" or \"false\"");
                    // The message is cleared two seconds later, without holding the event thread.
                    BIMDataExec.later(this, 2000, () -> tfield.setText(""));
                    refused=true;
                }
            }
            //if the seventh element, just accept input
            else if(usInCount == 7){
            }
            //only allow pure numerical entries for fields 2 through 5
            else{
                // Steps 3 to 5 must be all digits, while labels from step 8 on only reject a
                // backquote. An empty entry passes both checks because the loop never runs.
                char ch;
                if(usInCount <=5 && usInCount >= 1)
                    firstFields = true;
                else
                    firstFields=false;
                for(int crep=0;crep<usInLen;crep++){
                    ch= in.charAt(crep);
                    if(firstFields == true){
                        if (!Character.isDigit(ch)){
                            tfield.setText("Invalid entry. This field requires digits only");
                            refused=true;
                            break;
                         }
                    }else{
                        if(ch=='`'){
                            tfield.setText("Invalid entry. Backquote is a restricted character");
                            refused=true;
                            break;
                        }
                    }
                }
            }
            if(refused){
                return;
            }
            //increment count and change label name
            if((usInCount+1)==1){
                // Leaving the name step writes the two field sizes as fixed values "30" and "10",
                // so their prompts are never shown and the next prompt is the text-field limit.
                thLabel.setText(thTWL[2]);
                dbac.setEnabled(true);
                usIn[usInCount+1]="30";
                usIn[usInCount+2]="10";
            }
            else if((usInCount+1)==2){
                thLabel.setText(thTWL[1]);
            }
            else if((usInCount+1)==3){
                thLabel.setText(thTWL[2]);
            }
            else if((usInCount+1)==4){
                thLabel.setText(thTWL[3]);
            }
            else if((usInCount+1)==5){
                thLabel.setText(thTWL[4]);
            }
            else if((usInCount+1)==6){
                thLabel.setText(thTWL[5]);
            }
            else if((usInCount+1)==7){
                thLabel.setText(thTWL[6]);
            }
            //annotation calls here
            else if((usInCount+1)==8){
                // Reached from the directory step, or from the image question when it was answered
                // false and usInCount was advanced. Cell 4 of chpan switches between the
                // default-image checkbox and a blank label so the grid always keeps six cells.
                thLabel.setText(thTWL[7]);
                if(Boolean.valueOf(usIn[6]).booleanValue()){
                    chpan.remove(4);
                    chpan.add(defaultImage,4);
                }
                else{
                    chpan.remove(4);
                    chpan.add(new Label(""),4);
                }
                remove(chpan);
                add("East",chpan);
                invalidate();
                validate();
                doLayout();
                repaint();
                ddon.setEnabled(true);
            }
            if((usInCount+1)>=9){
                // The stored value is the 1-based number of the column being added, dscount+1.
                // Binary is then forced so that column's label always gets the "b" prefix.
                if(defaultImage.getState() == true){
                    Integer imAt = new Integer(dscount+1);
                    usIn[7] = imAt.toString();
                    defaultImage.setState(false);
                    cht2g.setSelectedCheckbox(cht2b);
                }
                if(chtf.getState()==true){
                    dstate[dscount++]="true";
                }
                else{
                    dstate[dscount++]="false";
                }
                // The label goes one slot ahead of usInCount with a one-letter type prefix; for
                // example, "Notes" as text at count 8 goes to slot 9 as "tNotes".
                Checkbox tempcx =cht2g.getSelectedCheckbox();
                if(tempcx==cht2t){
                    StringBuffer deltas = new StringBuffer();
                    deltas.append("t").append(tfield.getText());
                    usIn[usInCount+1]=deltas.toString();
                }
                else if(tempcx==cht2n){
                    StringBuffer deltas = new StringBuffer();
                    deltas.append("n").append(tfield.getText());
                    usIn[usInCount+1]=deltas.toString();
                }
                else if(tempcx==cht2b){
                    StringBuffer deltas = new StringBuffer();
                    deltas.append("b").append(tfield.getText());
                    usIn[usInCount+1]=deltas.toString();
                }
            }
            else if(usInCount==(7)){
                // At step 7, slot 7 starts as "null" (no default image column), and slot 8 gets
                // the directory, or "null" when images are off.
                usIn[usInCount]="null";
                if(usIn[usInCount-1].equalsIgnoreCase("true")){
                    usIn[usInCount+1]=tfield.getText();
                }else{
                    usIn[usInCount+1]="null";
                }
            }
            else if(usInCount==6){}
            else if(usInCount>7){usIn[usInCount+1]=tfield.getText();}
            else{usIn[usInCount]=tfield.getText();}
            // The name step jumps straight to count 3 because slots 1 and 2 were filled with
            // defaults above.
            if(usInCount==0)
                usInCount=2;
            usInCount++;
            
            //reset field with the next default and put cursor back on it
            tfield.setText("");
            // Prefills the next step's suggested value; step 7 suggests a Binaries folder under
            // the owner's fileHome.
            if(usInCount==3)
                tfield.setText("10");
            else if(usInCount==4)
                tfield.setText("100");
            else if(usInCount==5)
                tfield.setText("15");
            else if(usInCount==7)
                tfield.setText(refD.fileHome + refD.fileSep + "Binaries" + refD.fileSep);
            // Each new entry starts with Text Storage selected.
            cht2g.setSelectedCheckbox(cht2t);
            tfield.requestFocus();
            
        }
        else if(c.equals("Back")){
            // With images off the directory step was skipped, so count 8 drops to 7 here; the
            // count-7 branch below then reloads the answer in slot 6 and returns to the image
            // question.
            if(usInCount==8)
                if(usIn[6].equalsIgnoreCase("false")){
                    usInCount--;
                    // the column step's panel and Done go, as on Back from the directory step
                    ddon.setEnabled(false);
                    remove(chpan);
                    validate();
                }
            if(usInCount-1==0){
                tfield.setText(usIn[usInCount-1]);
            }
            //disallow going back fom second field if we're on the thrid
            else if(usInCount-1==2){
                // Steps 1 and 2 are skipped here as well: count is set to 1 so the name in slot 0
                // is reloaded and the decrement below lands on 0.
                thLabel.setText("Enter a template name:");
                dbac.setEnabled(false);
                usInCount=1;
                tfield.setText(usIn[usInCount-1]);
            }
            else if(usInCount-1==3){
                thLabel.setText(thTWL[2]);
                tfield.setText(usIn[usInCount-1]);
            }
            else if(usInCount-1==4){
                thLabel.setText(thTWL[3]);
                tfield.setText(usIn[usInCount-1]);
            }
            else if(usInCount-1==5){
                thLabel.setText(thTWL[4]);
                tfield.setText(usIn[usInCount-1]);
            }
            else if(usInCount-1==6){
                thLabel.setText(thTWL[5]);
                tfield.setText(usIn[usInCount-1]);
            }
            else if(usInCount-1==7){
                // Leaving the first label step with images on: the column panel and Done are
                // withdrawn, and the directory in slot 8 is reloaded.
                thLabel.setText(thTWL[6]);
                ddon.setEnabled(false);
                remove(chpan);
                invalidate();
                validate();
                doLayout();
                repaint();
                tfield.setText(usIn[usInCount]);
            }
            else if(usInCount-1>=8){
                // Undoes one extra column, whose label sits at slot usInCount. The checkbox is
                // ticked again when slot 7 still names this column, whose number is dscount+1
                // after the decrement.
                dscount--;
                thLabel.setText(thTWL[7]);
                if(Boolean.valueOf(usIn[6]).booleanValue()){
                    if(usIn[7]!=null){
                        Integer wrongO = new Integer(dscount+1);
                        String rightO = wrongO.toString();
                        if(rightO.equals(usIn[7]))
                            defaultImage.setState(true);
                    }
                }
                // the label without its type letter
                tfield.setText(usIn[usInCount].substring(1));
            }
            // Every branch ends one step back, with the storage type reset to Text.
            usInCount--;
            cht2g.setSelectedCheckbox(cht2t);
            tfield.requestFocus();
        }
    }
    /**
     * Recursively empties containers, always taking child 0 because each removal shifts the rest
     * down, and detaches this dialog's listener from each Button; the other branches only clear a
     * local variable.
     */
    public void cleanUpD(Component comp){
        if (comp instanceof java.awt.Container){
            Container cont = (Container)comp;
            int count = cont.getComponentCount();
            for (int i=0; i<count; i++) {
                Component temp  = cont.getComponent(0);
                cont.remove(temp);
                cleanUpD(temp);
                temp=null;
            }
            cont=null;
        }
        else if(comp instanceof Button){
            ((Button)comp).removeActionListener(this);
            comp=null;
        }
        else if(comp instanceof Checkbox){
            comp=null;
        }
        else if(comp instanceof TextField){
            comp=null;
        }
        else if(comp instanceof Label){
            comp=null;
        }
    }
    /**
     * True after Cancel until initRD resets it.
     */
    public boolean getVerdict(){
        return cancelIt;
    }
    /**
     * Empties the dialog of components, clears usIn, thTWL and dstate and replaces each with an
     * empty array, then empties tempStorage and sets it to null. Calling initRD afterwards would
     * throw a NullPointerException on tempStorage.
     */
    public void initCUD(Container comp){
        int count = comp.getComponentCount();
        for (int i=0; i<count; i++) {
            Component temp = comp.getComponent(0);
            comp.remove(temp);
            cleanUpD(temp);
            temp=null;
        }
        for(int uid=0;uid<usIn.length;uid++)
            usIn[uid]=null;
        usIn = new String[0];
        for(int uif=0;uif<thTWL.length;uif++)
            thTWL[uif]=null;
        thTWL = new String[0];
        for(int uicd=0;uicd<dstate.length;uicd++)
            dstate[uicd]=null;
        dstate = new String[0];
        int f = tempStorage.size();
        for(int fx=0;fx<f;fx++){
            tempStorage.remove(0);
        }
        tempStorage =null;
    }
	
	/**
	 * Prepares the same dialog for a new template: text fields are cleared recursively, the arrays
	 * return to their starting sizes of 25 and 19, counters and flags reset, and Back and Done are
	 * disabled as in writeTempl.
	 */
	public void initRD(Container comp){
        int count = comp.getComponentCount();
        for (int i=0; i<count; i++) {
            resetD(comp.getComponent(i));
        }
		usInSize=25;
		usIn = new String[usInSize];
		dstate = new String[usInSize-6];
		usInCount=0;
		dscount = 0;
        imageCol = -1;
		tempStorage.removeAllElements();
		defaultImage.setState(false);
		dbac.setEnabled(false);
		ddon.setEnabled(false);
		thLabel.setText("Enter a template name:");
		tfield.setText("");
		finished = false;
		cancelIt = false;
	}
	/**
	 * Polled by the caller because the dialog is non-modal; it is set by Done after a successful
	 * write or by Cancel.
	 */
	public boolean isFinished(){
		return finished;
	}
	/**
	 * Walks every nested container and clears each TextField; other components are left unchanged.
	 */
	public void resetD(Component comp){
        if (comp instanceof java.awt.Container){
           Container cont = (Container)comp;
            int count = cont.getComponentCount();
            for (int i=0; i<count; i++) {
                resetD(cont.getComponent(i));
            }
        }
        else if (comp instanceof TextField){
           ((TextField)comp).setText("");
		}
	}
	public void setFinished(boolean f){
		finished = f;
	}
	
    /**
     * Fills the step prompts, registers this dialog for all four buttons and lays out the field,
     * the button row and the 3x2 column-option grid, whose fifth cell is a blank label that step 8
     * may swap out. chpan joins the dialog only at the label step, and Back and Done start
     * disabled.
     */
    public void writeTempl(){
        thTWL[0]="Enter the size of the fields in the Database editor area(digits only)";
        thTWL[1]="Enter the size of the fields in the Database page display area(digits only)";
        thTWL[2]="Maximum amount of letters to allow in text fields(digits only)";
        thTWL[3]="Maximum amount of letters to allow in text areas(digits only)";
        thTWL[4]="Enter the amount of items to display per page(digits only)";
        thTWL[5]="Database will provide images for entries(\"true\" or \"false\")";
        thTWL[6]="Enter the directory to store image files(C:\\directory1\\directory2\\).";
        thTWL[7]="Enter extra label name and choose entry area type, or click \"Done\"(letters only)";
        
        dnex.addActionListener(this);
        dbac.addActionListener(this);
        dcancel.addActionListener(this);
        ddon.addActionListener(this);
        chpan.setLayout(new GridLayout(3,2));
        chpan.add(chtf);
        chpan.add(cht2t);
        chpan.add(chta);
        chpan.add(cht2n);
        chpan.add(new Label(""));
        chpan.add(cht2b);
        dbac.setEnabled(false);
        ddon.setEnabled(false);
        pan.add(dcancel);
        pan.add(dbac);
        pan.add(dnex);
        pan.add(ddon);
        add("Center",tfield);
        add("South",pan);
    }
}
