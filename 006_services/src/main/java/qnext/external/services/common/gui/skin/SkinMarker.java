package qnext.external.services.common.gui.skin;

/**
 * Marker interface without methods.
 */
public interface SkinMarker {
}
