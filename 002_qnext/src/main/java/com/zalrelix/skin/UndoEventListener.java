/*
 * Callback that UndoListener calls on the document after each undo or redo.
 */
package com.zalrelix.skin;

/**
 * A document that wants to hear when an undo or redo has changed it.
 */
public interface UndoEventListener
{
    public void undoPerformed();
}
