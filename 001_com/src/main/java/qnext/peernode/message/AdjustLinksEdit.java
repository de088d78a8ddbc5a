package qnext.peernode.message;

import javax.swing.undo.CompoundEdit;

/**
 * UndoableEdit event used to indicate links have been fixed.
 */
public class AdjustLinksEdit extends CompoundEdit
{
    /** Flag to indicate the edit is applied. */
    private boolean applied = true;

    /**
     * Constructor to create an edit for adjusting links.
     * The arguments are not used.
     *
     * @param linkCount number of active links
     * @param removed number of removed links
     */
    public AdjustLinksEdit(int linkCount, int removed)
    {
    }

    /**
     * Returns the presentation name.
     *
     * @return the presentation name
     */
    public String toString()
    {
        return this.getPresentationName();
    }

    /**
     * Returns a string suitable for an Undo menu item.
     */
    public String getPresentationName()
    {
        return "adjust links";
    }

    /**
     * Returns boolean indicating if a redo could be performed
     *
     * @return possibility to perform a redo
     */
    public boolean canRedo()
    {
        // Redo is allowed only after an undo, and undo only while applied.
        return (!this.applied);
    }

    /**
     * Returns boolean indicating if an undo could be performed
     *
     * @return possibility to perform an undo
     */
    public boolean canUndo()
    {
        return this.applied;
    }

    /**
     * Undo the adjust links
     */
    public void undo()
    {
        // Undo and redo only toggle the flag. No document content changes here.
        this.applied = false;
    }

    /**
     * Redo the adjust links
     */
    public void redo()
    {
        this.applied = true;
    }
}
