/*
 * Converts between XML text and Java values. It covers readers over byte arrays, case-insensitive
 * booleans, decimal integers, dates as epoch milliseconds, and lowercase hex strings for byte
 * arrays. Parse failures are wrapped in XmlReadException, so callers handle a single checked type.
 */
package qnext.a.a.b.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Date;

/***
 * Common XML support functions.
 */

public final class ValueCodec {

   /**
    * A null charset falls back to the platform default encoding. An unknown charset name surfaces
    * as XmlReadException.
    */
   public static Reader newReader(final byte[] data, final String charset) throws XmlReadException {
      try {
         ByteArrayInputStream is = new ByteArrayInputStream(data);
         if (null != charset) {
            return new InputStreamReader(is, charset);
         } else {
            return new InputStreamReader(is);
         }
      } catch (UnsupportedEncodingException e) {
         throw new XmlReadException(e);
      }
   }

   /**
    * Only true or false in any letter case is accepted; text such as 1 or yes throws. A null value
    * throws NullPointerException from compareToIgnoreCase.
    */
   public static Boolean parseBoolean(final String value) throws XmlReadException {
      if (0 == value.compareToIgnoreCase("true")) {
         return true;
      }
      if (0 == value.compareToIgnoreCase("false")) {
         return false;
      }
      throw new XmlReadException("Unspecified boolean value : " + value);
   }

   public static Integer parseInteger(final String value) throws XmlReadException {
      try {
         return Integer.parseInt(value);
      } catch (NumberFormatException e) {
         throw new XmlReadException(e);
      }
   }

   /**
    * Reads the text as milliseconds since the epoch, the inverse of formatDate; for example, 1000
    * becomes one second past the epoch.
    */
   public static Date parseDate(final String value) throws XmlReadException {
      try {
         return new Date(Long.parseLong(value));
      } catch (NumberFormatException e) {
         throw new XmlReadException(e);
      }
   }

   public static String formatDate(final Date date) {
      return Long.toString(date.getTime());
   }

   public static String toHexString(final byte[] data) {
      return bytesToHex(data, 0, data.length, true);
   }

   private static String bytesToHex(final byte[] data, final int offset, final int maxLen, final boolean hex) {
      // Clamps the length to what remains after offset: 10 bytes at offset 4 with maxLen 8 gives
      // len 6.
      int len = (maxLen + offset > data.length) ? data.length - offset : maxLen;
      StringBuffer str = new StringBuffer(len);
      if (false == hex) {
         for (int i = offset; i < offset + len; i++) {
            str.append(data[i]).append(' ');
         }
      } else {
         for (int i = offset; i < offset + len; i++) {
            byte dataNum = data[i];

            // Masking after the shift removes sign extension. Byte -1 (0xFF) gives hi 15 and lo 15
            // and is written as ff, while 0x3A gives 3 and a, so each byte yields exactly two
            // lowercase digits.
            int hi_byte = (dataNum >> 4) & 0x0F;
            str.append((char) ((hi_byte >= 10) ? 'a' - 10 + hi_byte : '0' + hi_byte));
            int lo_byte = dataNum & 0x0F;
            str.append((char) ((lo_byte >= 10) ? 'a' - 10 + lo_byte : '0' + lo_byte));
         }
      }
      return str.toString();
   }

   public static byte[] fromHexString(final String value) {
      return parseHex(value, -1, true);
   }

   private static byte[] parseHex(final String value, final int expectedLen, final boolean hex) {
      // Spaces become 0 before parsing, so " a" reads as 0a.
      String val = value.replace(' ', '0');

      // The length is halved with integer division, so an odd trailing character is dropped: abc
      // gives the single byte 0xab.
      int srcLen = (null != val) ? val.length() / 2 : 0;

      // a negative expected length accepts any length; zero accepts none
      if ((expectedLen > 0 && srcLen == expectedLen) || (expectedLen < 0)) {
         byte[] result = new byte[srcLen];
         final int radix = hex ? 16 : 10;
         for (int i = 0; i < srcLen; i++) {
            int byteOffset = 2 * i;
            // Values above 7f wrap when cast to byte, so ff becomes -1.
            result[i] = (byte) Integer.parseInt(val.substring(byteOffset, byteOffset + 2), radix);
         }

         return result;
      } else {
         return null;
      }
   }
}
