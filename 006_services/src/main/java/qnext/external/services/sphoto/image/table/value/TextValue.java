/*
 * Immutable text cell value used for the encoding column, drawn by the plain base renderer and
 * ordered without regard to case.
 */
package qnext.external.services.sphoto.image.table.value;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.column.CellValue;
import qnext.external.services.common.gui.table.model.renderer.BaseRenderer;

public class TextValue implements CellValue
{
	public static final TextValue EMPTY =new TextValue("");
	private final String text;

	public TextValue(String text) {
		this.text=text;	
	}

	public int compareTo(CellValue other) {
		// Case is ignored, so jpeg and JPEG compare equal.
		return text.compareToIgnoreCase(((TextValue)other).text);

	}

	@Override
	public String toString() {
		// Returns the text unchanged, including null when the value was built with null.
		return text;

	}

	public Object getData() {
		
		return null;
	}
	
	public void setData(Object data) {
		
	}
	
	
	
	
	public static TableCellRenderer newRenderObject() {
		return new BaseRenderer();
	}
	


	
	
}
