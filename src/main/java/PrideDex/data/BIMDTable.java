/*
 * Keeps BIMData values in the Hashtable itself, alongside the display and association state that
 * goes with them. Separate fields hold the template, the text fields and buttons shown for the
 * data, named BIMAssoc expressions, the names of listening associations, and a map from reference
 * keys to DynamicWriter objects. The boxed fields vecIndex, numOfFields and changesHaveBeenMade
 * start null, so their getters need the matching setter to be called first. cleanUpD detaches the
 * text fields from their panels and calls cleanUpD on every association and every BIMData value.
 */
package PrideDex.data;

import BIMForm.DynRefInfo;
import BIMForm.DynamicWriter;

import java.awt.Container;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BIMDTable extends Hashtable implements Serializable {

    Integer vecIndex;

    BIMDTemplates datTemplate;

    Boolean changesHaveBeenMade;

    Vector holdDItems;

    Vector disfInv;  // JTextFields

    Vector disptemplateFields;

    Vector butPDisFields = new Vector();

    Integer numOfFields;

    String itemFileName;

    Vector templateTypes = new Vector();


    /**
     * Named BIMAssoc expressions; adding under an existing name replaces the earlier one.
     */
    Hashtable assocStore = new Hashtable();

    /**
     * Association names, with duplicates allowed; removeAssocListener drops only the first match.
     */
    Vector assocListeners = new Vector();

    Hashtable assocDisPanels = new Hashtable();

    /**
     * Reference keys mapped to DynamicWriter objects; Hashtable rejects null keys and null values,
     * so calling setDynRef with either throws NullPointerException.
     */
    Hashtable dynRefsHash = new Hashtable();

    public BIMDTable() { }

    public BIMDTable(int initialCapacity) {
        super(initialCapacity);
    }

    public void addAssocListener(String assocName) {

        assocListeners.addElement(new String(assocName));
    }

    public void addAssocStore(BIMAssoc store, String name) {

        assocStore.put(
                                    new String(name),
                                    store
                                  );
    }

    public boolean checkRef(String key) {

        if (dynRefsHash.containsKey(key)) return true;

        return false;
    }

    /**
     * Requires holdDItems and disfInv to be set, or the size calls throw NullPointerException.
     * Each text field's parent is cast to JPanel, so a field held in another kind of container
     * throws ClassCastException. The table's own entries stay in it after their cleanUpD calls.
     */
    public void cleanUpD() { 
       
        vecIndex = null; 
         
        changesHaveBeenMade = null; 
        int size2 = holdDItems.size(); 
        for (int i = 0; i < size2; i++) { 
            holdDItems.remove(0); 
        } 
        holdDItems = null; 
        int size3 = disfInv.size(); 
        for (int i = 0; i < size3; i++) { 
            JTextField field = (JTextField)disfInv.remove(0); 
            Container par = field.getParent(); 
            if (par != null) { 
                 ((JPanel)par).remove(field); 
            }; 
        } 
 
        disfInv = null; 
        numOfFields = null; 
 
        itemFileName = null; 
 
        Enumeration ks = assocStore.keys(); 
        while (ks.hasMoreElements()) { 
            ((BIMAssoc)assocStore.get(ks.nextElement())).cleanUpD(); 
        } 
        assocStore = null; 
        int size4 = assocListeners.size(); 
        for (int i = 0; i < size4; i++) { 
            assocListeners.remove(0); 
        } 
        assocListeners = null; 
        Enumeration ks5 = assocDisPanels.keys(); 
        while (ks5.hasMoreElements()) { 
            assocDisPanels.get(ks5.nextElement()); 
        } 
        assocDisPanels = null; 
        Enumeration ks6 = keys(); 
        while (ks6.hasMoreElements()) { 
            ((BIMData)get(ks6.nextElement())).cleanUpD(); 
        } 
    }

    public void clearDynRefs() {

        dynRefsHash.clear();
    }

    public Hashtable getAssocDisPanels() {

        return assocDisPanels;
    }

    public Vector getAssocListeners() {

        return assocListeners;
    }

    public Hashtable getAssocStore() {

        return assocStore;
    }

    /**
     * Returns null when no association has that name.
     */
    public BIMAssoc getAssocStore(String name) {

        return (BIMAssoc)assocStore.get(
                                                new String(name)
                                              );
    }

    /**
     * A missing key throws a plain Exception with no message instead of returning null.
     */
    public DynamicWriter getDynRef(String dynRef) throws Exception {

        if (!checkRef(dynRef)) throw new Exception();

        return (DynamicWriter)dynRefsHash.get(dynRef);
    }

    public DynRefInfo getDynRefInfo(String dynRef) throws Exception {

        if (!checkRef(dynRef)) throw new Exception();

        DynRefInfo retVal = ((DynamicWriter)dynRefsHash.get(dynRef)).getDynRefInfo();

        return retVal;
    }

    public Enumeration getDynRefsHashKeys() {

        return dynRefsHash.keys();
    }

    /**
     * Builds a new array on each call, so changing the array does not affect templateTypes.
     */
    public String[] getTemplateTypes() {

        String[] getTT = new String[templateTypes.size()];

        for (int i = 0; i < getTT.length; i++) {
             getTT[i] = String.valueOf(templateTypes.elementAt(i));
        }

        return getTT;
    }

    public JButton[] getbutPDisFields() {

        JButton[] getFIs = new JButton[butPDisFields.size()];

        for (int i = 0; i < getFIs.length; i++) {

             getFIs[i] = (JButton)butPDisFields.elementAt(i);
        }

        return getFIs;
    }

    public boolean getchangesHaveBeenMade() {

        return changesHaveBeenMade.booleanValue();
    }

    public BIMDTemplates getdatTemplate() {

        return datTemplate;
    }

    public Vector getdisfInv() {

        return disfInv;
    }

    public Vector getdisptemplateFields() {

        return disptemplateFields;
    }

    public Vector getholdDItems() {

        return holdDItems;
    }

    public String getitemFileName() {

        return itemFileName;
    }

    public int getnumOfFields() {

        return numOfFields.intValue();
    }

    public int getvecIndex() {

        return vecIndex.intValue();
    }

    /**
     * indexOf matches by equals, so any String with the same text finds the entry. A name that is
     * not present gives -1, and removeElementAt then throws ArrayIndexOutOfBoundsException.
     */
    public void removeAssocListener(String assocName) {

        int oldIndex = assocListeners.indexOf(
                                                          new String(assocName)
                                                        );

        assocListeners.removeElementAt(oldIndex);
    }

    public void setAssocDisPanels(Hashtable assocDisPanels) {

        this.assocDisPanels = assocDisPanels;
    }

    public void setAssocStore(Hashtable assocStore) {

        this.assocStore = assocStore;
    }

    public void setDynRef(String key, DynamicWriter newRef) {

        dynRefsHash.put(key, newRef);
    }

    /**
     * Replaces the whole list with the given strings, in the same order.
     */
    public void setTemplateTypes(String[] strs) {

        String[] copyIt = new String[strs.length];

        System.arraycopy(strs, 0, copyIt, 0, strs.length);

        templateTypes.removeAllElements();

        for (int i = 0; i < copyIt.length; i++) {
             templateTypes.addElement(copyIt[i]);
        }
    }

    /**
     * Replaces the button list; a null array throws NullPointerException after the list has
     * already been emptied.
     */
    public void setbutPDisFields(JButton[] butPItems) {

        butPDisFields.removeAllElements();

        for (int i = 0; i < butPItems.length; i++) {
             butPDisFields.addElement(butPItems[i]);
        }
    }

    public void setchangesHaveBeenMade(boolean choice) {

        changesHaveBeenMade = new Boolean(choice);
    }

    public void setdatTemplate(BIMDTemplates datStruct) {

        datTemplate = datStruct;
    }

    public void setdisfInv(Vector newItem) {

        disfInv = newItem;
    }

    public void setdisptemplateFields(Vector newItem) {

        disptemplateFields = newItem;
    }

    public void setholdDItems(Vector holdItems) {

        holdDItems = holdItems;
    }

    public void setitemFileName(String fileName) {

        itemFileName = fileName;
    }

    public void setnumOfFields(int num) {

        numOfFields = new Integer(num);
    }

    public void setvecIndex(int newIndex) {

        vecIndex = new Integer(newIndex);
    }
}
