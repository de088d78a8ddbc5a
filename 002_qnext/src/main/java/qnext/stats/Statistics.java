package qnext.stats;

/**
 * Timing statistics of the codec. XmlPacketCodec only declares a field of this type and leaves it
 * null, so no member is used.
 */
public class Statistics {
}
