/*
 * Pairs a component with a string for undo; both are set once in the constructor.
 */
package PrideDex.data;

import java.awt.Component;

public class BIMUndoHold {

	private Component comp;
	private String back; 
	
	public BIMUndoHold(Component comp, String back) {
		
		this.comp = comp;
		this.back = back; 
	}

	public String getBack() {
		
		return back;
	}
	
	public Component getComp() {
		
		return comp;
	}

}
