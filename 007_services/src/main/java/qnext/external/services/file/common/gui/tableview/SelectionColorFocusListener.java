package qnext.external.services.file.common.gui.tableview;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTable;

import qnext.external.services.file.client.gui.live.LiveLayout;

/**
 * Sets the skin's base color as the table selection background. Both focus events set the same
 * background; the foreground color is kept but never applied.
 */
public class SelectionColorFocusListener extends FocusAdapter {
    private Color selectionBackground;
    private Color selectionForeground;
    private JTable table;
    
    /**
     * Listener which handles the focusing and losing focus of table
     * @param lSkin the skin which contains the selection color
     * @param table the jtable
     */
    public SelectionColorFocusListener(LiveLayout lSkin, JTable table) {
        selectionBackground = lSkin.getBaseColor();
        selectionForeground = lSkin.getTranslucentColor();
        this.table = table;
    }
    
    @Override
    public void focusGained(FocusEvent e) {
        table.setSelectionBackground(selectionBackground);
    }
    
    @Override
    public void focusLost(FocusEvent e) {
        table.setSelectionBackground(selectionBackground);
    }  	
}
