package qnext.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The Packet class represents a network packet used for communication between
 * a Qnext server and client.
 * <p>
 * The two main components of a Qnext packet are a fixed header and a variable body.
 * <p>
 * Note that the packet bytes are not built until the body is computed, either
 * explicitly or via accessor methods.
 * 
 * 
 */
public class Packet 
{
  
  /**
   * The base exception for this class.
   * 
   *
   */
  public class PacketException extends Exception 
  {

    /**
     * Inner non-static class, so each exception is created through a Packet instance.
     */
    public PacketException() 
    {
      super();
    }

    public PacketException(String message) 
    {
      super(message);
    }

    public PacketException(Throwable cause) 
    {
      super(cause);
    }

    public PacketException(String message, Throwable cause) 
    {
      super(message, cause);
    }
  }

  /* Body objects */
  PacketWriter body = null;
  /**
   * Readers are set only for packets parsed from bytes, writers only for packets built for
   * sending.
   */
  PacketReader bodyReader = null;

  /* Header objects */
  PacketWriter header = null;
  PacketReader headerReader = null;

  /* Data defined state flag */
  boolean bodyComputed = false;

  /* Pre-computed packet data */
  byte[] bodyBytes = null;
  
  /* Total packet length */
  int totalLength = 0;

  /* Header size (does not include body size) */
  public static final int HEADER_SIZE = 8;

  /* 
   * Version string that must be included in every header
   */
  public static final byte[] MAGIC = {(byte)'Q', (byte)'N', (byte)'R', (byte)0x01};

  /* Packet fields */
  byte[] headerBytes;
  short type = 0;
  short flags = 0;

  /**
   * Creates a packet of the given type.
   * 
   * @param type
   *          the packet type.
   * 
   * @throws IOException
   */
  public Packet(short type) throws IOException 
  {
    header = new PacketWriter();

    this.type = type; // type of packet
    this.headerBytes = MAGIC; // version Magic string
    // Outgoing packets start with flags set to 1; setFlags changes this.
    this.flags = 1;
    body = new PacketWriter();
  }
  
  /**
   * Creates a packet object from an encoded byte array.
   * 
   * @param encodedPacket the encoded packet data
   * @throws IOException
   * @throws PacketException if a parsing error occurs
   */
  public Packet(byte[] encodedPacket) throws IOException, PacketException {
    headerReader = new PacketReader(encodedPacket);
    
    totalLength = encodedPacket.length;

    // Header is read before validation, so a too-short array fails inside the reader rather than
    // with a PacketException.
    headerBytes = headerReader.readBytes(MAGIC.length);
    type = headerReader.readShort();
    flags = headerReader.readShort();

    if(headerBytes.length != MAGIC.length)
      throw new PacketException("invalid header size");
    for(int i=0;i<MAGIC.length;++i)
    {
      if(headerBytes[i] != MAGIC[i])
        throw new PacketException("invalid header version");
    }
    // Everything after the 8-byte header becomes the body, which getBodyBytes returns.
    bodyBytes = new byte[headerReader.available()];
    headerReader.read(bodyBytes);
    bodyComputed = true;
    bodyReader = new PacketReader(bodyBytes);
  }

  /**
   * Sets the packet type.
   * 
   * @param the
   *          packet type.
   */
  public void setType(short type) 
  {
    this.type = type;
  }

  /**
   * Returns the packet type.
   * 
   * @return The packet type.
   */
  public short getType() 
  {
    return type;
  }

  /**
   * Computes and saves the body and then returns the body length. The body must be
   * computed for the overall length to be known for writing.
   * 
   * @return the body length
   * @throws IOException
   */
  public int computeBody() throws IOException 
  {
    // Writes the header into the shared header writer on every call, so computing twice may append
    // a second header; getBodyBytes avoids this by computing once. A parsed packet keeps the body
    // it was read with.
    if (header != null)
      bodyBytes = buildBytes();
    bodyComputed = true;
    return bodyBytes.length;
  }

  /**
   * Gets the packet body.
   * <p>
   * If the body is not computed at time of call, it is computed then.
   * 
   * @return the packet body
   * @throws IOException
   */
  public byte[] getBodyBytes() throws IOException 
  {
    // Once computed, later body writes are not reflected until computeBody is called again.
    if (!bodyComputed)
      computeBody();

    return bodyBytes;
  }

  /**
   * Builds and returns the packet as a byte stream.
   * 
   * @return A byte array representing the packet data.
   * 
   * @throws IOException
   */
  protected byte[] buildBytes() throws IOException 
  {
    PacketWriter p = null;
    PacketReader r = null;
    byte[] b = null;

    // Write data to pack buffer
    ByteArrayOutputStream bout = new ByteArrayOutputStream();

    header.writeBytes(MAGIC);
    header.writeShort(type);
    header.writeShort(flags);

    // Header is written before body, matching the read order in the parsing constructor.
    header.writeTo(bout);
    body.writeTo(bout);

    b = bout.toByteArray();

    return b;
  }

  /**
   * Returns the size of entire packet, including the header and body blocks.
   * <p>
   * For an outgoing packet the body must have been computed before.
   * 
   * @return  the packet size
   * 
   */
  public int getSize() {
    int size = 0;
    
    // For an outgoing packet bodyBytes is null until computeBody, which makes this throw; the
    // returned size includes the header.
    if(header != null && body != null)
      size = bodyBytes.length;
 
    // For a parsed packet this is the full received length, header included.
    if(headerReader != null && bodyReader != null)
      size = totalLength;

    return size;
  }

  /**
   * Writes a single byte to the packet body.
   * 
   * @param data
   *          the value to write
   * @throws IOException
   */
  public void writeByte(byte data) throws IOException 
  {
    body.writeByte(data);
  }

  /**
   * Reads a single byte from the packet body.
   * 
   * @return a byte value
   * @throws IOException
   */
  public byte readByte() throws IOException 
  {
    return bodyReader.readByte();
  }

  /**
   * Writes bytes data to the packet body.
   * 
   * @param data
   *          byte array to write
   */
  public void writeBytes(byte[] data) 
  {
    // Null and empty arrays write nothing, so no length marker is written either.
    if (data == null)
      return;

    if (data.length == 0) 
      return;

    body.writeBytes(data);
  }

  /**
   * Reads byte data from the packet body.
   * 
   * @param length
   *          the number of bytes to read.
   * @return a byte array of the given length, or null on error
   */
  public byte[] readBytes(int length) 
  {
    // Zero or negative lengths return null, the same as a read failure, so callers cannot tell
    // them apart.
    if (length < 1) 
      return null;

    byte[] data = null;
    try 
    {
      data = bodyReader.readBytes(length);
    } catch (Exception e) {
      // Any read error, including running past the body, is swallowed and yields null.
      ;
    }

    return data;
  }

  /**
   * Writes an integer to the packet body.
   * 
   * @param data
   *          the value to write
   * @throws IOException
   */
  public void writeInt(int data) throws IOException 
  {
    body.writeInt(data);
  }

  /**
   * Reads an integer from the packet body.
   * 
   * @return an integer value
   * @throws IOException
   */
  public int readInt() throws IOException 
  {
    return bodyReader.readInt();
  }

  /**
   * Writes a short to the packet body.
   * 
   * @param data
   *          the value to write
   * @throws IOException
   */
  public void writeShort(short data) throws IOException 
  {
    body.writeShort(data);
  }

  /**
   * Reads a short from the packet body.
   * 
   * @return a short value
   * @throws IOException
   */
  public short readShort() throws IOException 
  {
    return bodyReader.readShort();
  }

  /**
   * Writes a string to the packet body.
   * 
   * @param data
   *          the string to write
   * @throws IOException
   */
  public void writeString(String data) throws IOException 
  {
    body.writeString(data);
  }

  /**
   * Reads a string from the packet body.
   * 
   * @return a Java string
   * @throws IOException
   */
  public String readString() throws IOException 
  {
    return bodyReader.readString();
  }

  /**
   * Writes an ASCII string to the packet body.
   * 
   * @param data
   *          the string to write
   * @throws IOException
   */
  public void writeAscii(String data) throws IOException 
  {
    body.writeAscii(data);
  }

  /**
   * Reads an ASCII string from the packet body.
   * 
   * @return a Java string
   * @throws IOException
   */
  public String readAscii() throws IOException 
  {
    return bodyReader.readAscii();
  }

  /**
   * Writes an text string to the packet body.
   * 
   * @param data
   *          the text string to write
   * @throws IOException
   */
  public void writeText(String data) throws IOException 
  {
    body.writeText(data);
  }

  /**
   * Reads a text string from the packet body.
   * 
   * @return a Java string
   * @throws IOException
   */
  public String readText() throws IOException 
  {
    return bodyReader.readText();
  }

  /**
   * Sets packet flags bit-field.
   * 
   * @param flags
   *          16-bit bit-field value
   */
  public void setFlags(short flags) 
  {
    this.flags = flags;
  }

  /**
   * Gets packet flags bit-field.
   * 
   * @return 16-bit flags bit-field
   */
  public short getFlags() 
  {
    return flags;
  }

  /**
   * Writes an array of bits to the packet body.
   * <p>
   * Ordering begins from the lowest bit and so on.
   * @param bitArray an array of bits
   * @throws IOException
   */
  public void writeBits(int[] bitArray) throws IOException 
  {
    // example: 12 bits requires 2 bytes
    int byteArrayLength = bitArray.length / 8 + (((bitArray.length % 8) > 0) ? (1) : (0));
    byte[] bytes = new byte[byteArrayLength];

    for (int i = 0; i < bitArray.length; ++i) 
    {
      int currentByte = i / 8;
      int currentBit = i % 8;

      if (bitArray[i] > 0) 
      {
        // Example: bit index 10 sets bit 2 of byte 1, mask 0x04.
        int setbit = 1 << (currentBit);
        bytes[currentByte] = (byte)(bytes[currentByte] | setbit);
      }
    }

    for (int i = 0; i < byteArrayLength; ++i) 
    {
      writeByte(bytes[i]);
    }
  }

  /**
   * Reads an array of bits from the packet body.
   * <p>
   * Specify the number of bits to read.
   * @param bitCount the number of bits to read
   * @return the resulting array of bits
   * @throws IOException
   */
  public int[] readBits(int bitCount) throws IOException 
  {
    // Must be called with the same bit count the writer used, or later reads shift; e.g. 12 bits
    // consumes 2 bytes.
    int byteArrayLength = bitCount / 8 + (((bitCount % 8) > 0) ? (1) : (0));
    byte[] bytes = new byte[byteArrayLength];
    int[] bitArray = new int[bitCount];

    for (int i = 0; i < byteArrayLength; ++i) 
    {
      bytes[i] = readByte();
    }

    for (int i = 0; i < bitArray.length; ++i) 
    {
      int currentByte = i / 8;
      int currentBit = i % 8;

      // Bit 7 gives a negative byte, but the mask has the same sign as the bit, so a nonzero
      // result stays above zero and reads as 1.
      if ((bytes[currentByte] & (1 << currentBit)) > 0) {
        bitArray[i] = 1;
      } else {
        bitArray[i] = 0;
      }
    }
    return bitArray;
  }
}
