/*
 * Base for option pages that broadcast display changes: it keeps a list of DisplayListeners and
 * turns each StateChange into the matching listener call. Subclasses build StateChange values and
 * pass them to notifyListeners from their checkActive.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.services.api.SkinAPI;

public abstract class HighlightBase extends AbstractIrcConfigPanel {

    /**
     * Raw list with no duplicate check: a listener added twice is called twice, and removeListener
     * drops one occurrence.
     */
    protected LinkedList listeners = new LinkedList();

    protected HighlightBase(SkinAPI api) {
        super(api);
    }

    public void addListener(DisplayListener listener) {
      this.listeners.add(listener);
    }

    public void removeListener(DisplayListener listener) {
      this.listeners.remove(listener);
    }

  protected void notifyListeners(StateChange stateChange) {
    // Each listener gets one call per change; a listener that adds or removes listeners during
    // this loop would break the iterator.
    for (Iterator it = this.listeners.iterator(); it.hasNext();) {
      DisplayListener listener = (DisplayListener) it.next();
      // Types 1 to 4 need a Boolean value and TYPE_FONT needs a Font, or the cast throws; an
      // unknown type calls nothing.
      switch (stateChange.getType()) {
        case StateChange.TYPE_TIMESTAMPS:
          listener.setShowTimestamps(((Boolean) stateChange.getValue()).booleanValue());
          break;
        case StateChange.TYPE_NICKS:
          listener.setShowNicks(((Boolean) stateChange.getValue()).booleanValue());
          break;
        case StateChange.TYPE_JOIN_PARTS:
          listener.setShowJoinParts(((Boolean) stateChange.getValue()).booleanValue());
          break;
        case StateChange.TYPE_MODES:
          listener.setShowUserSeparators(((Boolean) stateChange.getValue()).booleanValue());
          break;
        case StateChange.TYPE_FONT:
          listener.setFont((Font) stateChange.getValue());
          break;
        case StateChange.TYPE_HIGHLIGHTS:
          listener.setHighlights(stateChange.getValue());
          break;
      }
    }
  }

  public static class StateChange {
    public static final int TYPE_TIMESTAMPS = 1;
    public static final int TYPE_NICKS = 2;
    public static final int TYPE_JOIN_PARTS = 3;
    public static final int TYPE_MODES = 4;
    public static final int TYPE_FONT = 10;
    public static final int TYPE_HIGHLIGHTS = 100;

    private final int type;
    private final Object value;

    /**
     * The constructors are package-private, so only this package creates changes; the boolean form
     * boxes its value, so true becomes Boolean.TRUE.
     */
    StateChange(int type, Object value) {
      this.type = type;
      this.value = value;
    }

    StateChange(int type, boolean value) {
      this(type, Boolean.valueOf(value));
    }

    public int getType() {
      return this.type;
    }

    public Object getValue() {
      return this.value;
    }
  }
}
