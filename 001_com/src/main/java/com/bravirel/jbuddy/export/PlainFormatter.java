/*
 * Writes runs as plain text and normalizes every line break to the aEOL sequence. When the owner
 * is a SinkProvider, prepare fetches its OutputSink, and each run copies four flags, the first
 * index and the font face onto it before the base class writes the run. A single shared instance
 * is created lazily.
 */
package com.bravirel.jbuddy.export;

import com.bravirel.jbuddy.auth.OutputSink;
import com.bravirel.jbuddy.auth.SinkProvider;
import com.bravirel.logging.TextUtil;

import java.io.IOException;

public class PlainFormatter extends BaseFormatter {
   private static PlainFormatter instance;
   protected OutputSink sink;
   private static String aEOL;

   public static synchronized PlainFormatter getInstance() {
      if (instance == null) {
         instance = new PlainFormatter();
      }

      return instance;
   }

   private PlainFormatter() {
   }

   protected void prepare() {
      super.prepare();
      if (this.owner instanceof SinkProvider) {
         // The sink is only ever assigned here and never cleared, so an owner that is not a
         // SinkProvider keeps the sink from an earlier document.
         this.sink = ((SinkProvider)this.owner).getConfig();
      }
   }

   protected void writeRun() throws IOException {
      if (this.sink != null) {
         // Flags 204 and 205 and the last index are not copied to the sink.
         this.sink.setFlag201(this.settings.isFlag201());
         this.sink.setFlag202(this.settings.isFlag202());
         this.sink.setFlag203(this.settings.isFlag203());
         this.sink.setFlag206(this.settings.isFlag206());
         this.sink.setFirstIndex(this.settings.getFirstIndex());
         this.sink.setFontFace(this.settings.getFontFace());
      }

      super.writeRun();
   }

   /**
    * The first two passes turn aEOL and each lone CR into LF, and the last pass writes every LF as
    * aEOL.
    */
   protected void writeText(String string) throws IOException {
      string = TextUtil.replace(string, aEOL, "\n");
      string = TextUtil.replace(string, "\r", "\n");
      string = TextUtil.replace(string, "\n", aEOL);
      this.out.write(string);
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
            key = 36;
            break;
         case 1:
            key = 36;
            break;
         case 2:
            key = 95;
            break;
         case 3:
            key = 55;
            break;
         default:
            key = 58;
            break;
         }

         chars[i] = (char)(chars[i] ^ key);
         ++i;
      } while(i < length);

      aEOL = (new String(chars)).intern();
   }
}
