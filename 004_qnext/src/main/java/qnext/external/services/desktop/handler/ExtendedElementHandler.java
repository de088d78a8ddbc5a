package qnext.external.services.desktop.handler;

/**
 * Combines Handler and ElementHandler
 */
public interface ExtendedElementHandler extends Handler, ElementHandler {
}
