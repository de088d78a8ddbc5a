/*
 * Sets a tabbed pane's focus index to -1 by calling BasicTabbedPaneUI.setFocusIndex through
 * reflection; panes with any other UI are left untouched.
 */
package qnext.external.services.irc.qnext.support;

import java.lang.reflect.Method;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import qnext.external.services.debuglog.DebugLog;

/**
 * Resets the focused tab index of a tabbed pane's basic UI, so removing the last tab leaves no
 * focus index past the end (see FocusResettingTab, which does the same for its own tabs).
 */
public final class TabbedPaneFocus {

	private TabbedPaneFocus() {
	}

	public static void resetFocusIndex(JTabbedPane pane) {
		if (!(pane.getUI() instanceof BasicTabbedPaneUI))
			return;
		try {
			// Looked up on BasicTabbedPaneUI itself, so subclass UIs that pass the instanceof
			// check use the same method.
			Method setFocusIndex = BasicTabbedPaneUI.class.getDeclaredMethod("setFocusIndex", new Class[] { int.class });
			setFocusIndex.setAccessible(true);
			setFocusIndex.invoke(pane.getUI(), new Object[] { Integer.valueOf(-1) });
		} catch (Exception e) {
			DebugLog.log("Cannot reset the tab focus: " + e, DebugLog.LogLevel.WARNING, false);
		}
	}
}
