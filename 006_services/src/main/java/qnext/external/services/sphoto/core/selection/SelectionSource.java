package qnext.external.services.sphoto.core.selection;

import java.awt.Point;
import java.util.List;

/****************************************************************************************************
 * Methods used by the viewer to enable and disable data access
 ****************************************************************************************************/
public interface SelectionSource {
	/**
	 * Turns access to the selection on or off for the viewer.
	 */
	public void setSelectionEnabled(boolean enabled);
	public List getSelectedItemList();
	/**
	 * The scroll position that the viewer uses to map points into the list.
	 */
	public Point getScrollOffset();
}
