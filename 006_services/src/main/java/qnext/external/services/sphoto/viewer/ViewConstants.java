/*
 * Shared constants: the requested custom cursor size and the names given to the pan and zoom
 * custom cursors. CursorSet implements this interface to use them unqualified.
 */
package qnext.external.services.sphoto.viewer;

public interface ViewConstants {
	public final static String EMPTY             = "";   //$NON-NLS-1$
	
	public final static int DEFAULT_CURSOR_SIZE = 32;
	
	public static final String PAN_PRESSED = "PanPressed";
	public static final String PAN_RELEASED = "PanReleased";
	
	public static final String ZOOM_OUT ="zoomout";
	public static final String ZOOM_IN = "zoomin";
	public static final String ZOOM_MAX = "zoom_max";
	
	static final String ZOOM_IN_ALT = "zoomin";

}
