/*
 * Joins byte decoding and packet serializing into the one type CodecFactory returns.
 */
package qnext.a.a.b.xml;

public interface Codec extends ByteDecoder, PacketSerializer {
}
