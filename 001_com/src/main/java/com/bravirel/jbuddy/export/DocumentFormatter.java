/*
 * Builds a grouped markup document. Runs are written into an in-memory body buffer, while font
 * faces and color indexes are collected into a string table and a number table. finish then writes
 * the header, those tables and the buffered body to the real output. prepare has to run before the
 * first run so the buffer, writer and tables are fresh for each document. writeRun compares the
 * settings with the current state kept by the base class and writes only what changed, or a reset
 * word followed by every attribute that is still set. A single shared instance is created lazily.
 */
package com.bravirel.jbuddy.export;

import com.bravirel.protocol.EndianInputStream;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;

public class DocumentFormatter extends BaseFormatter implements FlagCodeSource {
   private static DocumentFormatter instance;
   /**
    * charsetName and codePage are set together in the static block: code page 1252 when the first
    * charset can encode, otherwise 819.
    */
   protected static String charsetName;
   protected static int codePage;
   /**
    * Distinct color indexes in first-use order; a run refers to one by its 1-based position.
    */
   protected List numbers = new LinkedList();
   /**
    * Distinct font faces in first-use order; a run refers to one by its 0-based position.
    */
   protected List strings = new LinkedList();
   protected CharArrayWriter bodyBuffer;
   protected MarkupWriter bodyWriter;
   /**
    * Keyword table; finish, writeRun and writeFlag pick its 21 entries by position 0 to 20, so the
    * order must be kept.
    */
   private static String[] keywords = new String[]{charsToString(toCharBuffer("")), charsToString(toCharBuffer(""
         )), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer(""
         )), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer(""
         )), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer(""
         )), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer(""
         )), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer(""
         )), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer(""
         )), charsToString(toCharBuffer(""))};

   public static synchronized DocumentFormatter getInstance() {
      if (instance == null) {
         instance = new DocumentFormatter();
      }

      return instance;
   }

   private DocumentFormatter() {
   }

   protected void writeText(String string) throws IOException {
      this.bodyWriter.appendText(string);
   }

   /**
    * super.finish runs first. The output then gets one group holding the header words, the code
    * page, an optional language, the string table if any face was used, the number table if any
    * index was used, and the buffered body between two keywords.
    */
   protected void finish() throws IOException {
      boolean isHtml = HtmlSettings.flowSwitch;
      super.finish();
      MarkupWriter writer = new MarkupWriter(this.out);
      writer.beginGroup();
      writer.writeParam(keywords[11], 1);
      writer.writeWord(keywords[9]);
      writer.writeParam(keywords[6], codePage);
      // -1 means no language, so that parameter is left out.
      int tmpX = ExportOptions.languageId;
      if (tmpX != -1) {
         writer.writeParam(keywords[10], tmpX);
      }

      if (!this.strings.isEmpty()) {
         writer.writeStringTable(this.strings);
      }

      writer.newLine();
      if (!this.numbers.isEmpty()) {
         writer.writeNumberTable(this.numbers);
         writer.newLine();
      }

      writer.writeParam(keywords[5], 4);
      writer.writeParam(keywords[4], 1);
      writer.writeWord(keywords[8]);
      // The body gathered by writeRun and writeText since prepare is copied here unchanged.
      this.out.write(this.bodyBuffer.toCharArray());
      writer.writeWord(keywords[7]);
      writer.newLine();
      writer.endGroup();
      if (EndianInputStream.counter != 0) {
         HtmlSettings.flowSwitch = !isHtml;
      }

   }

   protected void writeRun() throws IOException {
      boolean resetAll = false;
      int firstTmp = this.settings.getFirstIndex();
      int lastTmp = this.settings.getLastIndex();
      String fontFaceTmp = this.settings.getFontFace();
      int fontSizeTmp = this.settings.getFontSize();
      // A reset is needed only when a value is now unset but was set before; e.g. firstTmp -1 with
      // currentFirstIndex 3 sets resetAll, but firstTmp 5 with current 3 does not.
      resetAll = firstTmp == -1 && this.currentFirstIndex != -1 || lastTmp == -1 && this.currentLastIndex != -1 || fontFaceTmp.length() == 0 && this.currentFontFace.length() != 0 || fontSizeTmp == -1 && this.currentFontSize != -1;
      if (resetAll) {
         this.bodyWriter.writeWord(keywords[3]);
         // After the reset word the tracked indexes, face and size are back at their defaults, so
         // the checks below write each one that is still set.
         this.currentFlags = new BitSet();
         this.currentFirstIndex = -1;
         this.currentLastIndex = -1;
         this.currentFontFace = "";
         this.currentFontSize = -1;
         if (HtmlSettings.flowSwitch) {
            this.writeClearedFlags();
         }
      } else {
         this.writeClearedFlags();
      }

      this.writeSetFlags();
      int tmpX = -1;
      // Colors are written as 1-based positions in the number table; e.g. index 7, the first color
      // seen in this document, is written as 1.
      if (firstTmp > -1 && firstTmp != this.currentFirstIndex) {
         tmpX = this.indexOfNumber(firstTmp);
         this.bodyWriter.writeParam(keywords[1], tmpX);
      }

      if (lastTmp > -1 && lastTmp != this.currentLastIndex) {
         tmpX = this.indexOfNumber(lastTmp);
         this.bodyWriter.writeParam(keywords[2], tmpX);
      }

      if (fontFaceTmp.length() != 0 && !fontFaceTmp.equals(this.currentFontFace)) {
         tmpX = this.indexOfString(fontFaceTmp);
         // Faces are written by their 0-based position in the string table.
         this.bodyWriter.writeParam("", tmpX);
      }

      if (fontSizeTmp > -1 && fontSizeTmp != this.currentFontSize) {
         // Size is doubled before it is written; e.g. size 12 writes 24.
         this.bodyWriter.writeParam(keywords[0], fontSizeTmp * 2);
      }

      this.writeText(this.settings.getLabel());
   }

   /**
    * The buffer and writer are kept between documents and cleared. Both tables are emptied so
    * positions restart for each document.
    */
   protected void prepare() {
      super.prepare();
      if (this.bodyBuffer == null) {
         this.bodyBuffer = new CharArrayWriter();
         this.bodyWriter = new MarkupWriter(this.bodyBuffer);
         if (HtmlSettings.flowSwitch) {
            this.bodyBuffer.reset();
            this.bodyWriter.reset();
         }
      } else {
         this.bodyBuffer.reset();
         this.bodyWriter.reset();
      }

      this.bodyWriter.active = true;
      this.numbers.clear();
      this.strings.clear();
   }

   /**
    * Each flag index picks one keyword for set and one for cleared. When HtmlSettings.flowSwitch
    * is false, each case returns after its own word. When it is true, control falls through and
    * every later case's word is also written; e.g. 203 set writes keywords 19, 17, 18 and 15.
    */
   protected void writeFlag(int flagIndex, boolean status) throws IOException {
      boolean isHtml = HtmlSettings.flowSwitch;
      switch(flagIndex) {
      case 201:
         // The set state writes an empty word here; only the cleared state has a keyword.
         this.bodyWriter.writeWord(status ? "" : keywords[12]);
         if (!isHtml) {
            return;
         }
      case 202:
         this.bodyWriter.writeWord(status ? "" : keywords[16]);
         if (!isHtml) {
            return;
         }
      case 203:
         this.bodyWriter.writeWord(status ? keywords[19] : keywords[14]);
         if (!isHtml) {
            return;
         }
      case 204:
         this.bodyWriter.writeWord(status ? keywords[17] : keywords[20]);
         if (!isHtml) {
            return;
         }
      case 205:
         this.bodyWriter.writeWord(status ? keywords[18] : keywords[20]);
         if (!isHtml) {
            return;
         }

         this.bodyWriter.writeWord(status ? keywords[15] : keywords[13]);
         return;
      case 206:
         this.bodyWriter.writeWord(status ? keywords[15] : keywords[13]);
         return;
      default:
         return;
      }
   }

   /**
    * Searches the list in order and appends a number it has not seen. The result is 1-based; e.g.
    * on an empty table 7 gives 1, 9 then gives 2, and 7 again gives 1.
    */
   protected int indexOfNumber(int number) {
      Integer boxed = new Integer(number);
      int index = this.numbers.indexOf(boxed);
      if (index < 0) {
         index = this.numbers.size();
         this.numbers.add(boxed);
      }

      ++index;
      return index;
   }

   /**
    * Same lookup as indexOfNumber, but the result stays 0-based, so the first face gives 0.
    */
   protected int indexOfString(String value) {
      int index = this.strings.indexOf(value);
      if (index < 0) {
         index = this.strings.size();
         this.strings.add(value);
      }

      return index;
   }

   /**
    * Arrays of two or more chars pass through unchanged. A one-char array has that char masked
    * with 36 before charsToString applies its own mask.
    */
   private static char[] toCharBuffer(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         // an empty array never leaves this loop
         while(chars.length == 0) {
         }

         chars[0] = (char)(chars[0] ^ 36);
      }

      return chars;
   }

   /**
    * The array passed in is changed in place; the returned string is built from it and interned.
    */
   private static String charsToString(char[] chars) {
      int length = chars.length;
      int i = 0;

      // each char is masked with a key chosen by its position
      do {
         int key;
         switch(i % 5) {
         case 0:
            key = 14;
            break;
         case 1:
            key = 50;
            break;
         case 2:
            key = 60;
            break;
         case 3:
            key = 103;
            break;
         default:
            key = 36;
            break;
         }

         chars[i] = (char)(chars[i] ^ key);
         ++i;
      } while(i < length);

      return (new String(chars)).intern();
   }

   static {
      // The first charset is tried by encoding a string with it. If that throws
      // UnsupportedEncodingException, the second charset is used with code page 819.
      try {
         charsetName = charsToString(toCharBuffer(""));
         "".getBytes(charsetName);
         codePage = 1252;
      } catch (UnsupportedEncodingException e) {
         charsetName = charsToString(toCharBuffer(""));
         codePage = 819;
      }

   }
}
