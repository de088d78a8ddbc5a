package qnext.external.services.common.gui.layout;

/**
 * Marker interface.
 *
 */
public interface LayoutMarker {

}
