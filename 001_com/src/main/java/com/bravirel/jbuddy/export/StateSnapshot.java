/*
 * Captures the current formatting fields of a FormatState together with a label, and restore
 * writes them back into that same state object. The flags are cloned on capture and again on
 * restore. Later changes to the state's bit set therefore leave the snapshot alone, and one
 * snapshot can be restored more than once.
 */
package com.bravirel.jbuddy.export;

import java.util.BitSet;

class StateSnapshot {
   String label;
   int firstIndex;
   int lastIndex;
   String fontFace;
   int fontSize;
   String title;
   BitSet flags;
   private final FormatState state;

   StateSnapshot(FormatState rec, String label) {
      this.state = rec;
      this.label = label;
      this.firstIndex = rec.currentFirstIndex;
      this.lastIndex = rec.currentLastIndex;
      this.fontFace = rec.currentFontFace;
      this.fontSize = rec.currentFontSize;
      this.title = rec.currentTitle;
      this.flags = (BitSet)rec.currentFlags.clone();
   }

   void restore() {
      this.state.currentFirstIndex = this.firstIndex;
      this.state.currentLastIndex = this.lastIndex;
      this.state.currentFontFace = this.fontFace;
      this.state.currentFontSize = this.fontSize;
      this.state.currentTitle = this.title;
      this.state.currentFlags = (BitSet)this.flags.clone();
   }
}
