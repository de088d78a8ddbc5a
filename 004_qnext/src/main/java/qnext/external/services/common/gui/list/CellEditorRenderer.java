/*
 * A CellEditor that also builds the editor component for one JList row and can be told to activate
 * that editor.
 */
package qnext.external.services.common.gui.list;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.JList;

public interface CellEditorRenderer extends CellEditor
{
    boolean activateEditor(final EventObject anEvent);

    Component getListCellEditorComponent(final JList list, final Object value, final boolean isSelected, final int index);    
}
