/*
 * Holds a list of components and adds one shared drop target listener to each one's drop target,
 * but only when that drop target is marked UIResource; other drop targets are left alone. Calling
 * installDropTargets adds the listener, and propertyChange calls it again each time a
 * "transferHandler" change arrives.
 */
package qnext.external.services.common.gui.dragdrop;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TooManyListenersException;

import javax.swing.plaf.UIResource;

/**
 * Adds a drop target listener to the UI drop targets of the registered
 * components; registered as a <code>PropertyChangeListener</code>, it does so
 * again whenever the transfer handler changes.
 */
public class DropTargetUpdater implements PropertyChangeListener {
    private DropTargetListener dropTargetListener;
    /**
     * Raw LinkedList: installation follows insertion order, and the same component can be added
     * twice.
     */
    private Collection components;

    public DropTargetUpdater(final DropTargetListener dropTargetListener) {
        this.dropTargetListener = dropTargetListener;
        components = new LinkedList();
    }

    public void addComponent(final Component component) {
        components.add(component);
    }

    public void removeComponent(final Component component) {
        // Removes only the first matching entry and does not take away a listener already added to
        // that component's drop target.
        components.remove(component);
    }

    public void installDropTargets() {
        for (Iterator iterator = components.iterator(); iterator.hasNext();) {
            final Component component = (Component) iterator.next();

            final DropTarget dropTarget = component.getDropTarget();

            // A null drop target fails this instanceof test and is skipped.
            if (dropTarget instanceof UIResource) {
                // If a drop target refuses another listener, the exception is swallowed, so that
                // component goes without it while the loop carries on.
                try {
                    dropTarget.addDropTargetListener(dropTargetListener);
                } catch (TooManyListenersException e) {
                    // do nothing
                }
            }
        }
    }

    public void propertyChange(final PropertyChangeEvent e) {
        // Events for other property names are ignored; a match re-walks every registered
        // component, not only the event's source.
        if ("transferHandler".equals(e.getPropertyName())) {
            installDropTargets();
        }
    }
}
