package qnext.external.services.common.gui.skin;

/**
 * What a skin action router hands its actions to; each view's own actions interface extends it.
 */
public interface SkinActionHandler {
}
