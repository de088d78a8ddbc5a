package qnext.external.services.common.data.send.listener;

/**
 * Marker interface.
 */
public interface NodeSendMarker  {
}
