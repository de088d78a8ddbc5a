/*
 * Keeps one cursor set per zoom mode, each built from the skin's images at construction, and sets
 * a cursor on the photo view's component in response to mouse events. setMode chooses which set is
 * active. applyCursor then looks up the cursor for a MouseEvent id in that set, and falls back to
 * the set's default entry when the id has none. setUnavailableCursor ignores the active set and
 * shows the single cursor of the unavailable set. destroy empties every set, so the manager must
 * not change cursors after it.
 */
package qnext.external.services.sphoto.view.zoom;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.viewer.ViewConstants;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;

class CursorManager {
	private final PhotoItemView view;
	private ZoomMode mode;
	private CursorSet panCursors;
	private CursorSet zoomInCursors;
	private CursorSet unavailableCursors;
	private CursorSet zoomOutCursors;
	private CursorSet zoomIntoCursors;
	private CursorSet activeSet;
	
	public CursorManager(PhotoItemView view) {
		mode = ZoomMode.PAN;
		this.view = view;
		// The view's skin must be an ExpandedViewerSkin; any other skin makes this cast throw
		// ClassCastException before any set is built.
		ExpandedViewerSkin skin = (ExpandedViewerSkin) view.getSkin3();
		panCursors = new CursorSet("Pan");
		zoomInCursors = new CursorSet("ZoomIn");
		zoomOutCursors = new CursorSet("ZoomOut");
		zoomIntoCursors = new CursorSet("ZoomInto");
		unavailableCursors = new CursorSet("Unavailable");
		
		activeSet = zoomInCursors; 

		// only pan mode
		panCursors.setDefaultCursorId(MouseEvent.MOUSE_RELEASED);
		// Released is the pan set's default, so every event id other than MOUSE_PRESSED resolves
		// to the released cursor.
		panCursors.putCursor(MouseEvent.MOUSE_RELEASED, ViewConstants.PAN_RELEASED, skin.getPanCursorImage().getIcon().getImage());
		panCursors.putCursor(MouseEvent.MOUSE_PRESSED, ViewConstants.PAN_PRESSED, skin.getPanPressedCursorImage().getIcon().getImage());

		// only zoom mode
		zoomInCursors.setDefaultCursorId(MouseEvent.MOUSE_RELEASED);
		// Each zoom set holds one cursor, stored under MOUSE_RELEASED, which is also its default,
		// so every event id resolves to that cursor.
		zoomInCursors.putCursor(MouseEvent.MOUSE_RELEASED, ViewConstants.ZOOM_IN_ALT, skin.getZoomInCursorImage().getIcon().getImage());  // zoom_in
		unavailableCursors.setDefaultCursorId(MouseEvent.MOUSE_RELEASED);
		unavailableCursors.putCursor(MouseEvent.MOUSE_RELEASED, ViewConstants.ZOOM_MAX, skin.getZoomMaxCursorImage().getIcon().getImage());  // zoom_max

		zoomOutCursors.setDefaultCursorId(MouseEvent.MOUSE_RELEASED);
		zoomOutCursors.putCursor(MouseEvent.MOUSE_RELEASED, ViewConstants.ZOOM_OUT, skin.getZoomOutCursorImage().getIcon().getImage());  // zoomout
		
		zoomIntoCursors.setDefaultCursorId(MouseEvent.MOUSE_RELEASED);
		zoomIntoCursors.putCursor(MouseEvent.MOUSE_RELEASED, ViewConstants.ZOOM_IN, skin.getZoomIntoCursorImage().getIcon().getImage());  // zoomin
	}
	
	
	/**
	 * Modes are compared by identity against the four known values. For null or any other value
	 * the mode is still stored, the active set stays as it was, and only a warning is logged.
	 */
	public void setMode(ZoomMode mode) {
		this.mode = mode;
		if (ZoomMode.PAN == this.mode) {
			activeSet = panCursors;
		}
		else if (ZoomMode.ZOOM_IN == this.mode) {
			activeSet = zoomInCursors;
		}
		else if (ZoomMode.ZOOM_OUT == this.mode) {
			activeSet = zoomOutCursors;
		}
		else if (ZoomMode.ZOOM_INTO_REGION == this.mode) {
			activeSet = zoomIntoCursors;
		}
		else {
			DebugLog.log("Unknown process action mode: ", DebugLog.LogLevel.WARNING, true);
		}
	}
	
	public ZoomMode getMode() {
		return mode;
	}
	
	public void setUnavailableCursor() {
		// MOUSE_RELEASED is the only entry in this set and also its default.
		Cursor unavailable = unavailableCursors.getCursor(MouseEvent.MOUSE_RELEASED);
		if (null != unavailable) {
			view.getComponent().setCursor(unavailable);
		}
	}
	
	/**
	 * type is a MouseEvent id such as MOUSE_PRESSED. When neither that id nor the set's default id
	 * has a cursor, the component keeps its current cursor.
	 */
	public void applyCursor(int type) {
		Cursor cursor = activeSet.getCursor(type);
		if (null != cursor) {
			view.getComponent().setCursor(cursor);
		}
	}

	/**
	 * Clears the map inside every set and drops the set references; no cursor may be applied after
	 * this.
	 */
	public void destroy() {
		panCursors.destroy();
		zoomInCursors.destroy();
		unavailableCursors.destroy();
		zoomOutCursors.destroy();
		zoomIntoCursors.destroy();
		
		panCursors = null;
		zoomInCursors = null;
		unavailableCursors = null;
		zoomOutCursors = null;
		zoomIntoCursors = null;
	}
	
	private final void trace(String msg) {
	}
}
