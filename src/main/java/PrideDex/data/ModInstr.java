/*
 * Holds one modification: a copy of the item array, a hash and an operation string plus a numeric
 * id.
 */
package PrideDex.data;

public class ModInstr{
	String modItem[] = new String[0];
	String modHash;
	String modOper;
	long uniqueID;
	public ModInstr(String[] item, String hash, String oper, long id){
		modItem = new String[item.length];
		System.arraycopy(item,0,modItem,0,item.length);
		modHash = hash; modOper = oper; uniqueID = id;
	}
	public void cleanUpD(){
		for(int i=0; i<modItem.length; i++){ modItem[i]=null; }
		modItem = new String[0];
		modHash = null; modOper = null;
	}
	/**
	 * Packs item array, hash, operation and the id boxed as a Long, in that order.
	 */
	public Object[] getInstructions(){
		Object instr[] = new Object[4];
		instr[0] = modItem; instr[1] = modHash; instr[2] = modOper; instr[3] = new Long(uniqueID);
		return instr;
	}
}
