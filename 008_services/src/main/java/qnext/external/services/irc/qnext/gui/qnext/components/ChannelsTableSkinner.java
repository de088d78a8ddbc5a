/*
 * Turns a skinned InstanceTable into a single-selection channel list with name, count and topic
 * columns backed by a fresh ChannelsTableModel. createFromFrame and createFromSkin build a
 * SkinnedChannelsTable from the template, swap it into the template's parent, then configure it.
 * wrap configures the given table in place. Configuration removes all of the table's own mouse
 * handling and installs CellEditMouseHandler, so clicks start cell editing and select whole rows.
 * Header sort clicks pass through only while headerEnabled is true, and the rest of the class adds
 * channel rows and reads the selection.
 */
package qnext.external.services.irc.qnext.gui.qnext.components;

import com.zalrelix.skin.ComponentTable;
import com.zalrelix.skin.FrameTable;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.table.HeaderRenderer;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.sort.SortHeaderListener;
import qnext.external.services.common.gui.table.TypeMismatchException;
import qnext.external.services.irc.core.ChannelEntry;
import qnext.external.services.irc.qnext.gui.irctext.smiley.IconMap;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.ChannelsTableModel;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelCountType;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelNameType;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelTopicType;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.renderer.PlainCellRenderer;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.renderer.RedCellRenderer;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.renderer.TopicCellRenderer;

public class ChannelsTableSkinner {
	/**
	 * Either the SkinnedChannelsTable copy or the wrapped table; model and listeners are installed
	 * on this one.
	 */
	private final InstanceTable					table;
	private ChannelsTableModel					model;
	/**
	 * Read by HeaderMouseHandler on every header press, so setHeaderEnabled takes effect without
	 * reinstalling listeners.
	 */
	private boolean								headerEnabled;

	/**
	 * Replaces the table's default mouse listeners. A press starts editing the clicked cell and
	 * forwards the press, and later the release, to the deepest component inside the editor, so a
	 * control within the editor receives the click.
	 */
	private static class CellEditMouseHandler extends MouseAdapter {
		/**
		 * True when the last press was handled; a release without one is handled as if it were a
		 * press.
		 */
		private boolean	pressed;
		private final JTable table;
		private Component deepestComponent;

		public CellEditMouseHandler(JTable table) {
			super();
			this.table = table;
		}

		private void updateEditorTarget(MouseEvent e) {
			Component editor = table.getEditorComponent();
			Point point = e.getPoint();
			// The event point is in table coordinates; converting it to editor coordinates lets
			// getDeepestComponentAt find the child actually under the mouse.
			point = SwingUtilities.convertPoint(table, point, editor);
			deepestComponent = SwingUtilities.getDeepestComponentAt(editor,
					point.x, point.y);
		}

		private boolean dispatchToEditor(MouseEvent e) {
			// Forwards only while editing and a target is known; callers ignore the returned flag.
			if (deepestComponent != null && table.isEditing()) {
				MouseEvent tableEvent = SwingUtilities.convertMouseEvent(table,
						e, deepestComponent);
				deepestComponent.dispatchEvent(tableEvent);
				return true;
			}
			return false;
		}

		private void setSelectionAdjusting(boolean value) {
			// Sets the flag on both the row and the column selection models so selection listeners
			// can wait for the final change.
			table.getSelectionModel().setValueIsAdjusting(value);
			table.getColumnModel().getSelectionModel()
					.setValueIsAdjusting(value);
		}

		private boolean shouldIgnore(MouseEvent e) {
			return e.isConsumed() || !SwingUtilities.isLeftMouseButton(e)
					|| !table.isEnabled();
		}

		private void handlePress(MouseEvent e) {
			if (shouldIgnore(e)) {
				return;
			}
			Point point = e.getPoint();
			int row = table.rowAtPoint(point);
			int column = table.columnAtPoint(point);

			// columnAtPoint and rowAtPoint return -1 outside any cell, such as the empty area
			// below the last row.
			if ((column == -1) || (row == -1)) {
				return;
			}

			// When editing starts, the press is replayed to the editor's child; otherwise the
			// table takes focus itself.
			boolean editing = table.editCellAt(row, column, e);
			if (editing) {
				updateEditorTarget(e);
				dispatchToEditor(e);
			} else if (table.isRequestFocusEnabled()) {
				table.requestFocus();
			}

			CellEditor editor = table.getCellEditor();
			// When called from mouseReleased the event is a release, so adjusting is set to false
			// and the selection change is final immediately.
			if (editor == null || editor.shouldSelectCell(e)) {
				setSelectionAdjusting(e.getID() == MouseEvent.MOUSE_PRESSED);
				// always select the whole row, starting at the first column
				table.changeSelection(row, 0, e.isControlDown(), e.isShiftDown());
			}

		}

		@Override
		public void mousePressed(MouseEvent e) {
			// A consumed press clears pressed, so the following release goes through handlePress
			// instead of finishing an edit.
			if (e.isConsumed()) {
				pressed = false;
				return;
			}
			pressed = true;
			handlePress(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (pressed) {
				if (shouldIgnore(e)) {
					return;
				}
				// Completes a press-release pair: the release reaches the same editor child as the
				// press, the target is cleared, and selection adjusting ends.
				dispatchToEditor(e);
				deepestComponent = null;
				setSelectionAdjusting(false);
			} else {
				handlePress(e);
			}
		}
	}

	/**
	 * Inner, non-static class so each press can read the owning skinner's headerEnabled; other
	 * mouse events reach SortHeaderListener unchanged.
	 */
	private class HeaderMouseHandler extends SortHeaderListener {

		public HeaderMouseHandler(JTableHeader header, HeaderRenderer renderer) {
			super(header, renderer);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (headerEnabled) {
				super.mousePressed(e);
			}
		}
	}

	/**
	 * Rebuilds an InstanceTable from another one's component template, frame component and insets.
	 */
	private static class SkinnedChannelsTable extends InstanceTable {

		private SkinnedChannelsTable(SkinFrame parent, InstanceTable table) {
			super(parent, (ComponentTable) table.getComponentTemplate(),
					(FrameTable) table.getFrameComponent(), table.getInsets());
		}

		private SkinnedChannelsTable(Skin parent, InstanceTable table) {
			super(parent, (ComponentTable) table.getComponentTemplate(),
					(FrameTable) table.getFrameComponent(), table.getInsets());
		}

		@Override
		protected void configureEnclosingScrollPane() {
			Container parent = getParent();
			if (parent instanceof JViewport) {
				Container gp = parent.getParent();
				if (gp instanceof JScrollPane) {
					JScrollPane scrollPane = (JScrollPane) gp;

					JViewport viewport = scrollPane.getViewport();
					if ((viewport == null) || (viewport.getView() != this)) {
						return;
					}
					scrollPane.setColumnHeaderView(getTableHeader());
				}
			}
		}
	}

	private ChannelsTableSkinner(InstanceTable table) {
		headerEnabled = false;
		this.table = table;
	}

	public static ChannelsTableSkinner createFromFrame(SkinFrame parent,
			InstanceTable table) {
		// bindToTable must run before configureTable so the new table is placed in the template's
		// parent before its model and listeners are set.
		ChannelsTableSkinner handler = new ChannelsTableSkinner(new SkinnedChannelsTable(
				parent, table));
		handler.bindToTable(table);
		handler.configureTable();
		return (handler);
	}

	public static ChannelsTableSkinner createFromSkin(Skin parent,
			InstanceTable table) {
		ChannelsTableSkinner handler = new ChannelsTableSkinner(new SkinnedChannelsTable(
				parent, table));
		handler.bindToTable(table);
		handler.configureTable();
		return (handler);
	}

	public static ChannelsTableSkinner wrap(InstanceTable table) {
		// No replacement happens here; the given table itself gets the model and mouse handling.
		ChannelsTableSkinner handler = new ChannelsTableSkinner(table);
		handler.configureTable();
		return (handler);
	}

	// Takes over the template table's bounds and colours and replaces it in its parent.
	private void bindToTable(InstanceTable table) {
		this.table.getFrameComponent().setSkinBounded(true);
		this.table.getComponentBounds().copy(table.getComponentBounds());

		this.table.setForeground(table.getBaseComponent().getForeground());
		this.table.setBackground(table.getBaseComponent().getBackground());

		// Finds the template's position among its parent's children so the new table takes the
		// same slot; for a parent holding [label, table, button], index is 1 and the order is
		// kept. The parent must be a JComponent.
		JComponent resident = (JComponent) table.getBaseComponent().getParent();
		int index = 0;
		for (int i = 0; i < resident.getComponentCount(); ++i) {
			if (resident.getComponent(i).equals(table.getBaseComponent())) {
				index = i;
				break;
			}
		}
		resident.remove(index);
		resident.add(this.table, index);
	}

	private void configureTable() {
		// Renderers are installed before column identifiers are applied, and each configureTable
		// call starts with an empty model.
		model = new ChannelsTableModel();
		table.setModel(model);
		model.installRenderers(table);
		model.applyColumnIdentifiers(table);
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Removing every mouse and motion listener, the UI's defaults included, leaves
		// CellEditMouseHandler as the only click handler, and no motion listener is added back
		// here.
		MouseListener[] mouseListeners = table.getMouseListeners();
		for (int i = 0; i < mouseListeners.length; ++i) {
			table.removeMouseListener(mouseListeners[i]);
		}
		MouseMotionListener[] mouseMotionListeners = table.getMouseMotionListeners();
		for (int i = 0; i < mouseMotionListeners.length; ++i) {
			table.removeMouseMotionListener(mouseMotionListeners[i]);
		}
		table.addMouseListener(new CellEditMouseHandler(table));
		// Applies the current flag, false unless changed, to the header.
		setHeaderEnabled(headerEnabled);
	}

	public void applyHeaderSkin(SkinToolbarBase headerSkin) {
		JTableHeader header = table.getTableHeader();
		if (header != null) {
			// One renderer instance is shared by every column; its layout is left-aligned with a
			// 5-pixel horizontal gap and a -2 vertical gap.
			HeaderRenderer renderer = new HeaderRenderer(headerSkin) {

				@Override
				protected LayoutManager createLayout() {
					return new FlowLayout(FlowLayout.LEFT, 5, -2);
				}
			};
			for (int i = 0; i < table.getColumnModel().getColumnCount(); ++i) {
				renderer.setColumnState(i, 2);
				table.getColumnModel().getColumn(i).setHeaderRenderer(renderer);
			}
			// Columns keep their order, but their widths can still be dragged.
			header.setReorderingAllowed(false);
			header.setResizingAllowed(true);
			header.addMouseListener(new HeaderMouseHandler(header, renderer));
		}
	}

	public void setHeaderEnabled(boolean value) {
		// Expects the table to have a header.
		table.getTableHeader().setEnabled(value);
		headerEnabled = value;
	}

	public void applyFont(Font font) {
		table.setFont(font);
		// All three casts happen before any font is set, so if one default renderer has another
		// type, none of them is updated and only the table font changes. Counts are drawn in a
		// bold variant of the font.
		try {
			TopicCellRenderer topicRenderer = (TopicCellRenderer) table.getDefaultRenderer(ChannelTopicType.class);
			RedCellRenderer nameRenderer = (RedCellRenderer) table.getDefaultRenderer(ChannelNameType.class);
			PlainCellRenderer countRenderer = (PlainCellRenderer) table.getDefaultRenderer(ChannelCountType.class);
			topicRenderer.setFont(font);
			nameRenderer.setFont(font);
			countRenderer.setFont(font.deriveFont(Font.BOLD));
		} catch (ClassCastException e) {

		}
	}

	public JTable getTable() {
		return (table);
	}

	public void setTopicRendererFlag(boolean flag) {
		((TopicCellRenderer) table.getDefaultRenderer(ChannelTopicType.class)).setSmileysEnabled(flag);
	}
	
	public void setTopicRendererOption(IconMap key) {
		((TopicCellRenderer) table.getDefaultRenderer(ChannelTopicType.class)).setSmileySource(key);
	}

	public void setNameColumnWidth(int width) {
		// Columns are looked up by their type class used as identifier; JTable.getColumn throws
		// IllegalArgumentException if no column has that identifier.
		table.getColumn(ChannelNameType.class).setPreferredWidth(width);
	}

	public void setCountColumnWidth(int width) {
		table.getColumn(ChannelCountType.class).setPreferredWidth(width);
	}

	public void setTopicColumnWidth(int width) {
		table.getColumn(ChannelTopicType.class).setPreferredWidth(width);
	}

	public boolean isNameColumnAt(Point point) {
		// Takes a point in table coordinates and compares the class of the view column there.
		int index = table.columnAtPoint(point);
		return (table.getColumnClass(index) == ChannelNameType.class);
	}

	
	public void addEntry(String name, int count, String topic) {
		// A TypeMismatchException is logged at error level and the row is not added.
		try {
			model.addChannel(name, count, topic);
		} catch (TypeMismatchException tme) {
			DebugLog.log(tme, DebugLog.LogLevel.ERROR);
		}
	}

	public void addEntryWithCount(String name, int count, String topic,
			int index) {
		try {
			// Same as addEntry but inserts the row at the given index instead of appending it.
			model.insertChannel(name, count, topic, index);
		} catch (TypeMismatchException tme) {
			DebugLog.log(tme, DebugLog.LogLevel.ERROR);
		}
	}

	public void addChannelEntryAt(ChannelEntry channelEntry, int index) {
		addEntryWithCount(channelEntry.name, channelEntry.count, channelEntry.topic, index);
	}

	public void addChannelEntry(ChannelEntry channelEntry) {
		addEntry(channelEntry.name, channelEntry.count, channelEntry.topic);
	}


	public String[] getSelectedChannel() {
		String[] content = null;

		// With no selection, an empty array is returned rather than null; otherwise the result is
		// {name, topic}.
		int row = table.getSelectedRow();
		if (row == -1)
			return (new String[0]);

		int nameColumnIndex = table.getColumn(ChannelNameType.class)
				.getModelIndex();
		int topicColumnIndex = table.getColumn(ChannelTopicType.class)
				.getModelIndex();

		ChannelNameType nameEntry = (ChannelNameType) table.getValueAt(row,
				nameColumnIndex);
		ChannelTopicType topicEntry = (ChannelTopicType) table.getValueAt(row,
				topicColumnIndex);
		content = new String[] { nameEntry.getName(), topicEntry.getTopic() };

		return (content);
	}

	public void reloadModel() {
		// Removes all rows; the model, renderers and columns stay in place.
		model.clearAll();
	}
}
