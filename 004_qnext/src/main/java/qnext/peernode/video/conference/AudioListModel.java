/*
 * Adapts the entries of a ConferenceListPanel to a Swing list model. Each row is the roster
 * entry's ListEntry, and only the row whose id equals the local client id can be edited. Edited
 * values are not stored here: setValueAt passes the new comment to the panel's fireCommentChanged.
 * The fire methods let the panel announce additions, removals and changes, so that attached lists
 * refresh.
 */
package qnext.peernode.video.conference;

import javax.swing.AbstractListModel;

import qnext.external.services.common.gui.list.ListEditModel;
import qnext.peernode.video.log.AvcLog;

public class AudioListModel extends AbstractListModel implements ListEditModel {
    
    private final ConferenceListPanel model;
    private final int clientId;
    
    public AudioListModel(ConferenceListPanel model, int clientId) {
       this.model = model;
       this.clientId = clientId;
    }

    public int getSize() {
        return model.getEntryCount();
    }

    public Object getElementAt(int index) {
        RosterEntry entry = model.getEntry(index);
        if (null != entry) {
            return entry.getEntry();
        }
        return null;
    }
    
    public boolean isRowEditable(int index) {
        RosterEntry entry = model.getEntry(index);
        if (null != entry) {
            return entry.getEntry().getId() == clientId;
        }
        return false;         
    }
    
    public void setValueAt(Object value, int index) {       
        if (value instanceof ListEntry) {
            ListEntry entry = (ListEntry) value;
            model.fireCommentChanged(entry.getId(), entry.getComment());
        } else {
            AvcLog.logDirect(12, "Invalid audio list model value: " + value);
        }
    }
    
    public void fireItemAdded() {
        super.fireIntervalAdded(this, getSize(), getSize());
    }
    
    public void fireItemRemoved(int index) {
        // A negative index, such as -1 for an entry that was not found, sends no event.
        if (index > -1) {
            super.fireIntervalRemoved(this, index, index);
        }
    }
    
    public void fireItemChanged(int uniqueId) {
        // Looks up the entry by its unique id and then finds its row position. If either lookup
        // fails, no event is sent.
        RosterEntry entry = model.findEntry(uniqueId);
        if (null != entry) {
            int index = model.indexOfEntry(entry);
            if (index > -1) {
                super.fireContentsChanged(this, index, index);
            }
        }
    }
}
