package PrideDex.data;

public class ModInstr{
	String modItem[] = new String[0];
	String modHash;
	String modOper;
	long uniqueID;
	public ModInstr(String[] s, String h, String o, long l){
		modItem = new String[s.length];
		System.arraycopy(s,0,modItem,0,s.length);
		modHash = h; modOper = o; uniqueID = l;
	}
	public void cleanUpD(){
		for(int i=0; i<modItem.length; i++){ modItem[i]=null; }
		modItem = new String[0];
		modHash = null; modOper = null;
		return;
	}
	public Object[] getInstructions(){
		Object o[] = new Object[4];
		o[0] = modItem; o[1] = modHash; o[2] = modOper; o[3] = new Long(uniqueID);
		return o;
	}
}
