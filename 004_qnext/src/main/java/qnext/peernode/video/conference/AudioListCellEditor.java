/*
 * Edits a participant's comment in place inside a list row, using an editable PeerRowPanel as the
 * editor component. The list supplies the row's entry when it asks for the component, and that
 * entry is remembered and drawn. Activation focuses the name field and selects its text. Pressing
 * Enter or moving focus away ends editing. The value handed back is a copy of the remembered entry
 * that carries the trimmed text as its comment.
 */
package qnext.peernode.video.conference;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JList;
import javax.swing.JTextField;

import qnext.external.services.common.gui.list.CellEditorRenderer;
import qnext.services.api.PeerMenuAPI;

class AudioListCellEditor extends AbstractCellEditor implements CellEditorRenderer, ActionListener {
    
    private ListEntry selectedItem;
    private PeerRowPanel editorPanel;
    
    AudioListCellEditor(PeerMenuAPI api, JList list) {
        editorPanel = new PeerRowPanel(api, true);
        editorPanel.getNameField().addActionListener(this);
        // Losing focus ends editing through stopCellEditing, the same path that Enter takes
        // through actionPerformed.
        editorPanel.getNameField().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                stopCellEditing();
            }
        });
    }
    
    public Object getCellEditorValue() {
        return getEditedItem();
    }    

    @Override
    public boolean isCellEditable(EventObject eo) {
        // A mouse click starts editing only on a double click (click count 2 or more); any other
        // kind of event always may.
        if (eo instanceof MouseEvent) {
            return ((MouseEvent) eo).getClickCount() >= 2;
        }
        return true;
    } 
    
    private ListEntry getEditedItem() {

        String newText = editorPanel.getNameField().getText();
        // Blank or whitespace-only text returns the remembered entry unchanged. Otherwise a copy
        // differs only in its comment: for example, "  hi " becomes a copy whose comment is "hi".
        ListEntry newItem = selectedItem;
        if (null != newText) {
            newText = newText.trim();
            if (newText.length() > 0) {
                newItem = new ListEntry(selectedItem.getId(), selectedItem.getName(), selectedItem.getState(), newText, selectedItem.getMode(), selectedItem.getVolume(), selectedItem.isMuted());
            }
        }

        return newItem;
    }

    public void actionPerformed(ActionEvent e) {
        stopCellEditing();
    }
    
    public Component getListCellEditorComponent(JList list, Object item, boolean isSelected, int index) {
        selectedItem = (ListEntry) item;
        editorPanel.updateRow(selectedItem, isSelected);

        return editorPanel;
    }

    public boolean activateEditor(EventObject eventObject) {
        if (editorPanel != null) {
            JTextField nameField = editorPanel.getNameField();
            nameField.requestFocusInWindow();
            nameField.selectAll();
        }
        return true;
    }
}
