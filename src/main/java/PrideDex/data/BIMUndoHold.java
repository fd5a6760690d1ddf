package PrideDex.data;

import java.awt.Component;

/**
 * Holds a component with its string exactly as given. Both fields are fixed after construction.
 */
public class BIMUndoHold {

	private Component thcomp;
	private String evback; 
	
	public BIMUndoHold(Component comp, String maktr) {
		
		thcomp = comp;
		evback = maktr; 
	}

	public String getBack() {
		
		return evback;
	}
	
	public Component getComp() {
		
		return thcomp;
	}

}
