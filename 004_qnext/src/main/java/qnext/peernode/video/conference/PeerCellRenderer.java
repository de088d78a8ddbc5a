/*
 * Draws every list row by filling one shared, non-editable PeerRowPanel with the row's ListEntry
 * and selection state.
 */
package qnext.peernode.video.conference;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import qnext.services.api.PeerMenuAPI;

public final class PeerCellRenderer extends DefaultListCellRenderer {

    private final PeerRowPanel rowPanel;

    protected PeerCellRenderer(PeerMenuAPI api) {
        setOpaque(false);
        rowPanel = new PeerRowPanel(api, false);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
       // A null value returns the panel as it was last filled, so it still shows the previous
       // row's data.
       if (null != value) {
            ListEntry entry = (ListEntry) value;
            rowPanel.updateRow(entry, isSelected);
       }
       return rowPanel;
    }
}
