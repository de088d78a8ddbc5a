/*
 * Holds an integer index together with a display text and a separate value string. All three are
 * set once by the constructor and kept in protected fields for code in the same package.
 */
package qnext.peernode.message;

public class IndexedText {
	//***********************************************************************************
	//Member Variables:
	//***********************************************************************************
	protected int index = 0;
	protected String text = null;
	protected String value = null;
	
	//***********************************************************************************
	//Constructors:
	//***********************************************************************************
	public IndexedText(int index, String text, String value) {
		this.index = index;
		this.text = text;
		this.value = value;
	}
}
