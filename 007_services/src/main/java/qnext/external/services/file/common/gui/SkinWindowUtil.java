package qnext.external.services.file.common.gui;

import com.zalrelix.skin.SkinWindow;

import javax.swing.SwingUtilities;

/**
 * Utility functions for SkinWindows that run their methods on the EDT.
 */

public class SkinWindowUtil {

	/**
	 * Calls resizeComponents directly on the event dispatch thread and otherwise queues it there;
	 * queued calls finish later, not before this method returns.
	 */
	public static void resizeOnEdt(final SkinWindow window) {

		if (SwingUtilities.isEventDispatchThread()) {
			window.resizeComponents();
		} else {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					window.resizeComponents();
				}

			});
		}
	}
}
