/*
 * Holds the formatting of one run: label, level, a set of flag bits, first and last color indexes,
 * font face, size and title. Every accessor is synchronized on the instance. Setters normalize
 * their input: negative numbers become -1 and null strings become empty, which the formatters read
 * as unset. matchesContent compares the styling only, while equals also needs the same level and
 * label. clone gives a copy with its own bit set.
 */
package com.bravirel.jbuddy.export;

import java.io.Serializable;
import java.util.BitSet;

public class FormatSettings implements Serializable {
   public static final int BASE_FLAG_INDEX = 101;
   private String label = "";
   private int level;
   private BitSet flags = new BitSet();
   /**
    * -1 means no index; the setters store every negative value as -1, e.g. -5 is stored as -1.
    */
   private int firstIndex = -1;
   private int lastIndex = -1;
   private String fontFace = "";
   private int fontSize = -1;
   private String title = "";

   public synchronized int getFirstIndex() {
      return this.firstIndex;
   }

   public synchronized void setFirstIndex(int i) {
      if (i < 0) {
         i = -1;
      }

      this.firstIndex = i;
   }

   public synchronized int getLastIndex() {
      return this.lastIndex;
   }

   public synchronized void setLastIndex(int value) {
      if (value < 0) {
         value = -1;
      }

      this.lastIndex = value;
   }

   public synchronized String getFontFace() {
      return this.fontFace;
   }

   public synchronized void setFontFace(String value) {
      if (value == null) {
         value = "";
      }

      this.fontFace = value;
   }

   public synchronized int getFontSize() {
      return this.fontSize;
   }

   public synchronized void setFontSize(int value) {
      if (value < 0) {
         value = -1;
      }

      this.fontSize = value;
   }

   public synchronized String getTitle() {
      return this.title;
   }

   public synchronized void setTitle(String value) {
      if (value == null) {
         value = "";
      }

      this.title = value;
   }

   /**
    * With flow false the bit is cleared. With flow true the bit is set, then cleared again if
    * HtmlSettings.flowSwitch is on.
    */
   public synchronized void setBit(int bit, boolean flow) {
      if (flow) {
         this.flags.set(bit);
         if (!HtmlSettings.flowSwitch) {
            return;
         }
      }

      this.flags.clear(bit);
   }

   /**
    * Returns the live bit set, so changes made through it change these settings.
    */
   public synchronized BitSet getFlags() {
      return this.flags;
   }

   /**
    * Stores the given set itself, so later changes by the caller show up here.
    */
   public synchronized void setFlags(BitSet value) {
      this.flags = value;
   }

   public synchronized String getLabel() {
      return this.label;
   }

   public synchronized void setLabel(String value) {
      if (value == null) {
         value = "";
      }

      this.label = value;
   }

   public synchronized int getLevel() {
      return this.level;
   }

   public synchronized void setLevel(int value) {
      this.level = value;
   }

   /**
    * The flag accessors use bit positions 201 to 206, the same indexes the formatters' writeFlag
    * methods switch on.
    */
   public synchronized boolean isFlag201() {
      return this.flags.get(201);
   }

   public synchronized void setFlag201(boolean value) {
      this.setBit(201, value);
   }

   public synchronized boolean isFlag202() {
      return this.flags.get(202);
   }

   public synchronized void setFlag202(boolean value) {
      this.setBit(202, value);
   }

   public synchronized boolean isFlag203() {
      return this.flags.get(203);
   }

   public synchronized void setFlag203(boolean value) {
      this.setBit(203, value);
   }

   public synchronized boolean isFlag204() {
      return this.flags.get(204);
   }

   public synchronized void setFlag204(boolean value) {
      this.setBit(204, value);
   }

   public synchronized boolean isFlag205() {
      return this.flags.get(205);
   }

   public synchronized void setFlag205(boolean value) {
      this.setBit(205, value);
   }

   public synchronized boolean isFlag206() {
      return this.flags.get(206);
   }

   public synchronized void setFlag206(boolean value) {
      this.setBit(206, value);
   }

   /**
    * Label and level are kept. The and with an empty set clears every bit but keeps the same
    * BitSet object, so a caller holding getFlags sees it emptied.
    */
   public synchronized void reset() {
      this.firstIndex = -1;
      this.lastIndex = -1;
      this.fontFace = "";
      this.fontSize = -1;
      this.title = "";
      this.flags.and(new BitSet());
   }

   /**
    * The strings are immutable and shared with the copy. The bit set is cloned so the copy's flags
    * change independently.
    */
   public synchronized Object clone() {
      FormatSettings s = new FormatSettings();
      s.level = this.level;
      s.label = this.label;
      s.firstIndex = this.firstIndex;
      s.lastIndex = this.lastIndex;
      s.fontFace = this.fontFace;
      s.fontSize = this.fontSize;
      s.title = this.title;
      s.flags = (BitSet)this.flags.clone();
      return s;
   }

   /**
    * Level and label are not compared; e.g. two runs with different labels but the same styling
    * match.
    */
   public synchronized boolean matchesContent(Object other) {
      if (other instanceof FormatSettings) {
         FormatSettings that = (FormatSettings)other;
         return this.firstIndex == that.firstIndex && this.lastIndex == that.lastIndex && this.fontFace.equals(that.fontFace) && this.fontSize == that.fontSize && this.title.equals(that.title) && this.flags.equals(that.flags);
      } else {
         return false;
      }
   }

   /**
    * Adds level and label on top of matchesContent.
    */
   public synchronized boolean equals(Object other) {
      if (other instanceof FormatSettings) {
         FormatSettings that = (FormatSettings)other;
         return this.level == that.level && this.label.equals(that.label) && this.matchesContent(other);
      } else {
         return false;
      }
   }
}
