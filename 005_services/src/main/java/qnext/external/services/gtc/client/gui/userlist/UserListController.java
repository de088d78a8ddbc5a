/*
 * Binds a Swing JList of chat users to a UserListModel and keeps them in step with the chat. The
 * constructor installs the mouse handler, a multiple-interval selection model, the cell renderer,
 * a cell editor when the list is an EditableList, and the model. accept applies UserEvents to the
 * model. Each selection change is reported to the UserListener as action 2 with the selected
 * users, and a whisper (double click or popup item) as action 1. A right click first adjusts the
 * selection, then a popup menu, created on first use, is shown with items enabled by a bit mask
 * computed from that selection.
 */
package qnext.external.services.gtc.client.gui.userlist;

import com.zalrelix.skin.InstanceQuery;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.skin.AbstractSkinMenu;
import qnext.external.services.ui.editor.list.EditableList;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.ChatEvent;
import qnext.external.services.gtc.client.gui.ChatUi;
import qnext.external.services.gtc.client.gui.MessageListener;
import qnext.external.services.gtc.client.gui.UserEvent;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.chat.UserList;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * This is a controller that handles the user list events, operations and user selection.
 * <p>
 */
public final class UserListController implements MessageListener {

	private static final boolean debug = false;

	private static final String MENU_PREFIX = "Gtc.MenuItem.UserList.";

	private static final String WHISPER_COMMAND = MENU_PREFIX + "Whisper";

	private static final String CHANGE_NICK_COMMAND = MENU_PREFIX
			+ "ChangeNick";

	/**
	 * Mask bit set when at least one user is selected; it is combined with
	 * MULTIPLE_INTERVAL_SELECTION into the value passed to the popup's setEnabledMask, not a
	 * ListSelectionModel mode.
	 */
	private static final int SINGLE_INTERVAL_SELECTION = 0x1;

	private static final int MULTIPLE_INTERVAL_SELECTION = 0x2;

	/**
	 * Array order fixes the popup item order, since getCount and getId index straight into it.
	 */
	private static final String[] MENU_COMMANDS = { WHISPER_COMMAND,
			CHANGE_NICK_COMMAND };

	/**
	 * Guards destroy so its cleanup runs once, even if it is called from several threads.
	 */
	private final AtomicBoolean destroyed = new AtomicBoolean(false);

	private final ChatUi context;

	private final JList list;

	private final ChatUser currentUser;

	private final UserListModel model;

	private final UserListMouseHandler mouseHandler;

	private final UserCellRenderer cellRenderer;

	private final UserListener listener;

	/**
	 * Null until the first popup trigger creates it; getSelectedUser leaves the enabled mask alone
	 * while it is null.
	 */
	private AbstractSkinMenu popupMenu;

	public UserListController(final UserListener listener, final ChatUi context,
			final JList list, final ChatUser currentUser) {
		super();

		this.context = context;

		this.listener = listener;

		this.list = list;

		this.currentUser = currentUser;

		//
		// Mouse handler
		//
		this.mouseHandler = new UserListMouseHandler();
		this.list.addMouseListener(this.mouseHandler);

		//
		// Create selection model
		//
		final ListSelectionModel selectionModel = new DefaultListSelectionModel() {

			// DefaultListSelectionModel marks rows inserted next to a selected row as selected
			// unless the mode is SINGLE_SELECTION, so switching modes for the call keeps newly
			// added users unselected.
			@Override
			public void insertIndexInterval(final int start, final int length, //
					final boolean before) {
				//
				// Insert in single selection mode, then restore multiple
				// interval selection.
				//
				setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				super.insertIndexInterval(start, length, before);
				setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}

		};
		selectionModel
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.list.setSelectionModel(selectionModel);

		this.list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.list.setFocusable(true);

		if (list instanceof InstanceQuery) {
			//
			// Empty tooltip
			//
			list.setToolTipText("");
			((InstanceQuery) list).getFrameComponent().setToolTip("");
		}

		this.cellRenderer = new UserCellRenderer(context);
		this.list.setCellRenderer(cellRenderer);

		if (list instanceof EditableList) {

			final UserCellEditor editor = new UserCellEditor(context);
			((EditableList) this.list).setCellEditor(editor);

		}

		//
		// Layout
		//
		final JScrollPane scrollPane = (JScrollPane) this.list.getParent()
				.getParent();
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		this.model = new UserListModel(this.currentUser, this.listener);
		this.list.setModel(this.model);

		// Fires on every selection change, including a cleared selection, in which case the
		// listener receives null.
		this.list.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent e) {
				final UserList userGroup = getSelectedUserGroup();
				UserListController.this.listener.onUserAction(2, userGroup);
			}

		});

	}

	public void destroy() {

		// getAndSet flips the flag and reports the old value in one step, so a second call only
		// logs a warning.
		if (true == this.destroyed.getAndSet(true)) {
			//
			// Already destroyed;
			//
			GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_USER_LIST, "User list is already destroyed!", true);
			return;
		}

		this.list.removeMouseListener(this.mouseHandler);

		this.list.setCellRenderer(null);

	}

	@Override
	public void accept(final ChatEvent event) {

		if (event instanceof UserEvent) {

			final UserEvent userEvent = (UserEvent) event;

			final int kind = userEvent.getKind();

			final ChatUser from = userEvent.getFrom();

			final ChatUser to = userEvent.getTo();

			if ((null == to) && (true == (1 == kind) || //
					true == (3 == kind))) {

				//
				// Invalid user event
				//
				GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_USER_LIST, "Invalid user on event: "
						+ userEvent, true);
				return;

			}

			if ((null == from) && (true == (2 == kind) || //
					true == (3 == kind))) {

				//
				// Invalid user event
				//
				GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_USER_LIST, "Invalid user on event: "
						+ userEvent, true);
				return;

			}

			// Kind 1 adds the event's target user and kind 2 removes its source user.
			if (1 == kind) {

				this.model.addUser(to);

			} else if (2 == kind) {

				this.model.removeUser(from);

			} else if (3 == kind) {

				if (true == this.model.replaceUser(from, to)) {

					//
					// Select the replacement user
					//
					this.list.setSelectedValue(to, true);

				}

			} else {

				//
				// Unknown event type
				//
				GtcLog.logWarning(GtcLog.CATEGORY_GUI_USER_LIST, "Unknown event type: "
						+ kind, true);
				return;

			}

		}

		return;

	}

	/**
	 * Returns the one selected user only when exactly one is selected and that user is not a web
	 * user, else null; as a side effect it sets the popup's enabled mask. Example: two users
	 * selected gives interval 2, mask 0x1 and null; only the editable current user selected gives
	 * mask 0x1 + 0x2 = 0x3.
	 */
	private ChatUser getSelectedUser() {

		ChatUser user = null;

		if (null != this.popupMenu) {

			final int interval = getSelectionCount();

			int mask = 0;

			if (interval >= SINGLE_INTERVAL_SELECTION) {

				mask = SINGLE_INTERVAL_SELECTION;

			}

			// getSelectionCount counts rows, not intervals, so 1 means exactly one selected user.
			if (SINGLE_INTERVAL_SELECTION == interval) {

				final ChatUser selected = (ChatUser) this.list.getSelectedValue();

				if (true == this.currentUser.equals(selected) && //
						this.list instanceof EditableList) {

					mask = mask + MULTIPLE_INTERVAL_SELECTION;

				}

				if (false == selected.isWeb()) {

					//
					// Non web user is selected
					//
					user = selected;

				}

			}

			this.popupMenu.setEnabledMask(mask);

		}

		return user;

	}

	/**
	 * Selects and scrolls to the local user, then tries to start editing that user's nick.
	 */
	public void selectCurrentUser() {

		this.list.setSelectedValue(this.currentUser, true);

		changeNick();

		return;

	}

	private void whisper() {

		final UserList users = getSelectedUserGroup();

		if (null != users) {

			this.listener.onUserAction(1, users);

		}

		return;

	}

	/**
	 * Does nothing on a list that is not an EditableList; otherwise editing starts only when the
	 * selected user is the local user, and any other selection is logged.
	 */
	private void changeNick() {

		if (this.list instanceof EditableList) {

			final ChatUser selected = (ChatUser) this.list.getSelectedValue();

			if ((null != selected) && //
					true == this.currentUser.equals(selected)) {

				//
				// Only current user can change nick
				//
				((EditableList) this.list).startEditing(this.list
						.getSelectedIndex(), null);

			} else {

				//
				// Invalid selected user
				//
				GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_USER_LIST,
						"Invalid selected user: " + selected, true);
				return;

			}

		}

		return;

	}

	/**
	 * 
	 * @return the UserList object or null
	 */
	public UserList getSelectedUserGroup() {

		final ListSelectionModel selectionModel = this.list.getSelectionModel();

		final int begin = selectionModel.getMinSelectionIndex();
		final int end = selectionModel.getMaxSelectionIndex();

		if ((begin < 0) || (end < 0)) {
			// no selection
			return null;
		}

		final ArrayList<ChatUser> localList = new ArrayList<ChatUser>(
				1 + (end - begin));

		for (int c = begin; c <= end; c++) {

			if (true == selectionModel.isSelectedIndex(c)) {

				localList.add((ChatUser) this.model.getElementAt(c));

			}

		}

		UserList userGroup;

		if ((null == localList) || (localList.size() <= 0)) {

			userGroup = null;

		} else {

			userGroup = new UserList(localList);

		}

		return userGroup;

	}

	public final int getUserCount() {

		return this.model.getSize();

	}

	/**
	 * Uses the same scan from min to max selected index as getSelectedUserGroup, so the two stay
	 * consistent; returns 0 when nothing is selected.
	 */
	public int getSelectionCount() {

		final ListSelectionModel selectionModel = this.list.getSelectionModel();

		final int begin = selectionModel.getMinSelectionIndex();
		final int end = selectionModel.getMaxSelectionIndex();

		if ((begin < 0) || (end < 0)) {
			// no selection
			return 0;
		}

		int count = 0;

		for (int c = begin; c <= end; c++) {

			if (true == selectionModel.isSelectedIndex(c)) {

				count++;

			}

		}

		return count;

	}

	/**
	 * This class provides the popup item handlers for the popup menu.
	 */
	private final class UserListPopupMenu extends AbstractSkinMenu implements
			ActionListener {

		/**
		 * Items come from MENU_COMMANDS and all share this object as their listener, so
		 * actionPerformed tells them apart by action command.
		 */
		public UserListPopupMenu(final SkinAPI skinApi) {
			super(skinApi, true);
		}

		@Override
		protected int getCount() {

			return MENU_COMMANDS.length;

		}

		@Override
		protected String getId(final int index) {

			return MENU_COMMANDS[index];

		}

		@Override
		protected ActionListener createActionListener(final int index) {

			//
			// Same listener handles different items
			//
			return this;

		}

		public void actionPerformed(final ActionEvent event) {

			final String command = event.getActionCommand();

			if (true == command.equals(WHISPER_COMMAND)) {

				whisper();

			} else if (true == command.equals(CHANGE_NICK_COMMAND)) {

				changeNick();

			} else {

				//
				// Unknown command
				//
				GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_USER_LIST, "Unknown command: "
						+ command, true);
				return;

			}

			return;

		}

	}

	/**
	 * This class listens for user selection events on this user list control.
	 */
	private class UserListMouseHandler extends MouseAdapter {

		//
		// MouseListener
		//

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void mouseClicked(final MouseEvent event) {

			// Every handler returns early on a disabled list, so no selection change, whisper or
			// popup happens there.
			if (false == list.isEnabled()) {

				return;

			}

			// Only a left-button double click whispers; consuming the event marks it as handled
			// for later listeners.
			if (event.getClickCount() == 2 && //
					event.getButton() == MouseEvent.BUTTON1) {

				//
				// Double click whisper
				//
				whisper();
				event.consume();

			}

			return;

		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void mousePressed(final MouseEvent event) {

			if (false == list.isEnabled()) {

				return;

			}

			// The right-click selection runs first, so a popup shown on press acts on the clicked
			// user.
			this.selectOnRightClick(event);

			// Popup triggers are also checked on release because platforms differ in which of
			// press or release reports isPopupTrigger.
			this.showPopupIfTriggered(event);

		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void mouseReleased(final MouseEvent event) {

			if (false == list.isEnabled()) {

				return;

			}

			this.showPopupIfTriggered(event);

		}

		/**
		 * On a right click over a cell, keeps an existing selection that
		 * contains the cell or selects only that cell. A press outside all
		 * cells clears the selection.
		 * 
		 * @param event
		 *            the mouse event
		 */
		private void selectOnRightClick(final MouseEvent event) {

			// A consumed event has already been handled, so the selection is left untouched.
			if (event.isConsumed()) {

				return;

			}

			final Point mouseLoc = event.getPoint();
			final int index = list.locationToIndex(mouseLoc);
			final Rectangle cellBounds = list.getCellBounds(index, index);
			// A press below the last row still maps to the nearest index, so the cell bounds check
			// is what detects a click on empty space; that clears the selection for any button.
			if (cellBounds == null || false == cellBounds.contains(mouseLoc)) {

				list.clearSelection();
				return;

			}

			if (index < 0) {

				return;

			}

			//
			// Right mouse button
			//
			if (SwingUtilities.isRightMouseButton(event)) {

				final boolean pressed = event.getID() == MouseEvent.MOUSE_PRESSED;
				list.setValueIsAdjusting(pressed);

				if (list.isSelectedIndex(index)) {

					list.addSelectionInterval(index, index);

				} else {

					list.setSelectionInterval(index, index);

				}

			}

			return;

		}

		/**
		 * Shows the popup menu if the user triggered it.
		 */
		private boolean showPopupIfTriggered(final MouseEvent event) {

			boolean handled = false;
			final ClientAPI clientApi = context.getClientApi();

			// Requires the platform popup trigger, an available client API and an event not yet
			// consumed.
			if ((false != event.isPopupTrigger()) && //
					(null != clientApi) && //
					(!event.isConsumed())) {

				if (false == list.hasFocus()) {

					//
					// Request focus before showing the popup.
					//
					list.requestFocusInWindow();

				}

				// The menu is built once with the client's skin API and reused for later popups.
				if (null == popupMenu) {

					popupMenu = new UserListPopupMenu(clientApi.skin);

				}

				// getSelectedUser also refreshes the enabled mask, so it must run before the menu
				// is shown.
				final ChatUser selectedUser = getSelectedUser();

				// One selected non-web user gets the contact popup keyed by that user's id; any
				// other selection gets the plain menu at the mouse position.
				if (null != selectedUser) {

					popupMenu.showContactPopup(clientApi, selectedUser.getId(), //
							event);

				} else {

					popupMenu.showPopup(list, event.getX(), event.getY());

				}

				event.consume();
				handled = true;
			}

			return handled;

		}

	}

}
