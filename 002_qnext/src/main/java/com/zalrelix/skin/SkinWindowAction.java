/*
 * Carries out the window commands of a skin action on the frame that action belongs to.
 * performWindowAction reads the command from tokens[1]. It then sets the frame's window state,
 * starts a mouse-driven move, hands a resize to the content pane's sizer, or sets or grows the
 * window's width or height through SkinSizer. A move needs the mouse event that triggered the
 * action and the query's base component, which holds temporary listeners until the button is
 * released.
 */
package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Window actions of a frame ("window:..."): close, minimize, maximize, restore, toggle (maximize
 * or restore), move (drag the window with the mouse from the pressed component), size:direction
 * (resize it with the mouse), and width or height:set|grow:pixels.
 */
public class SkinWindowAction
{
    private SkinAction action = null;

    public SkinWindowAction(SkinAction action)
    {
        this.action = action;
    }

    /**
     * count is the number of valid tokens and tokens[0] is never read, so "window:close" gives
     * count 2 and command "close". Commands match ignoring case; an unknown command, or one short
     * of its arguments, does nothing.
     */
    protected void performWindowAction(InstanceQuery query, String[] tokens, int count)
    {
        if (count < 2)
            return;
        SkinFrame frame = action.getFrame();
        String command = tokens[1];

        if (command.equalsIgnoreCase("close"))
            frame.setWindowState(SkinFrame.WINDOW_CLOSE);
        else if (command.equalsIgnoreCase("minimize"))
            frame.setWindowState(SkinFrame.WINDOW_MINIMIZE);
        else if (command.equalsIgnoreCase("maximize"))
            frame.setWindowState(SkinFrame.WINDOW_MAXIMIZE);
        else if (command.equalsIgnoreCase("restore"))
            frame.setWindowState(SkinFrame.WINDOW_NORMAL);
        else if (command.equalsIgnoreCase("toggle"))
            frame.setWindowState((frame.getWindowState() == SkinFrame.WINDOW_MAXIMIZE) ? SkinFrame.WINDOW_NORMAL : SkinFrame.WINDOW_MAXIMIZE);
        else if (command.equalsIgnoreCase("move"))
            beginMove(frame, query, action.getMouseEvent());
        else if (command.equalsIgnoreCase("size") && (count > 2))
        {
            SkinSizer sizer = frame.getSkinContentPane().getSizer();
            // A resize needs both a sizer and the triggering mouse event; without either nothing
            // happens.
            if ((sizer != null) && (action.getMouseEvent() != null))
                sizer.instanceSize(query, action.getMouseEvent(), tokens[2]);
        }
        else if ((command.equalsIgnoreCase("width") || command.equalsIgnoreCase("height")) && (count > 3)
                 && (frame.getWindow() != null))
            SkinSizer.setInstanceSize(frame.getSkinContentPane(), frame.getWindow(), tokens[2], tokens[3],
                                      command.equalsIgnoreCase("width"));
    }

    /**
     * Moves the window with the mouse until the button that pressed the component is released.
     */
    private void beginMove(SkinFrame frame, InstanceQuery query, MouseEvent press)
    {
        final Window window = frame.getWindow();
        // A maximized window is not dragged, and without the pressing event there is no start
        // point to measure from.
        if ((window == null) || (query == null) || (press == null) || (frame.getWindowState() == SkinFrame.WINDOW_MAXIMIZE))
            return;
        final Component source = query.getBaseComponent();
        // The press point is copied before conversion so the event's own point stays untouched.
        // Press and drag points both go to screen coordinates, so the offset stays correct while
        // the window moves under the mouse. Example: window at (100,50), press at screen (300,60),
        // drag to (320,75) moves the window to (120,65).
        final Point start = new Point(press.getPoint());
        SwingUtilities.convertPointToScreen(start, press.getComponent());
        final Point origin = window.getLocation();

        MouseAdapter mover = new MouseAdapter()
        {
            public void mouseDragged(MouseEvent e)
            {
                Point p = new Point(e.getPoint());
                SwingUtilities.convertPointToScreen(p, e.getComponent());
                window.setLocation(origin.x + p.x - start.x, origin.y + p.y - start.y);
            }

            public void mouseReleased(MouseEvent e)
            {
                // Both listeners are removed on release, so each press adds one fresh pair and an
                // earlier move stops reacting to later drags.
                source.removeMouseMotionListener(this);
                source.removeMouseListener(this);
            }
        };
        source.addMouseMotionListener(mover);
        source.addMouseListener(mover);
    }
}
