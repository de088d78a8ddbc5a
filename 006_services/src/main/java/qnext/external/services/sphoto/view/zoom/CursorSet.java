/*
 * Maps integer event ids to AWT cursors, storing each under the id's decimal string, and lets one
 * id serve as the fallback for ids that have no entry.
 */
package qnext.external.services.sphoto.view.zoom;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Hashtable;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.viewer.ViewConstants;

final class CursorSet implements ViewConstants, Destroyable {
	static final boolean FLAG_UNUSED = false;

	/**
	 * Keys are String.valueOf(id); putCursor, removeCursor and getCursor must all use the same
	 * conversion.
	 */
	private Hashtable cursors;
	private int defaultCursorId;
	private final String name;  // for debugging purposes
	
	public CursorSet(String name) {
		cursors = new Hashtable();
		// Integer.MIN_VALUE gives no fallback unless a cursor is stored under that id.
		defaultCursorId = Integer.MIN_VALUE;
		this.name = name;
	}
	
	public void setDefaultCursorId(int dflt) {
		defaultCursorId = dflt;
	}
	
	public int getDefaultCursorId() {
		return defaultCursorId;
	}
	
	/**
	 * A non-null name builds a custom cursor from the image with its hotspot at pixel (8, 8). A
	 * null name ignores the image and stores the system default cursor. Putting the same type
	 * again replaces the earlier cursor.
	 */
	public void putCursor(int type, String customName, Image cursorImage) {
		Cursor cursor;
		if (null != customName) {
			// query the toolkit for its preferred cursor size
			Toolkit tk = Toolkit.getDefaultToolkit();
			tk.getBestCursorSize(DEFAULT_CURSOR_SIZE, DEFAULT_CURSOR_SIZE);

			Point pt = new Point();
			pt.setLocation(8, 8);
			cursor = tk.createCustomCursor(cursorImage, pt, customName);
		}
		else {
			cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		}
		
		cursors.put(String.valueOf(type), cursor);
	}
	
	public void removeCursor(int type) {
		cursors.remove(String.valueOf(type)); 
	}
	
	/**
	 * Example: a set holding only MOUSE_RELEASED (502), also its default, is asked for
	 * MOUSE_PRESSED (501); it misses "501" and returns the cursor under "502". Null is returned
	 * when both lookups miss.
	 */
	public Cursor getCursor(int type) {
		Object object = cursors.get(String.valueOf(type));
		if (null == object) {
			object = cursors.get(String.valueOf(defaultCursorId));
		}
		return object instanceof Cursor ? (Cursor) object : null;
	}

	public void destroy() {
		cursors.clear();
		cursors = null;
	}

	@Override
	public String toString() {
		// Reports -1 cursors once destroy has dropped the map.
		return name + " (@" + hashCode() + ") cursors=" + ((null != cursors) ? cursors.size() : -1);
	}
}
