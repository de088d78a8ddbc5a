/*
 * Declares what a list item offers: painting itself onto a Graphics, linking to a parent painter,
 * and reading or setting its selected flag.
 */
package qnext.external.services.sphoto.core.selection;

import java.awt.Graphics;

/*******************************************************************************
 * Methods used by listeners to paint list items
 *******************************************************************************/
public interface ItemPainter {
	public void paintItem(Graphics g);
	public void setParent(ItemPainter parent);
	public boolean isSelected();
	public void setSelected(boolean selected);
}
