package qnext.external.services.common.gui.table.value;

import javax.swing.JTable;

/**
 * Optional interface for value classes in table models to indicate a desired alignment.
 */
public interface AlignedCell
{
	public int getHorizontalAlignment(JTable table);

	/**
	 * Return a negative number to keep the renderer's current alignment.
	 */
	public int getVerticalAlignment(JTable table);
}
