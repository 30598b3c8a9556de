/*
 * Holds one spinner label; toString returns it unchanged so ArrayAdapter views display it.
 */
package tesi.fisio;

//This object wraps Macro field for Spinner(drop-down menu)

public class MacroInfo {
	private String macro;
	
	public MacroInfo(String cName){
		macro = cName;
	}
	
	public String getMacro(){
		return macro;
	}
	
	@Override
	public String toString() {
		return macro;
	}

}
