/*
 * A single callback, onUpdate, that gets an Element for each change.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;

/**
 * Follows a connector: its state as it changes.
 */
public interface EventListener2
{
    public void onUpdate(Element event);
}
