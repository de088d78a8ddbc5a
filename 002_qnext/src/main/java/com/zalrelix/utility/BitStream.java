/*
 * Converts between byte arrays and other forms: bit streams regrouped into fields of a chosen
 * width, lowercase hex strings, big-endian int and long bytes, and Java-serialized objects,
 * optionally gzip-compressed and hex-encoded. The bit stream pair works through an intermediate
 * array holding one 0 or 1 per byte, lowest bit first. encodeBitStream splits the input bits into
 * groups of width bits, and decodeBitStream with the same width joins them back, dropping trailing
 * bits that do not fill a whole byte. The object methods report failures as null rather than
 * exceptions.
 */
package com.zalrelix.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BitStream {

  // bitwise operations
  private static byte[] bytesToBitArray(byte[] input) {
    // Each input byte becomes 8 entries, lowest bit first, so {0x05} gives 1,0,1,0,0,0,0,0.
    byte[] output = new byte[8*input.length];
    for (int i = 0; i < input.length; i++) {
      for (int bit = 0; bit < 8; bit++) {
        output[i*8 + bit] = 
          (byte) ( (input[i] & (0x01 << bit)) != 0 ? 0x01: 0x00);
      }
    }
    return output;
  }

  private static byte[] bitArrayToPackedBytes(byte[] input, int width) {
    // Rounds up so a partial last group still gets a byte; a width of 0 throws ArithmeticException
    // here.
    byte[] output = new byte[input.length/width + (input.length%width > 0 ? 1 : 0)];
    for (int i = 0; i < output.length; i++) output[i] = 0;
    for (int i = 0; i < input.length; i++) {
      if (input[i] != 0) {
        // Bit i lands in group i / width at position i % width; with width 3 the bits of 0x05 give
        // {5, 0, 0}.
        output[i / width] |= (0x01 << i % width);
      }
    }
    return output;
  }

  private static byte[] unpackBitsWidth(byte[] input, int width) {
    // Only the low width bits of each byte are kept, so higher bits in a group value are ignored.
    byte[] output = new byte[input.length * width];
    for (int i = 0; i < input.length; i++) {
      for (int bit = 0; bit < width; bit++) {
        output[i*width + bit] = 
          (byte) ( (input[i] & (0x01 << bit)) != 0 ? 0x01: 0x00);
      }
    }
    return output;
  }

  private static byte[] packBitsToBytes(byte[] input) {
    // Rounds down, so leftover bits short of a full byte are dropped; three groups of width 3 give
    // 9 bits and one byte, 5 for the example above.
    byte[] output = new byte[input.length / 8];
    for (int i = 0; i < output.length; i++) output[i] = 0;
    for (int i = 0; i < 8*output.length; i++) {
      if (input[i] != 0) {
        output[i / 8] |= (0x01 << i % 8);
      }
    }
    return output;
  }
  
  public static byte[] encodeBitStream(byte[] input,int width) {
    return bitArrayToPackedBytes(bytesToBitArray(input),width);
  }

  public static byte[] decodeBitStream(byte[] input,int width) {
    return packBitsToBytes(unpackBitsWidth(input,width));
  }


  // Byte encoding support methods
  public static String encodeHexString(byte[] input) {
    char[] buf = new char[2*input.length];
    int pos = 0, i = 0;
    String s = null;
    while (i < input.length) {
      // Negative bytes map to 128..255 before formatting, so -1 becomes "ff"; a single digit gets
      // a leading zero, 10 giving "0a".
      s = Integer.toHexString( (input[i] < 0 ? 256 + input[i] : (int) input[i]));
      if (s.length() == 1) {
        buf[pos++] = '0';
        buf[pos++] = s.charAt(0);
      } else {
        buf[pos++] = s.charAt(0);
        buf[pos++] = s.charAt(1);
      }
      i++;
    }
    return new String(buf);  }

  public static byte[] decodeHexString(String s) {
    // Expects an even number of hex digits; an odd length throws StringIndexOutOfBoundsException
    // and a non-hex digit throws NumberFormatException.
    byte[] b = new byte[s.length()/2];
    StringBuffer sb = new StringBuffer("0x00");
    for (int i = 0; i < s.length(); i += 2) {
      sb.setCharAt(2, s.charAt(i));
      sb.setCharAt(3, s.charAt(i + 1));
      // Decode yields 0..255 and byteValue wraps the top half back to negative, so "ff" gives -1.
      b[i / 2] = Integer.decode(sb.toString()).byteValue();
    }
    return b;
  }

  public static byte[] longToBytes(long x) {
    byte[] buffer = new byte[8];
    // Big-endian: the least significant byte goes to the last index and the most significant to
    // index 0.
    buffer[7] = (byte) (x & 0xff);
    buffer[6] = (byte) ((x & 0xff00) >> 8);
    buffer[5] = (byte) ((x & 0xff0000) >> 16);
    buffer[4] = (byte) ((x & 0xff000000) >> 24);
    buffer[3] = (byte) ((x & 0xff00000000L) >> 32);
    buffer[2] = (byte) ((x & 0xff0000000000L) >> 40);
    buffer[1] = (byte) ((x & 0xff000000000000L) >> 48);
    buffer[0] = (byte) ((x & 0xff00000000000000L) >> 56);
    return buffer;
  }

  public static long bytesToLong(byte[] buffer,int position) {
    // Reads 8 bytes from position, most significant first; the masks stop sign extension, so
    // {0,0,0,0,0,0,1,2} gives 258, and position + 7 must lie inside the array.
    return ( (long) buffer[position + 7] & 0xff) |
        (((long) buffer[position + 6] & 0xff) << 8) |
        (((long) buffer[position + 5] & 0xff) << 16) |
        (((long) buffer[position + 4] & 0xff) << 24) |
        (((long) buffer[position + 3] & 0xff) << 32) |
        (((long) buffer[position + 2] & 0xff) << 40) |
        (((long) buffer[position + 1] & 0xff) << 48) |
        (((long) buffer[position + 0] & 0xff) << 56);
  }

  public static long bytesToLong(byte[] buffer) {
    return bytesToLong(buffer,0);
  }

  public static byte[] intToBytes(int x) {
    byte[] buffer = new byte[4];
    buffer[3] = (byte) (x & 0xff);
    buffer[2] = (byte) ((x & 0xff00) >> 8);
    buffer[1] = (byte) ((x & 0xff0000) >> 16);
    buffer[0] = (byte) ((x & 0xff000000) >> 24);
    return buffer;
  }

  public static int bytesToInt(byte[] buffer,int position) {
    // Same scheme over 4 bytes; {0,0,1,2} gives 258.
    return ( (int) buffer[position + 3] & 0xff) |
        (((int) buffer[position + 2] & 0xff) << 8) |
        (((int) buffer[position + 1] & 0xff) << 16) |
        (((int) buffer[position + 0] & 0xff) << 24);
  }

  public static int bytesToInt(byte[] buffer) {
    return bytesToInt(buffer,0);
  }

  public static int byteToUnsigned(int value){
    // -1 gives 255; values of 0 or more pass through.
    return value < 0?256+value:value;
  }

  // Object serialization support methods
  public static byte[] objectToBytes(Object source) {
    // Any failure, such as a non-serializable object, prints a stack trace and returns null.
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(source);
      oos.flush();
      oos.close();
      return bos.toByteArray();
    } catch (Exception e) { e.printStackTrace(); return null; }
  }

  public static Object bytesToObject(byte[] source) {
    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(source);
      ObjectInputStream ois = new ObjectInputStream(bis);
      return ois.readObject();
    } catch (Exception e) { return null; }
  }
  public static String objectToHexString(Object source) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      GZIPOutputStream zos = new GZIPOutputStream(bos);
      ObjectOutputStream oos = new ObjectOutputStream(zos);
      oos.writeObject(source);
      oos.flush();
      // Closing also finishes the gzip stream and writes its trailer, which must happen before bos
      // is read or the data would be cut short.
      oos.close();
      return encodeHexString(bos.toByteArray());
    } catch (Exception e) { return null; }
  }

  public static Object hexStringToObject(String source) {
    try {
      byte[] bl = decodeHexString(source);
      ByteArrayInputStream bis = new ByteArrayInputStream(bl);
      GZIPInputStream zis = new GZIPInputStream(bis);
      ObjectInputStream ois = new ObjectInputStream(zis) {
        // the string comes from a peer (its zone icons), so only the classes peers exchange are read
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          // A rejected name throws InvalidClassException, which the outer catch turns into a null
          // result.
          if (!Toolbox.isPeerClassAllowed(desc.getName()))
            throw new InvalidClassException(desc.getName(), "Class not permitted");
          return super.resolveClass(desc);
        }
      };
      // Malformed hex, data that is not gzip, and any read failure also yield null.
      Object o = ois.readObject();
      ois.close();
      return o;
    } catch (Exception e) { return null; }
  }


}
