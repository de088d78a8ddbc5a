package com.zalrelix.skin;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Borderless JPopupMenu that automatically arms its first menu item
 * when it is shown and no item is armed yet.
 */
public class SkinPopupMenu extends JPopupMenu {

	public SkinPopupMenu() {
		super();
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	}

	/**
	 * Shows or hides the menu; when shown with no armed item, the first component is armed.
	 *
	 * @param b is this instance visible?
	 */

	public void setVisible(boolean b) {
		// The superclass call comes first so the menu is shown before an item is armed; arming is
		// skipped entirely when hiding.
		super.setVisible(b);
		if (b) {
			boolean isArmed = false;
			final Component items[] = getComponents();
			for (int i = 0; i < items.length && !isArmed; i++) {
				if (items[i] instanceof JMenuItem) {
					isArmed = ((JMenuItem) items[i]).isArmed();
				}
			}
			// If the menu has no components, getComponent(0) throws; callers must only show a
			// populated menu.
			if (!isArmed) {
				//arm first component
				final Component c = getComponent(0);
				if (c instanceof JMenu) {
					((JMenu) c).setSelected(true);
				}
				if (c instanceof JMenuItem) {
					((JMenuItem) c).setArmed(true);
				}
			}
		}
	}
}
