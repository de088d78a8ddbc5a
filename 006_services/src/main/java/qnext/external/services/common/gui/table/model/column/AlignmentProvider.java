/*
 * Lets a cell value give the renderer Swing alignment constants for its cell.
 */
package qnext.external.services.common.gui.table.model.column;

import javax.swing.JTable;

public interface AlignmentProvider {
	int getHorizontalAlignment(JTable table);
	int getVerticalAlignment(JTable table);
}
