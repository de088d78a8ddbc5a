/*
 * Formats each text run as one compact line: control codes for flags, then a color change, then
 * the label with its line breaks turned into spaces. Only flags 201 and 206 are listed by
 * getFlagCodes, and writeFlag turns each into a single control char. writeColors compares the
 * settings with the current indexes kept by the base class, so a run with an unchanged color emits
 * nothing for it. A single shared instance is created lazily.
 */
package com.bravirel.jbuddy.export;

import com.bravirel.logging.TextUtil;

import java.io.IOException;

public class CompactFormatter extends BaseFormatter implements FlagCodeSource {
   private static CompactFormatter instance;
   /**
    * Flag indexes this formatter can emit, handed out by getFlagCodes.
    */
   private static final int[] handledFlags = new int[]{201, 206};
   private static String aEOL;

   public static synchronized CompactFormatter getInstance() {
      if (instance == null) {
         instance = new CompactFormatter();
      }

      return instance;
   }

   /**
    * Maps 201 to control char 2 and 206 to control char 31; any other index gives -1, which
    * writeFlag treats as nothing to write.
    */
   private int flagCode(int flagIndex) {
      switch(flagIndex) {
      case 201:
         flagIndex = 2;
         break;
      case 206:
         flagIndex = 31;
         break;
      default:
         flagIndex = -1;
      }

      return flagIndex;
   }

   private CompactFormatter() {
   }

   protected void writeRun() throws IOException {
      this.writeClearedFlags();
      this.writeSetFlags();
      this.writeColors();
      this.writeText(this.settings.getLabel());
   }

   /**
    * aEOL, then each lone CR and LF, is replaced with a space so the label always stays on one
    * line.
    */
   protected void writeText(String text) throws IOException {
      text = TextUtil.replace(text, aEOL, " ");
      text = TextUtil.replace(text, "\r", " ");
      text = TextUtil.replace(text, "\n", " ");
      this.out.write(text);
   }

   /**
    * Indexes whose PageIndex code is negative are treated as -1, so an unmapped index compares
    * equal to an unset one and writes nothing when the other index has not changed either.
    */
   private void writeColors() throws IOException {
      int firstTmp = this.settings.getFirstIndex();
      int lastTmp = this.settings.getLastIndex();
      int firstNum = PageIndex.codeOf(firstTmp);
      int lastNum = PageIndex.codeOf(lastTmp);
      if (firstNum < 0) {
         firstTmp = -1;
      }

      if (lastNum < 0) {
         lastTmp = -1;
      }

      if (this.currentFirstIndex == firstTmp && this.currentLastIndex == lastTmp) {
         return;
      }

      // With both codes negative, only the bare control char 3 is written.
      this.out.write(3);
      if (firstNum > -1 || lastNum > -1) {
         // When only the last code is valid, the first defaults to 1 so the pair still has a first
         // number; e.g. an unmapped first index, last code 4 and a changed last index write char 3
         // and then "1,4".
         if (firstNum < 0) {
            firstNum = 1;
         }

         this.out.write(String.valueOf(firstNum));
         // The last code is written only when the last index changed; e.g. first code 5 with the
         // same last index writes just "5".
         if (this.currentLastIndex != lastTmp) {
            this.out.write(",");
            this.out.write(String.valueOf(lastNum));
         }
      }

   }

   protected int[] getFlagCodes() {
      return handledFlags;
   }

   /**
    * status is ignored, so a set flag and a cleared flag emit the same code.
    */
   protected void writeFlag(int flagIndex, boolean status) throws IOException {
      int code = this.flagCode(flagIndex);
      if (code > -1) {
         this.out.write(code);
      }

   }

   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int i = 0;

      // each char is masked with a key chosen by its position
      do {
         int key;
         switch(i % 5) {
         case 0:
            key = 11;
            break;
         case 1:
            key = 111;
            break;
         case 2:
            key = 42;
            break;
         case 3:
            key = 87;
            break;
         default:
            key = 56;
            break;
         }

         chars[i] = (char)(chars[i] ^ key);
         ++i;
      } while(i < length);

      // aEOL is the sequence writeText replaces before it handles CR and LF.
      aEOL = (new String(chars)).intern();
   }
}
