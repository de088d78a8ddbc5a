/*
 * Keeps the main window's state and the skin in step. It listens for frame state changes to
 * refresh the stored window size, passes focus gain and loss to the skin as named state actions,
 * and maps the skin's minimize, maximize and restore codes onto AWT frame states. Minimizing hides
 * the window rather than iconifying it, so getState also reports a hidden window as minimized.
 */
package qnext.client.dialog;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;

import qnext.client.Qnext;
import qnext.client.server.QNextServer;

public class FrameStateManager  implements WindowStateListener
{
private QNextServer		server = null;
private Qnext			qnext = null;
private String			windowName = null;

/**
 * Constructor.
 */
public FrameStateManager(Qnext _qnext, QNextServer _server, String _windowName)
{
	qnext = _qnext;
	server = _server;
	windowName = _windowName;
	// Registering here means every state change of the frame reaches windowStateChanged for as
	// long as the frame exists.
	qnext.getFrame().addWindowStateListener(this);
}

public void windowStateChanged(WindowEvent evt)
{
	// Matches old states exactly, so a combined old state such as iconified and maximized
	// refreshes nothing and leaves visibility unchanged.
	if (evt.getOldState() == Frame.MAXIMIZED_BOTH)
	{
		// update stored maximize state
		SkinWindow.updateSizedWindow(qnext, true, true);
		if (!qnext.getWindow().isVisible())
			qnext.getWindow().setVisible(true);
	}

	else if (evt.getOldState() == Frame.NORMAL)
	{
		SkinWindow.updateSizedWindow(qnext, true, true);
		if (!qnext.getWindow().isVisible())
			qnext.getWindow().setVisible(true);
	}
}

public void registerFocusActions()
{
	qnext.getWindow().addWindowFocusListener
		(
		new WindowFocusListener()
			{
			public void windowGainedFocus(WindowEvent evt)
			{
			// With window name MAIN this sends "MAIN=focus.gain".
			server.skin.performStateAction(windowName + "=focus.gain");
			}

			public void windowLostFocus(WindowEvent evt)
			{
			server.skin.performStateAction(windowName + "=focus.lose");
			}
			}
		);
}

/**
 * States: SkinFrame.WINDOW_MINIMIZE = minimized, WINDOW_MAXIMIZE = maximized, WINDOW_NORMAL =
 * restored.
 */
public void setState(int state)
{
	switch (state)
	{
	case SkinFrame.WINDOW_MINIMIZE:
		// Only hides the window; the extended state stays unchanged.
		qnext.getWindow().setVisible(false);
		break;

	case SkinFrame.WINDOW_MAXIMIZE:
		if (getState() != SkinFrame.WINDOW_MAXIMIZE)
		{
			Rectangle rect = new Rectangle();
			// The native rectangle is used as maximized bounds only when getMaximizeRect returns
			// true; otherwise the toolkit's default bounds apply.
			if (server.nativeLink.getMaximizeRect(rect))
				qnext.getFrame().setMaximizedBounds(rect);
			qnext.getFrame().setExtendedState(Frame.MAXIMIZED_BOTH);
		}
	break;

	case SkinFrame.WINDOW_NORMAL:
		qnext.getFrame().setExtendedState(Frame.NORMAL);
		if (!qnext.getWindow().isVisible())
			qnext.getWindow().setVisible(true);
		break;

	default:
		break;
	}
}

public int getState()
{
	int state;

	// Checks run in this order, so the iconified bit wins over maximized, and a hidden but not
	// iconified window still counts as minimized.
	if (qnext.getWindow() == null)
		state = SkinFrame.WINDOW_MINIMIZE;

	else if ((qnext.getFrame().getExtendedState() & Frame.ICONIFIED) != 0)
		state = SkinFrame.WINDOW_MINIMIZE;

	else if ((qnext.getFrame().getExtendedState() & Frame.MAXIMIZED_BOTH) != 0)
		state = SkinFrame.WINDOW_MAXIMIZE;

	else if (!qnext.getWindow().isVisible())
		state = SkinFrame.WINDOW_MINIMIZE;

	else
		state = SkinFrame.WINDOW_NORMAL;

	return state;
}

public static String stateName(int state)
{
	switch (state)
	{
	case SkinFrame.WINDOW_MINIMIZE:		return "minimized";
	case SkinFrame.WINDOW_MAXIMIZE:		return "maximized";
	// Any code other than minimize or maximize, including unknown values, is reported as restored.
	default:	return "restored";
	}
}

}//end class FrameStateManager
