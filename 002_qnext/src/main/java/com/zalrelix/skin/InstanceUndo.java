/*
 * Exposes the UndoListener held by any implementing instance.
 */
package com.zalrelix.skin;

public interface InstanceUndo
{
    UndoListener getUndoListener();
}
