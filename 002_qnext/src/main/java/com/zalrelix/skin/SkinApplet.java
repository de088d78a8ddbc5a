/*
 * Provides a JApplet that serves as a SkinFrame, while the visible window is a separate JFrame
 * supplied to initializeSkin. initializeSkin builds the SkinWindow content pane and sizes that
 * frame to the pane plus its native margins. Title, window state and getWindow all dereference
 * that frame, so they must follow initializeSkin. Actions go through one shared SkinAction.
 * Showing and hiding can be vetoed by SkinFrameListeners, which are notified after the change
 * takes effect.
 */
package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 *  Skinned applet. Uses the JApplet as the parent class.
 */

public class SkinApplet extends JApplet implements SkinFrame
{
    /**
     * The mouse event is stored on this object before each parse, so the event it holds is always
     * the one from the latest performAction call.
     */
    private SkinAction action = new SkinAction(this);
    private JFrame frame = null;
    private SkinWindow contentPane = null;
    /**
     * Handed out directly by getStateTable, so callers read and write this same table.
     */
    private Hashtable stateTable = new Hashtable();
    /**
     * A synchronized list guards single calls only, so each loop below also locks on it while
     * iterating.
     */
    private List frameListeners = Collections.synchronizedList(new ArrayList());

    /**
     *  Constructor for class.
     */

    public SkinApplet()
    {
    }

    /**
     *  Create a skinned applet with an existing javax.swing.JFrame.
     *
     *  @param skin the skin to use
     *  @param callback the callback, may be null
     *  @param frame the frame of the applet
     *  @param windowId the id (type) of the window
     *  @exception SkinException on error
     */

    public void initializeSkin(Skin skin, ApplicationCallback callback,
      JFrame frame, String windowId)
      throws SkinException
    {
        this.frame = frame;

        contentPane = new SkinWindow(this, skin, callback, windowId, null);

        setContentPane(contentPane);

        Dimension size = contentPane.getSize();
        // The first and third margins widen the frame and the second and fourth heighten it. For
        // example, a 400x300 pane with margins {4,20,4,4} gives a 408x324 frame.
        int[] m = contentPane.getNativeMargins();

        size.width += m[0] + m[2];
        size.height += m[1] + m[3];

        frame.setSize(size);

        frame.setBackground(getBackground());

        // Runs after the pane is installed as the content pane and the frame has been sized.
        contentPane.initialize();

        SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(contentPane), false, false);

        new GlobalKeyHandler(contentPane, false);
    }

    /**
     *  Get the state value hashtable.
     *
     *  @return Hashtable, containing all state values
     */

    public Hashtable getStateTable()
    {
        return stateTable;
    }

    public void performAction(InstanceQuery instance, String command)
    {
        performAction(instance, command, null, false);
    }

    public void performAction(InstanceQuery query, String command,
      MouseEvent mouseEvent)
    {
        performAction(query, command, mouseEvent, false);
    }

    public void performAction(InstanceQuery query, String command,
      MouseEvent mouseEvent, boolean avoidWindow)
    {
        // A null command is ignored entirely, and the previously stored mouse event is left
        // unchanged.
        if (command != null)
        {
            action.setMouseEvent(mouseEvent);

            action.parseAction(query, command, avoidWindow);
        }
    }

    public SkinWindow getSkinContentPane()
    {
        return contentPane;
    }

    public Skin getSkin()
    {
        if (contentPane != null)
        {
            // Returns null until initializeSkin has created the content pane.
            return contentPane.skin;
        }

        return null;
    }

    public JFrame getFrame()
    {
        return frame;
    }

    public void dispose()
    {
        // Listeners are dropped first. Disposing does not go through setVisible, so they get no
        // hide callbacks. The pane is disposed only if it was initialized.
        clearFrameListeners();

        if (contentPane != null)
        {
            contentPane.dispose();
        }
    }

    public Window getWindow()
    {
        return frame;
    }

    public void setTitle(String title)
    {
        frame.setTitle(title);
    }

    public String getTitle()
    {
        return frame.getTitle();
    }

    public void setWindowState(int windowState)
    {
        switch (windowState)
        {
            // State 0 dispatches a closing event rather than disposing, so the frame's own close
            // handling decides what happens. Values outside 0 to 3 do nothing. States 2 and 3 also
            // relayout the pane.
            case 0: // closed
                frame.dispatchEvent(
                   new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)
                );

                break;

            case 1: // iconified
                frame.setExtendedState(frame.ICONIFIED);

                break;

            case 2: // maximized
                frame.setExtendedState(frame.MAXIMIZED_VERT | frame.MAXIMIZED_HORIZ);

                getSkinContentPane().resizeComponents();

                break;

            case 3: // normal
                frame.setExtendedState(frame.NORMAL);

                getSkinContentPane().resizeComponents();
        }
    }

    public int getWindowState()
    {
        int state = frame.getExtendedState();

        // Only an exact match counts. Iconified together with maximized bits, or maximized on one
        // axis only, falls to 3. The value 0 is never returned.
        switch (state)
        {
            case JFrame.ICONIFIED:
                return 1;

            case JFrame.MAXIMIZED_VERT | JFrame.MAXIMIZED_HORIZ:
                return 2;

            default:
                return 3;
        }
    }

    public void setVisible(boolean visible)
    {
        if (visible)
        {
            // Any single listener returning false cancels the change. Notifications run only after
            // super.setVisible has succeeded.
            if (canShow() == false)
            {
                return;
            }
        }
        else
        {
            if (canHide() == false)
            {
                return;
            }
        }

        super.setVisible(visible);

        if (visible)
        {
            notifyShown();
        }
        else
        {
            notifyHidden();
        }
    }

    private boolean canHide()
    {
        synchronized (frameListeners)
        {
            // Stops at the first veto, so listeners after it are not consulted.
            for (int n=0; n<frameListeners.size(); n++)
            {
                SkinFrameListener listener = (SkinFrameListener)
                    frameListeners.get(n);

                if (listener.windowHide() == false)
                {
                    return false;
                }
            }

            return true;
        }
    }

    private void notifyHidden()
    {
        synchronized (frameListeners)
        {
            for (int n=0; n<frameListeners.size(); n++)
            {
                SkinFrameListener listener = (SkinFrameListener)
                    frameListeners.get(n);

                listener.windowHidden();
            }
        }
    }

    private boolean canShow()
    {
        synchronized (frameListeners)
        {
            for (int n=0; n<frameListeners.size(); n++)
            {
                SkinFrameListener listener = (SkinFrameListener) frameListeners.
                    get(n);

                if (listener.windowShow() == false)
                {
                    return false;
                }
            }

            return true;
        }
    }

    private void notifyShown()
    {
        synchronized (frameListeners)
        {
            for (int n=0; n<frameListeners.size(); n++)
            {
                SkinFrameListener listener = (SkinFrameListener) frameListeners.
                    get(n);

                listener.windowShown();
            }
        }
    }

    private void clearFrameListeners()
    {
        frameListeners.clear();
    }

    public void addSkinFrameListener(SkinFrameListener listener)
    {
        // A listener that is already registered is not added again, so it is notified only once
        // per event.
        if (frameListeners.contains(listener) == false)
        {
            frameListeners.add(listener);
        }
    }

    public void removeSkinFrameListener(SkinFrameListener listener)
    {
        if (frameListeners.contains(listener))
        {
            frameListeners.remove(listener);
        }
    }
}
