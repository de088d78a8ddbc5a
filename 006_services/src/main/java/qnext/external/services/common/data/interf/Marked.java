package qnext.external.services.common.data.interf;

/**
 * Marker sub-interface of Tagged.
 */
public interface Marked extends Tagged
{
}
