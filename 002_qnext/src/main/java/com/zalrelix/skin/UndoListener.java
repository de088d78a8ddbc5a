/*
 * Records a text component's undoable edits in an UndoManager, routing them through an optional
 * CompoundEdit while coalescing is on. The document reports edits through undoableEditHappened
 * once the listener is registered, for example through replaceUndoListener. undo and redo change
 * the document through the manager and then notify it. Most methods lock on the listener, so
 * adding, grouping and undoing do not interleave.
 */
package com.zalrelix.skin;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Undo history of a skinned text component. Edits can be grouped into one undo step
 * (setCoalesce), kept out of the history (setIgnore) or added by hand (add); after an undo or
 * redo a document that is an UndoEventListener is told.
 */
public class UndoListener implements UndoableEditListener
{
    private JTextComponent text;
    private UndoManager manager = new UndoManager();
    /**
     * The group that is open while coalescing, and null otherwise; its edits reach the manager
     * only when setCoalesce(false) closes it.
     */
    private CompoundEdit group = null;
    private boolean ignore = false;

    public UndoListener(JTextComponent text)
    {
        this.text = text;
    }

    public void undoableEditHappened(UndoableEditEvent e)
    {
        if (!ignore)
            add(e.getEdit());
    }

    /**
     * Adds an edit to the history (to the open group, if any), whether or not edits are ignored.
     */
    public synchronized void add(UndoableEdit edit)
    {
        if (group != null)
            group.addEdit(edit);
        else
            manager.addEdit(edit);
    }

    /**
     * true opens a group that collects the following edits into one undo step; false closes it.
     */
    public synchronized void setCoalesce(boolean coalesce)
    {
        if (coalesce)
        {
            // A second true keeps adding to the same group, and a single false closes it.
            if (group == null)
                group = new CompoundEdit();
        }
        else if (group != null)
        {
            CompoundEdit closed = group;
            group = null;
            // end must run before the group joins the manager, so the finished group undoes as one
            // step and accepts no further edits.
            closed.end();
            manager.addEdit(closed);
        }
    }

    public synchronized void setIgnore(boolean ignore)
    {
        this.ignore = ignore;
    }

    public synchronized boolean canUndo()
    {
        return manager.canUndo();
    }

    public synchronized boolean canRedo()
    {
        return manager.canRedo();
    }

    public void undo()
    {
        synchronized (this)
        {
            // While a group is still open, its edits are not yet in the manager, so undo reverts
            // the step before them.
            if (!manager.canUndo())
                return;
            manager.undo();
        }
        // The document is told after the lock is released, so its handler runs without holding
        // this listener's lock.
        notifyDocument();
    }

    public void redo()
    {
        synchronized (this)
        {
            if (!manager.canRedo())
                return;
            manager.redo();
        }
        notifyDocument();
    }

    public synchronized void clear()
    {
        // An open group is dropped, not added, together with the whole history.
        group = null;
        manager.discardAllEdits();
    }

    private void notifyDocument()
    {
        if ((text != null) && (text.getDocument() instanceof UndoEventListener))
            ((UndoEventListener)text.getDocument()).undoPerformed();
    }

    /**
     * Moves the document from the old listener to the new one and returns the new one.
     */
    public static UndoListener replaceUndoListener(Document document, UndoListener oldListener, UndoListener newListener)
    {
        // Either listener may be null; returning the new one lets the caller store it in the same
        // statement.
        if (oldListener != null)
            document.removeUndoableEditListener(oldListener);
        if (newListener != null)
            document.addUndoableEditListener(newListener);
        return newListener;
    }
}
