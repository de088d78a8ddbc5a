/*
 * Links a skinned component's Swing events to the action strings in its FrameComponent and hands
 * each string to the SkinFrame for execution. The constructor registers an ActionListener and a
 * MouseAdapter, then keeps no state. Both listeners capture the frame, instance and component as
 * final locals. Every event looks up its action by a fixed key and passes it, with the mouse event
 * where there is one, to performAction.
 */
package com.zalrelix.skin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *  Listens to component events and performs the matching actions on the
 *   SkinFrame.
 */

public class SkinAdapter 
{
    /**
     *  Constructor for class.
     *
     *  @param skinFrame the skin frame
     *  @param instance the instance
     *  @param component the component
     */

    public SkinAdapter(final SkinFrame skinFrame, final InstanceQuery instance,
      final FrameComponent component)
    {
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The action may be absent. SkinApplet's performAction skips a null command, so an
                // unconfigured key does nothing there.
                String action = component.getAction("action.performed");

                skinFrame.performAction(instance, action);
            }
        };

        Object[] params = new Object[1];

        params[0] = listener;

        // The listener is attached by method name through InstanceToolBox rather than by a typed
        // call, so the instance's concrete class decides whether such a method exists.
        InstanceToolBox.invokeMethod(instance, instance.getClass(),
          "addActionListener", params);

        instance.getBaseComponent().addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                // Enter and exit need both mouse-over to be enabled and the component to be
                // enabled. Press, release and click check only that the component is enabled.
                if (InstanceToolBox.isMouseOverEnabled(instance) &&
                  instance.getBaseComponent().isEnabled())
                {
                    String mouseEnter = component.getAction("mouse.enter");

                    skinFrame.performAction(instance, mouseEnter, e);
                }
            }

            public void mouseExited(MouseEvent e)
            {
                if (InstanceToolBox.isMouseOverEnabled(instance) &&
                  instance.getBaseComponent().isEnabled())
                {
                    String mouseExit = component.getAction("mouse.exit");

                    skinFrame.performAction(instance, mouseExit, e);
                }
            }

            public void mousePressed(MouseEvent e)
            {
                if (instance.getBaseComponent().isEnabled())
                {
                    // On focus-tracking instances, the press is recorded before the press action
                    // runs.
                    if (instance instanceof InstanceFocusTracker)
                    {
                        ((InstanceFocusTracker)instance).setMouseEvent(true);
                    }

                    String mousePress = component.getAction("mouse.pressed");

                    skinFrame.performAction(instance, mousePress, e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (instance.getBaseComponent().isEnabled())
                {
                    String mouseRelease = component.getAction("mouse.released");

                    skinFrame.performAction(instance, mouseRelease, e);
                }
            }

            public void mouseClicked(MouseEvent e)
            {
                if (instance.getBaseComponent().isEnabled())
                {
                    // One click can fire two actions. For example, a left double click first runs
                    // "mouse.clicked.2" and then "mouse.button1.2". A button other than 1 to 3
                    // gets only the generic key.
                    String mouseClick = component.getAction("mouse.clicked." +
                      e.getClickCount());

                    skinFrame.performAction(instance, mouseClick, e);

                    // by mouse button and number of clicks

                    if (e.getButton() == MouseEvent.BUTTON1)
                    {
                        mouseClick = component.getAction("mouse.button1." +
                          e.getClickCount());

                        skinFrame.performAction(instance, mouseClick, e);
                    }
                    else if (e.getButton() == MouseEvent.BUTTON2)
                    {
                        mouseClick = component.getAction("mouse.button2." +
                          e.getClickCount());

                        skinFrame.performAction(instance, mouseClick, e);
                    }
                    else if (e.getButton() == MouseEvent.BUTTON3)
                    {
                        mouseClick = component.getAction("mouse.button3." +
                          e.getClickCount());

                        skinFrame.performAction(instance, mouseClick, e);
                    }
                }
            }
        });
    }
}
