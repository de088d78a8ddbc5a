package qnext.external.services.common.gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Classes implementing this interface are ActionProcessor classes. They
 * decide which points are selectable and are notified of the rubberband
 * selection process.
 *
 */
public interface SelectionDelegate {
	
	/**
	 * Return whether a component can be selected at the point specified.
	 *
	 * @param p the mouse location
	 */
	public boolean isSelectable(java.awt.Point p);

	/**
	 * Called when the rubberband selection process started.
	 * @param aEvent The event that triggered this notification.
	 */
	public void onSelectionStart(MouseEvent aEvent);

	/**
	 * Called when the rubberband selection is updated.
	 * @param aEvent The event that triggered this notification.
	 * @param aSource Component from which the selection started from.
	 * @param aSelectionRect Rectangle that contains the current selection drawn in aSource coordinates.
	 */

	public void onSelectionUpdate(MouseEvent aEvent, Component aSource, Rectangle aSelectionRect);

	/**
	 * Called when the rubberband selection process ended.
	 * @param aEvent The event that triggered this notification.
	 * @param aNotifyDelegate true if the selected items list will be published.
	 */
	public void onSelectionEnd(MouseEvent aEvent, boolean aNotifyDelegate);
}
