/*
 * A non-modal AWT dialog for editing a template held as a Vector of strings. sendTemplate lays out
 * one labelled row per fixed entry, plus a label row, a single-line flag row and a
 * Text/Number/Binary choice for each extra column, and receiveTemplate reads the edited values
 * back in entry order. Every label, text field and checkbox group sits in one flat tempStorage
 * vector, indexed by arithmetic on templateCount and extranum, so each method assumes the layout
 * sendTemplate built. Done checks the numeric fields and the image column before setting finished,
 * and Cancel sets finished with a cancel verdict. Typing a new count into the extra-column field
 * adds or removes rows in place.
 */
package PrideDex.data;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Arrays;
import java.util.Vector;

/**
 * The dialog is its own listener for both buttons and for the numeric text fields, so
 * actionPerformed and textValueChanged must tell sources apart themselves.
 */
public class EditTemplateDialog extends Dialog implements ActionListener, TextListener{
    /**
     * The owning frame, cast in the constructor, so the frame must be a BIMDataExec or
     * construction fails with ClassCastException; it supplies myRClient for error text and d for
     * sizing.
     */
    BIMDataExec refD;
    Label thLabel;
    Panel chpan = new Panel();
    Button ddon = new Button("Done");
    Button dcancel = new Button("Cancel");
    boolean cancelIt = false;
    /**
     * Entry j's text field sits at templateCount + extranum + j, and the checkbox group of extra
     * column c sits at templateCount * 2 + extranum + c. With 13 entries extranum is 2, so labels
     * are 0-14, fields 15-27 and groups 28-29.
     */
    Vector tempStorage = new Vector();
    /**
     * -1 until sendTemplate runs; afterwards it stays equal to 9 + 2 * extranum, because rows are
     * added or removed two entries per extra column.
     */
    int templateCount = -1;
    Panel plb = new Panel();
    int extranum = -1;
    TextField imageField;
    /**
     * One panel per extra column, holding the Text, Number and Binary checkboxes in that order;
     * actionPerformed relies on component 2 being the Binary box.
     */
    Panel[] tempCBTNBP = new Panel[0];
    /**
     * Scratch reference shared by sendTemplate, receiveTemplate and textValueChanged; its value
     * between calls has no meaning.
     */
    TextField tfield = new TextField();
    int imageCol = -1;
    /**
     * Volatile, so a thread reading isFinished sees the write made on the AWT event thread when
     * Done or Cancel completes.
     */
    volatile boolean finished = false;

    /**
     * The dialog is non-modal, so callers learn the outcome through isFinished and getVerdict
     * rather than by blocking on show.
     */
    public EditTemplateDialog(Frame frame, String s, String s1){
        super(frame, s, false);
        refD = (BIMDataExec)frame;
        thLabel = new Label(s1);
        add("North", thLabel);
        add("Center", plb);
        // Two rows and one column stack Done above Cancel.
        chpan.setLayout(new GridLayout(2, 1));
        ddon.addActionListener(this);
        dcancel.addActionListener(this);
        chpan.add(ddon);
        chpan.add(dcancel);
        add("South", chpan);
    }

    public void actionPerformed(ActionEvent actionevent){
        String command = actionevent.getActionCommand();
        // The buttons set no action command, so AWT reports each button's label, and these strings
        // must match the labels given to ddon and dcancel.
        if(command.equals("Done")){
            boolean stripped = false;
            // strip non-digit characters from the numeric template fields
            for(int i = templateCount + extranum + 1; i < templateCount + extranum + 8; i++){
                // The range covers entries 1 through 7, which includes the image column field, so
                // that field is digits-only before it is parsed below.
                TextField field = (TextField)tempStorage.elementAt(i);
                String text = field.getText();
                int length = text.length();
                if(length > 0){
                    int removed = 0;
                    boolean changed = false;
                    int pos = 0;
                    // removed counts dropped characters, so the scan stops at the shrinking length.
                    // After a removal pos is stepped back, so the character that moved into that
                    // slot is checked too.
                    do{
                        if(pos >= length - removed)
                            break;
                        // Trace of "1a2b": 'a' at pos 1 is cut to give "12b", and pos returns to 1
                        // with the bound lowered to 3; then 'b' at pos 2 is cut, giving "12", and
                        // the loop ends.
                        if(!Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '-'){
                            stripped = true;
                            changed = true;
                            // A lone remaining character is dropped outright; pos then reaches the
                            // bound and the loop ends.
                            if(text.length() == 1){
                                text = "";
                            } else{
                                text = text.substring(0, pos) + text.substring(pos + 1);
                                pos--;
                                removed++;
                            }
                        }
                        pos++;
                    } while(true);
                    if(changed){
                        // The caret is saved before setText moves it and is restored afterwards,
                        // clamped to the end when the text got shorter.
                        int caret = field.getCaretPosition();
                        field.setText("Digits only");
                        refD.myRClient.setLText(new String("Error invalid characters found"), true, "n");
                        field.setText(text);
                        if(text.length() >= caret)
                            field.setCaretPosition(caret);
                        else
                            field.setCaretPosition(text.length());
                    }
                }
            }

            // When any field was corrected the dialog stays open, so the user sees the stripped
            // values and must press Done again.
            if(stripped){
                return;
            } else{
                int column = -1;
                // An empty image field is accepted and skips the column checks.
                if(imageField != null){
                    String imageText = imageField.getText();
                    if(imageText.length() > 0){
                        try{
                            // The text is all digits by now, but parsing still fails on overflow,
                            // such as "99999999999", which lands in the catch below.
                            column = Integer.parseInt(imageText);
                            // With two extra columns, 0 and 3 are rejected and 1 or 2 pass on to
                            // the type check.
                            if(column < 1 || column > tempCBTNBP.length){
                                imageField.setText("Digit must be above 0 and less than or equal to number of extra fields");
                                // The message overwrites the field, BIMDataExec.later is handed a
                                // task that puts the typed text back, and returning keeps the
                                // dialog open.
                                BIMDataExec.later(this, 5000, () -> imageField.setText(imageText));
                                return;
                            }
                            // Component 2 of the column's panel is its Binary checkbox, so the
                            // chosen image column must be typed Binary.
                            Checkbox checkbox = (Checkbox)tempCBTNBP[column - 1].getComponent(2);
                            if(!checkbox.getState()){
                                imageField.setText("Image field must be type \"Binary\"");
                                BIMDataExec.later(this, 4000, () -> imageField.setText(imageText));
                                return;
                            }
                        } catch(Exception exception){
                            imageField.setText("Digits only");
                            BIMDataExec.later(this, 2500, () -> imageField.setText(imageText));
                            return;
                        }
                    } 
                }
                // This is the only path that finishes without setting cancelIt.
                setFinished(true);
                dispose();
            }
        } else if(command.equals("Cancel")){
            cancelIt = true;
            setFinished(true);
            dispose();
        }
    }

    /**
     * Children are always taken at index 0 because each removal shifts the rest down; each subtree
     * is stripped recursively and this dialog is unhooked from every button and text field found.
     */
    public void cleanUpD(Component component){
        if(component instanceof Container){
            Container container = (Container)component;
            int i = container.getComponentCount();
            for(int j = 0; j < i; j++){
                Component component1 = container.getComponent(0);
                container.remove(component1);
                cleanUpD(component1);
            }
        } else if(component instanceof Button){
            Button button = (Button)component;
            button.removeActionListener(this);
        } else if(component instanceof TextField){
            TextField textfield = (TextField)component;
            textfield.removeTextListener(this);
        }
    }

    /**
     * True only after Cancel; it is false after Done and before either button is pressed.
     */
    public boolean getVerdict(){
        return cancelIt;
    }

    /**
     * Strips every component out of the container recursively, empties tempStorage and then drops
     * it.
     */
    public void initCUD(Container container){
        int i = container.getComponentCount();
        for(int j = 0; j < i; j++){
            Component component = container.getComponent(0);
            container.remove(component);
            cleanUpD(component);
        }

        int k = tempStorage.size();
        for(int l = 0; l < k; l++){
            tempStorage.remove(0);
        }

        // sendTemplate, initRD, receiveTemplate and textValueChanged all index tempStorage, so
        // initCUD must be the last call made on the dialog.
        tempStorage = null;
    }

    /**
     * Blanks every text field and scrolls panes back to the top. It then empties tempStorage and
     * plb, takes plb's scroll pane out of the dialog and resets the counters and flags, so
     * sendTemplate can fill the dialog again.
     */
    public void initRD(Container container){
        int i = container.getComponentCount();
        for(int j = 0; j < i; j++){
            Component component = container.getComponent(j);
            resetD(component);
        }

        tempStorage.removeAllElements();
        plb.removeAll();
        // plb's parent here is the scroll pane sendTemplate added, so this must follow a
        // sendTemplate call.
        remove(plb.getParent());
        templateCount = -1;
        extranum = -1;
        imageCol = -1;
        finished = false;
        cancelIt = false;
    }

    public boolean isFinished(){
        return finished;
    }

    /**
     * Returns templateCount strings in entry order. An extra column whose label field reads
     * "Colour" with Number selected comes back as "nColour", and counter i walks the checkbox
     * groups in step with the extra columns.
     */
    public Vector receiveTemplate(){
        int i = 0;
        Vector vector = new Vector();
        for(int j = 0; j < templateCount; j++){
            tfield = (TextField)tempStorage.elementAt(templateCount + extranum + j);
            // An empty image column is sent as "null", and that text is also left in the field.
            if(j == 7 && tfield.getText().length() == 0)
                tfield.setText("null");
            // extra column labels are prefixed with their data type letter
            if(j > 8 & j < 9 + extranum){
                CheckboxGroup checkboxgroup = (CheckboxGroup)tempStorage.elementAt(templateCount * 2 + i + extranum);
                i++;
                Checkbox checkbox = checkboxgroup.getSelectedCheckbox();
                String type = checkbox.getLabel();
                if(type.equals("Text"))
                    vector.addElement("t" + tfield.getText());
                else
                if(type.equals("Number"))
                    vector.addElement("n" + tfield.getText());
                else
                if(type.equals("Binary"))
                    vector.addElement("b" + tfield.getText());
            } else{
                vector.addElement(String.valueOf(tfield.getText()));
            }
        }

        return vector;
    }

    /**
     * Children are reset before the pane is scrolled back to the top; components other than
     * containers and text fields are left alone.
     */
    public void resetD(Component component){
        if(component instanceof Container){
            Container container = (Container)component;
            int i = container.getComponentCount();
            for(int j = 0; j < i; j++){
                Component component1 = container.getComponent(j);
                resetD(component1);
            }

            if(container instanceof ScrollPane){
                ScrollPane scrollpane = (ScrollPane)container;
                scrollpane.setScrollPosition(0, 0);
            }
        } else if(component instanceof TextField){
            TextField textfield = (TextField)component;
            textfield.setText("");
        }
    }

    /**
     * Expects nine fixed entries, then extranum extra-column labels, each starting with a t, n or
     * b type letter, then extranum single-line flags.
     */
    public void sendTemplate(Vector vector){
        // The constructor put plb straight into Center; it is taken out here so that it can go
        // inside the scroll pane below.
        remove(plb);
        templateCount = vector.size();
        // tempStorage holds all labels, then one text field per template entry, then one type group per extra column
        tempStorage.addElement(new Label("Template Name(letters only): "));
        tempStorage.addElement(new Label("Size of Database Editor fields: "));
        tempStorage.addElement(new Label("Size of Database Page Display fields: "));
        tempStorage.addElement(new Label("Maximum amount of letters to allow in text fields(digits only)"));
        tempStorage.addElement(new Label("Maximum amount of letters to allow in text areas(digits only)"));
        tempStorage.addElement(new Label("Items per page on Database Page Display(digits only): "));
        tempStorage.addElement(new Label("Number of extra columns: "));
        tempStorage.addElement(new Label("Default image column(\"Extra column number(1, 2, etc)\"):"));
        tempStorage.addElement(new Label("Current image directory(\"C:\\imagedirectory\\\"): "));
        // For 13 entries, (13 - 9) / 2 gives 2 extra columns.
        extranum = (templateCount - 9) / 2;
        // The row count is nine fixed rows plus three rows per extra column, so 13 entries give 15
        // rows.
        plb.setLayout(new GridLayout(templateCount + extranum, 2));
        int i = 0;
        for(int i2 = 0; i2 < extranum; i2++){
            i++;
            tempStorage.addElement(new Label("Extra column " + i + " label: "));
        }

        i = 0;
        for(int j2 = 0; j2 < extranum; j2++){
            i++;
            tempStorage.addElement(new Label("Extra column " + i + " is a single line field(\"true or false\"): "));
        }

        i = 0;
        for(int k2 = 0; k2 < extranum; k2++){
            i++;
            tempStorage.addElement(new Label("Extra column " + i + " data type is:"));
        }

        String types[] = new String[extranum];
        int typeCount = 0;
        for(int l = 0; l < templateCount; l++){
            tfield = new TextField(20);
            tfield.setText(String.valueOf(vector.elementAt(l)));
            // Entries 1 and 2 are read-only, 3-6 get this dialog as text listener, entry 7 is
            // checked for digits, and extra-column labels lose their type letter; the other
            // entries are shown as given.
            if(l != 1 && l != 2)
                if(l > 2 & l < 7){
                    tfield.addTextListener(this);
                } else{
                    if(l == 7){
                        imageField = tfield;
                        String text = imageField.getText();
                        int length = text.length();
                        boolean allDigits = true;
                        int l2 = 0;
                        do{
                            // The first non-digit clears the field and leaves imageCol at -1.
                            if(l2 >= length)
                                break;
                            if(!Character.isDigit(text.charAt(l2))){
                                allDigits = false;
                                imageField.setText("");
                                break;
                            }
                            l2++;
                        } while(true);
                        if(allDigits)
                            imageCol = Integer.parseInt(text);
                    } else
                    if(l > 8 & l < 9 + extranum){
                        if(String.valueOf(vector.elementAt(l)).charAt(0) == 't')
                            types[typeCount++] = "Text";
                        else
                        if(String.valueOf(vector.elementAt(l)).charAt(0) == 'n')
                            types[typeCount++] = "Number";
                        else
                        if(String.valueOf(vector.elementAt(l)).charAt(0) == 'b')
                            types[typeCount++] = "Binary";
                        tfield.setText(String.valueOf(vector.elementAt(l)).substring(1));
                    }
                }
            else
                tfield.setEditable(false);
            tempStorage.addElement(tfield);
        }

        tempCBTNBP = new Panel[extranum];
        for(int j = 0; j < extranum; j++){
            tempCBTNBP[j] = new Panel();
            CheckboxGroup checkboxgroup = new CheckboxGroup();
            Checkbox textBox = new Checkbox("Text", checkboxgroup, false);
            Checkbox numberBox = new Checkbox("Number", checkboxgroup, false);
            Checkbox binaryBox = new Checkbox("Binary", checkboxgroup, false);
            tempCBTNBP[j].add(textBox);
            tempCBTNBP[j].add(numberBox);
            tempCBTNBP[j].add(binaryBox);
            if(types[j].equals("Text"))
                textBox.setState(true);
            else
            if(types[j].equals("Number"))
                numberBox.setState(true);
            else
            if(types[j].equals("Binary"))
                binaryBox.setState(true);
            // The groups are appended after all text fields, matching the index rule
            // receiveTemplate uses.
            tempStorage.addElement(checkboxgroup);
        }

        // This adds the nine fixed rows and the extra-column label rows; with 13 entries k1 runs
        // 0-10.
        for(int k1 = 0; k1 < templateCount - extranum; k1++){
            plb.add((Label)tempStorage.elementAt(k1));
            plb.add((TextField)tempStorage.elementAt(k1 + templateCount + extranum));
        }

        // AWT add takes a component out of its current parent first, so re-adding the extra-label
        // label and field moves them here. Each extra column then gets a block of label,
        // single-line flag and type rows.
        for(int l1 = 0; l1 < extranum; l1++){
            plb.add((Label)tempStorage.elementAt((templateCount - extranum * 2) + l1));
            plb.add((TextField)tempStorage.elementAt(templateCount + (templateCount - extranum * 2) + l1 + extranum));
            plb.add((Label)tempStorage.elementAt((templateCount - extranum) + l1));
            plb.add((TextField)tempStorage.elementAt(templateCount + (templateCount - extranum) + l1 + extranum));
            plb.add((Label)tempStorage.elementAt(templateCount + l1));
            plb.add(tempCBTNBP[l1]);
        }

        // The scroll pane always shows scrollbars.
        ScrollPane scrollpane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
        scrollpane.add(plb);
        add("Center", scrollpane);
        // The dialog is three quarters of refD.d's width and height, placed at a sixth of the
        // width and a fifth of the height.
        setSize(refD.d.width / 2 + refD.d.width / 4, refD.d.height / 2 + refD.d.height / 4);
        setLocation(refD.d.width / 6, refD.d.height / 5);
        show();
    }

    public void setFinished(boolean flag){
        finished = flag;
    }

    /**
     * Only the fields of entries 3-6 carry this listener, and entries other than 6 and 7 pass
     * through with no effect.
     */
    public void textValueChanged(TextEvent textevent){
        Object source = textevent.getSource();
        int entry = -1;
        // Each test also assigns tfield, so after the chain it holds the field that fired. When
        // none matched, entry stays -1 and nothing below runs.
        if(source == (tfield = (TextField)tempStorage.elementAt(templateCount + extranum + 1)))
            entry = 1;
        else
        if(source == (tfield = (TextField)tempStorage.elementAt(templateCount + extranum + 2)))
            entry = 2;
        else
        if(source == (tfield = (TextField)tempStorage.elementAt(templateCount + extranum + 3)))
            entry = 3;
        else
        if(source == (tfield = (TextField)tempStorage.elementAt(templateCount + extranum + 4)))
            entry = 4;
        else
        if(source == (tfield = (TextField)tempStorage.elementAt(templateCount + extranum + 5)))
            entry = 5;
        else
        if(source == (tfield = (TextField)tempStorage.elementAt(templateCount + extranum + 6)))
            entry = 6;
        else
        if(source == (tfield = (TextField)tempStorage.elementAt(templateCount + extranum + 7)))
            entry = 7;
        String text = tfield.getText();
        if(entry == 7){
            // The column is capped at the current number of extra columns.
            imageCol = Integer.parseInt(tfield.getText());
            if(imageCol > extranum)
                imageCol = extranum;
        } else
        if(entry == 6 && tfield.getText().length() > 0){
            // the number of extra columns changed: rebuild their rows
            int count;
            try{
                count = Integer.parseInt(text);
            } catch(NumberFormatException numberformatexception){
                // a letter or a lone minus sign is no count: the rows stay as they are
                return;
            }
            // A count below the chosen image column clears it; for example, image column 3 with a
            // new count of 2.
            if(count < imageCol){
                imageCol = -1;
                imageField.setText("");
            }
            // A negative count leaves the rows unchanged.
            if(count >= 0){
                // The old scroll pane is dropped and a new one is built below around plb.
                remove((ScrollPane)plb.getParent());
                if(count < extranum){
                    int last = extranum;
                    // Each pass removes the last column's six components: its panel, its flag and
                    // label fields, and its three labels. With templateCount 13 and two columns,
                    // going to 1 removes group 29, fields 27 and 25, and labels 14, 12 and 10.
                    for(int j1 = 0; j1 < extranum - count; j1++){
                        plb.remove(tempCBTNBP[last - 1]);
                        plb.remove((TextField)tempStorage.elementAt((templateCount * 2 + last) - 1));
                        plb.remove((TextField)tempStorage.elementAt((templateCount * 2 + last - (last + 1))));
                        plb.remove((Label)tempStorage.elementAt((templateCount + last) - 1));
                        plb.remove((Label)tempStorage.elementAt(templateCount - 1));
                        plb.remove((Label)tempStorage.elementAt(templateCount - (last + 1)));
                        // Removals go from the highest index to the lowest, so each index still
                        // points at the element it was computed for.
                        tempStorage.removeElementAt(((templateCount * 2 + last) - 1) + last);
                        tempStorage.removeElementAt((templateCount * 2 - 1) + last);
                        tempStorage.removeElementAt((templateCount * 2 - (last + 1)) + last);
                        tempStorage.removeElementAt(templateCount + (last - 1));
                        tempStorage.removeElementAt(templateCount - 1);
                        tempStorage.removeElementAt(templateCount - (last + 1));
                        last--;
                        // Dropping two entries per column keeps templateCount at 9 + 2 * extranum.
                        templateCount--;
                        templateCount--;
                    }

                    extranum = count;
                    tempCBTNBP = Arrays.copyOf(tempCBTNBP, count);
                    plb.setLayout(new GridLayout(templateCount + count, 2));
                } else
                if(count > extranum){
                    // columns equals l2 on each pass of the insert loop and numbers the new type
                    // labels; new columns default to Text.
                    int columns = extranum;
                    Panel panels[] = new Panel[count];
                    System.arraycopy(tempCBTNBP, 0, panels, 0, tempCBTNBP.length);
                    int j2 = tempCBTNBP.length;
                    for(int k2 = extranum; k2 < count; k2++){
                        CheckboxGroup checkboxgroup = new CheckboxGroup();
                        Checkbox textBox = new Checkbox("Text", checkboxgroup, true);
                        Checkbox numberBox = new Checkbox("Number", checkboxgroup, false);
                        Checkbox binaryBox = new Checkbox("Binary", checkboxgroup, false);
                        panels[j2] = new Panel();
                        panels[j2].add(textBox);
                        panels[j2].add(numberBox);
                        panels[j2].add(binaryBox);
                        // The groups are appended at the end, and every later insert lands before
                        // them, so the groups stay last.
                        tempStorage.addElement(checkboxgroup);
                        j2++;
                    }

                    tempCBTNBP = new Panel[count];
                    System.arraycopy(panels, 0, tempCBTNBP, 0, panels.length);
                    for(int l2 = extranum; l2 < count; l2++){
                        // With L columns present, the fields span T+L to 2T+L-1. 2T+L appends the
                        // new flag field, 2T places the new label field after the existing ones,
                        // and labels go at T+L, T and T-L. Inserting higher indices first keeps
                        // the earlier positions valid.
                        tempStorage.insertElementAt(new TextField(20), templateCount * 2 + l2);
                        tempStorage.insertElementAt(new TextField(20), templateCount * 2);
                        tempStorage.insertElementAt(new Label("Extra column " + (columns + 1) + " data type is:"), templateCount + l2);
                        tempStorage.insertElementAt(new Label("Extra column " + (1 + l2) + " is a single line field(\"true or false\"): "), templateCount);
                        tempStorage.insertElementAt(new Label("Extra column " + (1 + l2) + " label:"), templateCount - columns);
                        templateCount++;
                        templateCount++;
                        columns++;
                    }

                    plb.setLayout(new GridLayout(templateCount + count, 2));
                    // The new blocks are appended at the bottom of plb. Going from 2 to 3 columns
                    // makes templateCount 15, and i3 = 2 adds labels 11, 14 and 17 and fields 29
                    // and 32.
                    for(int i3 = extranum; i3 < count; i3++){
                        plb.add((Label)tempStorage.elementAt((templateCount - count * 2) + i3));
                        plb.add((TextField)tempStorage.elementAt(templateCount * 2 - count + i3));
                        plb.add((Label)tempStorage.elementAt((templateCount - count) + i3));
                        plb.add((TextField)tempStorage.elementAt((templateCount * 2 + count - count) + i3));
                        plb.add((Label)tempStorage.elementAt(templateCount + i3));
                        plb.add(tempCBTNBP[i3]);
                    }

                    extranum = count;
                }
                // plb's size before the rebuild is used to size the new pane.
                Dimension dimension = plb.getSize();
                ScrollPane scrollpane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
                add("Center", scrollpane);
                scrollpane.add(plb);
                scrollpane.setSize(dimension.width, dimension.height);
                // Invalidating and validating lays out the changed grid inside the new pane before
                // it is repainted.
                scrollpane.invalidate();
                scrollpane.validate();
                repaint();
                show();
            }
        }
    }
}
