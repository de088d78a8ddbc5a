/*
 * Decodes an uncompressed BMP from a file or stream into an AWT Image. The 14-byte file header and
 * the 40-byte info header are read first, and their little-endian fields are assembled byte by
 * byte. 24-bit data is then read as rows of blue, green and red triples. 8-bit data is read as a
 * palette followed by one index per pixel. Rows are stored bottom-up, so each one is written to
 * its mirrored position in an ARGB array that MemoryImageSource turns into an Image. Other bit
 * depths give null, and so does any exception.
 */
package com.zalrelix.utility;

import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.MemoryImageSource;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BMPLoader {
  public static Image loadbitmap(String file) throws FileNotFoundException {
    return loadbitmap(new FileInputStream(file));
  }

  /**
   * Bytes per row, with each row padded to a multiple of 4 bytes: 5 pixels at 24 bits are 120
   * bits, (151 >> 5) = 4 words, times 4 = 16 bytes.
   */
  private static int alignedRowBytes(int bits) {
    return ((bits + 31) >> 5) << 2;
  }

  public static Image loadbitmap(InputStream inp_stream) {
    Component mp = new Panel(); // only used to create the image
    Image image_bloc = null;
    int width;
    int[] pixels = null;
    try {
      // Get the bitmap header
      byte[] bmphead = new byte[14];
      inp_stream.read(bmphead, 0, 14);
      // Get the bitmap information block
      byte[] bmpinfo = new byte[40];
      inp_stream.read(bmpinfo, 0, 40);
      int filesize = (bmphead[5] & 0xff) << 24 | (bmphead[4] & 0xff) << 16 |
          (bmphead[3] & 0xff) << 8 | (bmphead[2] & 0xff);
      int size = (bmpinfo[3] & 0xff) << 24 | (bmpinfo[2] & 0xff) << 16 |
          (bmpinfo[1] & 0xff) << 8 | (bmpinfo[0] & 0xff);
      width = (bmpinfo[7] & 0xff) << 24 | (bmpinfo[6] & 0xff) << 16 |
          (bmpinfo[5] & 0xff) << 8 | (bmpinfo[4] & 0xff);
      int height = (bmpinfo[11] & 0xff) << 24 | (bmpinfo[10] & 0xff) << 16 |
          (bmpinfo[9] & 0xff) << 8 | (bmpinfo[8] & 0xff);
      int Planes = (bmpinfo[13] & 0xff) << 8 | (bmpinfo[12] & 0xff);
      int bits = (bmpinfo[15] & 0xff) << 8 | (bmpinfo[14] & 0xff);
      int Compression = (bmpinfo[19]) << 24 | (bmpinfo[18]) << 16 |
          (bmpinfo[17]) << 8 | (bmpinfo[16]);
      int ImageSize = (bmpinfo[23] & 0xff) << 24 | (bmpinfo[22] & 0xff) << 16 |
          (bmpinfo[21] & 0xff) << 8 | (bmpinfo[20] & 0xff);
      // A zero image size in the header is replaced by the padded row size times the height, so
      // the per-row stride below can be derived either way.
      if (ImageSize == 0) {
        ImageSize = alignedRowBytes(width * bits) * height;
      }
      int XpixelsPerM = (bmpinfo[27] & 0xff) << 24 |
          (bmpinfo[26] & 0xff) << 16 | (bmpinfo[25] & 0xff) << 8 |
          (bmpinfo[24] & 0xff);
      int YpixelsPerM = (bmpinfo[31] & 0xff) << 24 |
          (bmpinfo[30] & 0xff) << 16 | (bmpinfo[29] & 0xff) << 8 |
          (bmpinfo[28] & 0xff);
      int ColorsUsed = (bmpinfo[35] & 0xff) << 24 |
          (bmpinfo[34] & 0xff) << 16 | (bmpinfo[33] & 0xff) << 8 |
          (bmpinfo[32] & 0xff);
      int ColorsImportant = (bmpinfo[39] & 0xff) << 24 |
          (bmpinfo[38] & 0xff) << 16 | (bmpinfo[37] & 0xff) << 8 |
          (bmpinfo[36] & 0xff);
      int NumColors = 0;
      if (bits == 24) {
        // Padding bytes after each row: in the 5-pixel example with 2 rows, 32 / 2 = 16, minus 15
        // pixel bytes leaves nPad = 1, which nindex skips at the end of each row.
        int nPad = (ImageSize / height) - (width * 3);
        pixels = new int[height * width];
        byte b[] = new byte[(width + nPad) * 3 * height];
        inp_stream.read(b, 0, (width + nPad) * 3 * height);
        int nindex = 0;
        for (int j = 0; j < height; j++) {
          for (int i = 0; i < width; i++) {
            // File row j goes to image row height - j - 1, which flips the bottom-up storage;
            // alpha is forced to 255 and the stored blue, green and red bytes become the ARGB
            // channels.
            pixels[width * (height - j - 1) + i] = (255 & 0xff) << 24 |
                (b[nindex + 2] & 0xff) << 16 |
                (b[nindex + 1] & 0xff) << 8 |
                (b[nindex] & 0xff);
            nindex += 3;
          }
          nindex += (nPad);
        }
        image_bloc = mp.createImage(
            new MemoryImageSource(width, height, pixels, 0, width));
      }
      else if (bits == 8) {
        // A zero colors-used field means a full palette of 2^8 = 256 entries.
        NumColors = (ColorsUsed > 0 ? ColorsUsed : 1 << bits);
        if (ImageSize == 0)
          ImageSize = ( ( (width * bits + 31) & ~31) >> 3) * height;
        int palette[] = new int[NumColors];
        byte RGB[] = new byte[NumColors * 4];
        inp_stream.read(RGB, 0, NumColors * 4);
        int k = 0;
        for (int i = 0; i < NumColors; i++) {
          // Each palette entry is four bytes in blue, green, red, reserved order; the fourth byte
          // is skipped.
          palette[i] = 0xff000000 |
              ((RGB[k + 2] & 0xff) << 16) |
              ((RGB[k + 1] & 0xff) << 8) |
              (RGB[k] & 0xff);
          k += 4;
        }
        // Bytes to skip after each row of indices: width 5 gives a stride of 8, so skipBytes = 3.
        int skipBytes = (ImageSize / height) - width;
        pixels = new int[width * height];
        byte b[] = new byte[(width + skipBytes) * height];
        inp_stream.read(b, 0, (width + skipBytes) * height);
        int nindex = 0;

        for (int j = 0; j < height; j++) {
          for (int i = 0; i < width; i++) {
            pixels[width * (height - j - 1) + i] =
                palette[(b[nindex++] & 0xff)];
          }
          nindex += skipBytes;
        }
        image_bloc = mp.createImage(
            new MemoryImageSource(width, height, pixels, 0, width));
      }
      // Also reached for unsupported depths, where image_bloc is still null.
      inp_stream.close();
      return image_bloc;
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
