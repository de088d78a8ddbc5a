/*
 * Decodes packet data from a byte array with DataInputStream's big-endian reads, plus readers for
 * the length-prefixed string forms. Reading past the end throws EOFException.
 */
package qnext.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the header or body of a received Packet in the forms PacketWriter writes.
 */
class PacketReader extends DataInputStream 
{
  public PacketReader(byte[] data) 
  {
    super(new ByteArrayInputStream(data));
  }

  public byte[] readBytes(int length) throws IOException 
  {
    byte[] bytes = new byte[length];
    readFully(bytes);
    return bytes;
  }

  public String readString() throws IOException 
  {
    return readUTF();
  }

  public String readAscii() throws IOException 
  {
    // The length is an unsigned 16-bit value, so an ASCII string read here is at most 65535 bytes.
    return new String(readBytes(readUnsignedShort()), StandardCharsets.US_ASCII);
  }

  public String readText() throws IOException 
  {
    // The length is a signed 32-bit value read before the text bytes.
    return new String(readBytes(readInt()), StandardCharsets.UTF_8);
  }
}
