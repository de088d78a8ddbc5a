/*
 * Right-click menu for the notify tree with two items named after NotifyListSkin's update and
 * options buttons. PopupMenuController builds one item per entry in actionCommands and wires each
 * to this object. actionPerformed sends the update item to the owner's fireListChanged and the
 * options item to fireTreeChanged.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.notify;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.PopupMenuController;
import qnext.external.services.irc.qnext.gui.qnext.chat.NotifyListSkin;
import qnext.services.api.SkinAPI;

public class NotifyPopupMenu extends PopupMenuController implements ActionListener {

	private static final NotifyListSkin strings = NotifyListSkin.getInstance();

	private static final int ACTION_LIST = 1;
	private static final int ACTION_TREE = 2;

	/** Holds the action commands of the menuitems */
	private static final Object[] actionCommands = { strings.updateButtonName,
			strings.optionsButtonName

	};

	private Callbacks owner;

	public NotifyPopupMenu(SkinAPI api, Callbacks owner) {
		super(api);
		this.owner = owner;
	}

	public void showPopup(MouseEvent event) {
		// The flags 1 and 2 combine to 3, handing both actions to setEnabledState before each
		// display.
		setEnabledState(ACTION_LIST | ACTION_TREE);
		showPopup((JComponent) event.getComponent(), event.getX(), event.getY());
	}

	/*
	 * Abstract methods in PopupMenuController
	 */

	@Override
	protected int getComponentCount() {
		return actionCommands.length;
	}

	@Override
	protected String getComponentId(int item) {
		return (String) actionCommands[item];
	}

	@Override
	protected ActionListener createListener(int item) {
		return this;
	}

	/*
	 * ActionListener interface
	 */

	public void actionPerformed(ActionEvent event) {
		String action = event.getActionCommand();
		// Only the command strings of the two entries are handled; any other command is ignored.
		if (action == actionCommands[0]) {
			owner.fireListChanged();
		} else if (action == actionCommands[1]) {
			owner.fireTreeChanged();
		}
	}

	interface Callbacks {

		public void fireTreeChanged();

		public void fireListChanged();

	}

}
