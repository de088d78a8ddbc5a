package qnext.external.services.common.data.interf;

/**
 * Marker interface for listeners.
 */
public interface Tagged
{
}
