/*
 * Cell editor that refuses every edit request while still reporting that cells can be selected.
 */
package qnext.external.services.tagboard;

import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class NonEditableCellEditor extends DefaultCellEditor
{
	public NonEditableCellEditor(JTextField textfield)
	{
		super(textfield);
	}

	public boolean isCellEditable(EventObject eventobject)
	{
		return false;
	}

	public boolean canSelect()
	{
		return true;
	}

}
