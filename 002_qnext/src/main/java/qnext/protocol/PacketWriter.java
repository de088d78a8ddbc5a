/*
 * Builds packet bytes in memory. Each write goes through a DataOutputStream that wraps this
 * buffer, so the bytes land in the inherited array and can be taken with toByteArray.
 */
package qnext.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Collects the bytes of a Packet header or body, numbers in network byte order. A string is
 * written as modified UTF-8 with a short length, an ASCII string as a short length and its bytes,
 * and a text as an int length and its UTF-8 bytes; PacketReader reads the same forms.
 */
class PacketWriter extends ByteArrayOutputStream 
{
  /**
   * The stream writes straight back into this object, which keeps no separate buffer, so no flush
   * is needed before reading the bytes.
   */
  private final DataOutputStream data = new DataOutputStream(this);

  public void writeByte(byte value) throws IOException 
  {
    data.writeByte(value);
  }

  public void writeShort(short value) throws IOException 
  {
    data.writeShort(value);
  }

  public void writeInt(int value) throws IOException 
  {
    data.writeInt(value);
  }

  public void writeString(String value) throws IOException 
  {
    // writeUTF throws UTFDataFormatException when the encoded form exceeds 65535 bytes.
    data.writeUTF(value);
  }

  public void writeAscii(String value) throws IOException 
  {
    byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
    // writeShort keeps only the low 16 bits of the length, so the reader's unsigned length matches
    // the bytes only up to 65535 bytes.
    data.writeShort(bytes.length);
    data.write(bytes);
  }

  public void writeText(String value) throws IOException 
  {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    data.writeInt(bytes.length);
    data.write(bytes);
  }
}
