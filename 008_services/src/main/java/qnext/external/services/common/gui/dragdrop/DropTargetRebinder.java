/*
 * Attaches one shared drop target listener to the drop targets of registered components, and
 * attaches it again when a component's transfer handler changes. installListeners skips components
 * whose drop target is not a UIResource. A listener refused with TooManyListenersException is
 * ignored.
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

public class DropTargetRebinder implements PropertyChangeListener
{
	private DropTargetListener listener;
	private Collection components;
	@SuppressWarnings("unchecked")
	public DropTargetRebinder( DropTargetListener newListener)
	{
		listener = newListener;
		components = new LinkedList();
	}
	
	public void addComponent( Component c )
	{
		components.add( c );
	}
	
	public void removeComponent( Component c )
	{
		components.remove( c );
	}
	
	public void installListeners()
	{
		Component c;
		DropTarget dt;
		for( Iterator i = components.iterator();i.hasNext();)
		{
			c = (Component)i.next();
			dt = c.getDropTarget();
			if (dt instanceof UIResource) 
			{
				try 
				{
				    dt.addDropTargetListener( listener );
				} 
				catch (TooManyListenersException e)
				{
					// ignored
				}
			}

		}
	}
	
	
    /*
     * PropertyChangeListener
     */

    public void propertyChange(PropertyChangeEvent e)
    {
        // Setting a transfer handler fires this property and can install a fresh Swing drop target
        // without the listener, so every registered component is processed again.
        if ("transferHandler".equals(e.getPropertyName()))
        {
        	installListeners();
        	return; 
        }
    }
}
