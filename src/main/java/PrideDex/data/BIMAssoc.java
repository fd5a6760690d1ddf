/*
 * Evaluates a small left-to-right expression for each row index and pushes the result to fields
 * that have registered for that index. orderAssoc lists the operand kinds ("Number", "Column" or
 * "Word"), and opAll holds the operators between them. storeNum, storeWord, storeCol and
 * colANumAll supply the operands, each taken in order by a running counter. computeArith combines
 * numbers and column values with + - * / %, computeWords joins words and column text, and
 * setColAName builds a readable label of the same expression. registerDynListener files
 * DynamicDef/field pairs under an index in the inherited dynListeners map; changeItem looks those
 * pairs up and calls dynamicUpdate with either the word result or the arithmetic result, depending
 * on isWord.
 */
package PrideDex.data;

import BIMForm.DynamicDef;
import BIMForm.DynamicWriter;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class BIMAssoc extends DynamicWriter {

    String assocName;

    /**
     * Operand kinds in evaluation order; each entry is compared through its String.valueOf text
     * against "Number", "Column" or "Word".
     */
    Vector orderAssoc = new Vector();

    String assocSt;
    String assocFi;

    /**
     * Operators between operands: element j-1 joins operand j-1 and operand j, so this needs one
     * element fewer than orderAssoc.
     */
    Vector opAll = new Vector();

    /**
     * Literal text for each "Word" operand, taken in order of appearance.
     */
    Vector storeWord = new Vector();

    /**
     * Numeric literals whose text is parsed with Double, one for each "Number" operand, in order.
     */
    Vector storeNum = new Vector();

    /**
     * One row Vector of BIMData for each "Column" operand, indexed by the row index passed to the
     * compute methods.
     */
    Vector storeCol = new Vector();

    Vector dbNameAll = new Vector();

    String colAName = "";
    /**
     * Column number handed to BIMData.getData for each "Column" operand; entry k pairs with
     * storeCol entry k.
     */
    Vector colANumAll = new Vector();

    int nowIndex = 0;
    /**
     * Selects computeWords (true) or computeArith (false) when changeItem pushes values.
     */
    boolean isWord;

    String syncDynW = new String("");

    /**
     * Pushes the value for one index to every DynamicDef registered under it; an index with no
     * registrations does nothing. The value is recomputed for each entry, and an arithmetic result
     * is sent as Double text, so 7 arrives as "7.0".
     */
    public void changeItem(int index) {
        Vector registeredFields = (Vector)dynListeners.get(new Integer(index));

        if (registeredFields == null)
            return;

        int len = registeredFields.size();

        if (isWord) {
            for (int i = 0; i < len; i++) {
                Object[] entry = (Object[])registeredFields.elementAt(i);
                DynamicDef df = (DynamicDef)entry[0];
                df.dynamicUpdate(entry[1],computeWords(index));
            }
        } else {
            for (int i = 0; i < len; i++) {
                Object[] entry = (Object[])registeredFields.elementAt(i);
                DynamicDef df = (DynamicDef)entry[0];

                df.dynamicUpdate(entry[1],
                                 (new Double(computeArith(index))).
                                 toString());
            }
        }
    }

    /**
     * endIndex is exclusive. An index with no registrations is skipped, and the later indexes in
     * the range are still updated.
     */
    public void changeItem(int startIndex, int endIndex) {
        // Each index is evaluated on its own, so the range 0 to 3 computes rows 0, 1 and 2, and
        // only where listeners exist.
        for (int m = startIndex; m < endIndex; m++) {
            Vector registeredFields = (Vector)dynListeners.get(new Integer(m));

            if (registeredFields == null) {
                continue;
            } 

            int len = registeredFields.size();

            if (isWord) {
                for (int i = 0; i < len; i++) {
                    Object[] entry = (Object[])registeredFields.elementAt(i);
                    DynamicDef df = (DynamicDef)entry[0];
                    df.dynamicUpdate(entry[1], computeWords(m));
                }
            } else {
                for (int i = 0; i < len; i++) {
                    Object[] entry = (Object[])registeredFields.elementAt(i);
                    DynamicDef df = (DynamicDef)entry[0];
                    df.dynamicUpdate(entry[1],(new Double(computeArith(m))).toString());
                }
            }
        }
    }

    /**
     * Detaches this writer from every registered DynamicDef, then empties and nulls the operand
     * vectors. A def registered under several indexes or fields is collected once per entry, so
     * removeDynWriter can run on it more than once. Any compute call made after this throws
     * NullPointerException.
     */
    public void cleanUpD() { 
        Enumeration allElements = dynListeners.keys(); 
        // One index may hold several registered fields
        Vector allDefs = new Vector(); 
        while (allElements.hasMoreElements()) { 
            Vector registeredFields = (Vector)dynListeners.get(allElements.nextElement()); 
            int len = registeredFields.size(); 
            for (int i = 0; i < len; i++) { 
                Object[] entry = (Object[])registeredFields.elementAt(i); 
                allDefs.addElement(entry[0]); 
            } 
        } 
        // Defs are collected first and unhooked in a second pass, so the enumeration of
        // dynListeners finishes before any removeDynWriter call runs.
        for (int i = 0; i < allDefs.size(); i++) { 
            ((DynamicDef)allDefs.elementAt(i)).removeDynWriter(this); 
        } 
        assocName = null; 
        int size3 = orderAssoc.size(); 
        for (int i = 0; i < size3; i++) { 
            orderAssoc.remove(0); 
        } 
        orderAssoc = null; 
        assocSt = null; 
        assocFi = null; 
        int size3a = opAll.size(); 
        for (int i = 0; i < size3a; i++) { 
            opAll.remove(0); 
        } 
        opAll = null; 
        int size3b = storeWord.size(); 
        for (int i = 0; i < size3b; i++) { 
            storeWord.remove(0); 
        } 
        storeWord = null; 
        int size4a = storeNum.size(); 
        for (int i = 0; i < size4a; i++) { 
            storeNum.remove(0); 
        } 
        storeNum = null; 
        int size5 = dbNameAll.size(); 
        for (int i = 0; i < size5; i++) { 
            dbNameAll.remove(0); 
        } 
        dbNameAll = null; 
        colAName = null; 
        int size6 = colANumAll.size(); 
        for (int i = 0; i < size6; i++) { 
            colANumAll.remove(0); 
        } 
        colANumAll = null; 
    }

    /**
     * Evaluates the expression for one row strictly left to right, with no operator precedence:
     * operands [1, 2, 3] with operators [+, *] give (1+2)*3 = 9. A column value that does not
     * parse as a double makes the whole result 0.0. The first operand is read as a column whenever
     * its kind is not "Number".
     */
    public double computeArith(int theIndex) {

        int counterWordsNum = 0;
        int counterColNum = 0;

        int aSize = orderAssoc.size();

        double outDouble = 0.0;

        if ((String.valueOf(orderAssoc.elementAt(0))).equals("Number")) {
            outDouble = (new Double(String.
                     valueOf(storeNum.elementAt(0)))).doubleValue();
            counterWordsNum++;
        }else {
            // The first column operand always uses storeCol entry 0 and colANumAll entry 0.
            Vector colData = (Vector)storeCol.elementAt(0);

            String getIt = ((BIMData)colData.elementAt(theIndex)).
                getData(Integer.valueOf(String.
                                            valueOf(colANumAll.
                                                    elementAt(counterColNum)))
                .intValue());

            try {
                outDouble = (new Double(getIt)).doubleValue();
                counterColNum++;
            }catch(Exception e) {return 0.0;}
        }

        // Operator j-1 combines the running total with operand j; an operand kind other than
        // "Number" or "Column" contributes 0.0.
        for (int j = 1; j < aSize; j++) {

            String oAssTmp = String.valueOf(orderAssoc.elementAt(j));

            String op = String.valueOf(opAll.elementAt(j - 1));

            double dataDouble = 0.0;

            if (oAssTmp.equals("Number")) {
                dataDouble = (new Double(String.
                                valueOf(storeNum.elementAt(counterWordsNum)))
                                  .doubleValue());
                counterWordsNum++;
            }else if (oAssTmp.equals("Column")) {
                        String getIt = ((BIMData)(((Vector)storeCol
                                               .elementAt(counterColNum))
                                    .elementAt(theIndex))).getData(Integer
                                  .valueOf(String.
                                           valueOf(colANumAll
                                                   .elementAt(counterColNum)))
                                  .intValue());

                try {
                    dataDouble = (new Double(getIt)).doubleValue();
                    counterColNum++;
                }catch (Exception e) {return 0.0;}
            }
            // An operator other than the five listed here leaves the total unchanged.
            try {
            if (op.equals("+"))
                outDouble = outDouble+dataDouble;

            if (op.equals("-"))
                outDouble = outDouble-dataDouble;

            if (op.equals("*"))
                outDouble = outDouble * dataDouble;

            if (op.equals("/"))
                outDouble = outDouble / dataDouble;

            if (op.equals("%"))
                outDouble = outDouble % dataDouble;

            }catch(ArithmeticException e) {return 0.0;}
        }

        // Double division or remainder by zero gives Infinity or NaN instead of an exception.
        // These checks turn both into 0.0, so 5 / 0 returns 0.0.
        if (Double.isNaN(outDouble)) return 0.0; 
        if (Double.isInfinite(outDouble)) return 0.0;  

        return outDouble;
    }

    /**
     * Joins "Word" literals and column text for one row, with no separators, in orderAssoc order;
     * "Number" entries and opAll are ignored. With orderAssoc [Word, Column], storeWord ["ID-"]
     * and a column value of "42", the result is "ID-42". An empty orderAssoc gives an empty
     * string.
     */
    public String computeWords(int theIndex) {

        int counterWordsNum = 0;

        int counterColNum = 0;

        int aSize = orderAssoc.size();

        String outWrd = "";

        for (int j = 0; j < aSize; j++) {

            String oAssTmp = String.valueOf(orderAssoc.elementAt(j));

            if (oAssTmp.equals("Word")) {
               outWrd = outWrd+(String.valueOf(storeWord
                                               .elementAt(counterWordsNum)));
               counterWordsNum++;
            }else if (oAssTmp.equals("Column")) {
                        Vector colData = (Vector)storeCol.
                                      elementAt(counterColNum);
                        outWrd = outWrd+(((BIMData)colData.
                                               elementAt(theIndex))
                                               .getData(Integer
                                               .valueOf(String
                                               .valueOf(colANumAll
                                               .elementAt(counterColNum)))
                                               .intValue()));
                        counterColNum++;
            }
        }

        return outWrd;
    }

    public String getAssocFi() {

        return assocFi;
    }

    public String getAssocName() {

        return assocName;
    }

    public String getAssocSt() {

        return assocSt;
    }

    public String getColAName() {

        return colAName;
    }

    public Vector getColANumAll() {

        return colANumAll;
    }

    public Vector getDbNameAll() {

        return dbNameAll;
    }

    public int getNowIndex() {

        return nowIndex;
    }

    public Vector getOpAll() {

        return opAll;
    }

    public Vector getOrderAssoc() {

        return orderAssoc;
    }

    public Vector getStoreCol() {

        return storeCol;
    }

    public Vector getStoreNum() {

        return storeNum;
    }

    public Vector getStoreWord() {

        return storeWord;
    }

    public boolean isWord() {

        return isWord;
    }

    /**
     * Files a DynamicDef and field pair under targetIndex, creating that index's Vector on first
     * use. Duplicates are not checked, so registering the same pair twice makes changeItem update
     * it twice.
     */
    public void registerDynListener(DynamicDef dyLiObj, int targetIndex,
                                    String field) {

        Vector registeredFields = (Vector)dynListeners.get(new Integer(targetIndex));

        if (registeredFields == null) {
            registeredFields = new Vector();
            dynListeners.put(new Integer(targetIndex), registeredFields);
        }

        Object entry[] = new Object[2];

        entry[0] = dyLiObj;
        entry[1] = field;

        registeredFields.addElement(entry);
    }

    public void setAssocFi(String assocFi) {

        this.assocFi = assocFi;
    }

    public void setAssocName(String assocName) {

        this.assocName = assocName;
    }

    public void setAssocSt(String assocSt) {

        this.assocSt = assocSt;
    }

    /**
     * Builds a readable label of the expression instead of storing colATypes. The
     * backtick-separated colATypes give one name per "Column" operand, in order, and operands are
     * joined by " op ". With orderAssoc [Column, Number], opAll ["+"], storeNum ["5"] and
     * colATypes "Price`Qty", the label is "Price + 5". The label is appended to the current
     * colAName, which starts empty.
     */
    public void setColAName(String colATypes) {

         int usedColNum = 0;

         int usedWrdNum = 0;

         int usedNumNum = 0;

         int aSize = orderAssoc.size();

         StringTokenizer cATypes = new StringTokenizer(colATypes, "`", false);

         int cATSize = cATypes.countTokens();

         String[] colAll = new String[cATSize];

         for (int i = 0; i < colAll.length; i++) {

              colAll[i] = cATypes.nextToken();
         }

         // An empty orderAssoc throws here, and a first kind that is not recognised adds nothing.
         String computeBits = String.valueOf(orderAssoc.elementAt(0));

         if (computeBits.equals("Word")) {
             colAName = colAName+(String.valueOf(storeWord.
                                                     elementAt(usedWrdNum)));
             usedWrdNum++;
         }else {
               if (computeBits.equals("Number")) {
                   colAName = colAName+(String.valueOf(storeNum.
                                                           elementAt(usedNumNum)));
                   usedNumNum++;
               }else {
                     if (computeBits.equals("Column")) {
                         colAName = colAName+colAll[usedColNum];
                         usedColNum++;
                     }
               }
         }

         for (int j = 1; j < aSize; j++) {

              // The operator is written before the kind is checked, so an unrecognised kind still
              // leaves its operator and spaces in the label.
              colAName = colAName+" "+String.valueOf(opAll.elementAt(j - 1))
                                       +" ";

              computeBits = String.valueOf(orderAssoc.elementAt(j));

              if (computeBits.equals("Word")) {
                  colAName = colAName+(String.valueOf(storeWord
                                                          .elementAt(usedWrdNum)));
                  usedWrdNum++;
              }else if (computeBits.equals("Number")) {
                        colAName = colAName+(String.valueOf(storeNum
                                                                .elementAt(usedNumNum)));
                        usedNumNum++;
                    }else if (computeBits.equals("Column")) {
                              colAName = colAName+colAll[usedColNum];
                              usedColNum++;
                          }
         }
    }

    public void setColANumAll(Vector colANumAll) {

        this.colANumAll = colANumAll;
    }

    public void setDbNameAll(Vector dbNameAll) {

        this.dbNameAll = dbNameAll;
    }

    public void setIsWord(boolean isWord) {

        this.isWord = isWord;
    }

    public void setNowIndex(int nowIndex) {

        this.nowIndex = nowIndex;
    }

    public void setOpAll(Vector opAll) {

        this.opAll = opAll;
    }

    public void setOrderAssoc(Vector orderAssoc) {

        this.orderAssoc = orderAssoc;
    }

    public void setStoreCol(Vector storeCol) {

        this.storeCol = storeCol;
    }

    public void setStoreNum(Vector storeNum) {

        this.storeNum = storeNum;
    }

    public void setStoreWord(Vector storeWord) {

        this.storeWord = storeWord;
    }

    /**
     * Removes every entry whose DynamicDef is this exact object (matched by identity, not equals)
     * from every index, and leaves emptied Vectors in the map.
     */
    public void unregisterDynListener(DynamicDef dyLiObj) {

        Enumeration allElements = dynListeners.keys();

        Object entry[];

        while (allElements.hasMoreElements()) {

            Vector registeredFields =
                 (Vector)dynListeners.get(allElements.nextElement());

            int len = registeredFields.size();

            int off = 0;

            // After a removal, i steps back so that the element shifted into slot i is checked
            // next, and off lowers the bound to match the shorter Vector.
            for (int i = 0; i < len - off; i++) {

               entry = (Object[])registeredFields.elementAt(i);
               DynamicDef df = (DynamicDef)entry[0];

               if (df == dyLiObj) {
                   registeredFields.removeElementAt(i);
                   i--;
                   off++;
                   // The "i" will be OK when it comes around the loop again
               }
            }
        }
    }
}
