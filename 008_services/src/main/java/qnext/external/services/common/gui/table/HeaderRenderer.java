/*
 * One panel serves as the renderer for every header cell. Each call to
 * getTableCellRendererComponent reconfigures the same text label, icon label and flow alignment
 * for that column, then returns the panel itself. Sort state lives in maps keyed by the column
 * index the caller passes. setSortColumn advances the state, reset restores the starting states,
 * and dispose empties everything.
 */
package qnext.external.services.common.gui.table;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.skin.SkinToolbarBase;

/**
 * A table header renderer that keeps the sort state of its columns and shows the sorted column's
 * direction with the skin's sort icons. A click on the sorted column moves it from ascending to
 * descending to unsorted and back; a click on another column sorts by it from its first state.
 */
public class HeaderRenderer extends JPanel implements TableCellRenderer, SortState {

	/**
	 * Maps a column to its starting state; read when the column loses the sort and by reset.
	 */
	private final Map<Integer, Integer> firstStates = new HashMap<Integer, Integer>();
	/**
	 * Maps a column to its current state; a column missing from this map counts as 0, unsorted.
	 */
	private final Map<Integer, Integer> states = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> alignments = new HashMap<Integer, Integer>();
	/**
	 * Both labels are reused for every cell: the panel is painted for one column and then
	 * reconfigured for the next.
	 */
	private final JLabel text = new JLabel();
	private final JLabel icon = new JLabel();
	/**
	 * Ascending is drawn with the skin's down icon and descending with its up icon.
	 */
	private final Icon ascendingIcon;
	private final Icon descendingIcon;
	/**
	 * -1 means no column is pressed; this class only stores the value and hands it back.
	 */
	private int pressedColumn = -1;
	/**
	 * -1 means no column is sorted, so no cell gets an icon.
	 */
	private int sortColumn = -1;

	public HeaderRenderer(SkinToolbarBase skin) {
		ascendingIcon = skin.getDownIcon();
		descendingIcon = skin.getUpIcon();
		setLayout(createLayout());
		// Takes the look-and-feel's header cell border, so the panel is framed like a default
		// header cell.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		add(text);
		add(icon);
	}

	/**
	 * Overridable, but column alignments apply only while the layout is a FlowLayout.
	 */
	protected LayoutManager createLayout() {
		return new FlowLayout(FlowLayout.CENTER, 5, 0);
	}

	/**
	 * Sets the state a column starts from.
	 */
	public void setColumnState(int column, int state) {
		// Writes both maps, so the column's current state changes at once, not only after a reset.
		firstStates.put(column, state);
		states.put(column, state);
	}

	/**
	 * Sets where a column's title stands: SwingConstants.LEFT, CENTER or RIGHT.
	 */
	public void setColumnAlignment(int column, int alignment) {
		alignments.put(column, alignment);
	}

	public int getSortState(int column) {
		Integer state = states.get(column);
		return null == state ? 0 : state.intValue();
	}

	public void setPressedColumn(int column) {
		pressedColumn = column;
	}

	public int getPressedColumn() {
		return pressedColumn;
	}

	/**
	 * Clicking the sorted column again steps 2 to 1 to 0 and back to 2, because 0 maps to 2 and
	 * any other state to state - 1. On another column, the old sort column returns to its starting
	 * state and the new one keeps its state, so a column that starts at 0 shows no icon until it
	 * is clicked again. A negative column clears the sort.
	 */
	public void setSortColumn(int column) {
		if (column >= 0 && column == sortColumn) {
			int state = getSortState(column);
			states.put(column, 0 == state ? 2 : state - 1);
			return;
		}
		if (sortColumn >= 0)
			states.put(sortColumn, firstState(sortColumn));
		sortColumn = column;
	}

	/**
	 * Leaves sortColumn as it is, so the sorted column then shows the icon of its starting state.
	 */
	public void reset() {
		states.clear();
		states.putAll(firstStates);
	}

	private int firstState(int column) {
		Integer state = firstStates.get(column);
		return null == state ? 0 : state.intValue();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// A null value renders as an empty title.
		text.setText(null == value ? "" : value.toString());
		// Copies the header's font and colour when a header exists; without one, the labels keep
		// whatever the previous cell left.
		if (null != table && null != table.getTableHeader()) {
			text.setFont(table.getTableHeader().getFont());
			text.setForeground(table.getTableHeader().getForeground());
		}
		Icon sortIcon = null;
		// Only the sort column gets an icon; state 0 and every other column set it to null,
		// because the label is reused.
		if (column == sortColumn) {
			int state = getSortState(column);
			sortIcon = 2 == state ? ascendingIcon : 1 == state ? descendingIcon : null;
		}
		icon.setIcon(sortIcon);
		Integer alignment = alignments.get(column);
		// SwingConstants values are mapped onto FlowLayout's. A column with no alignment keeps
		// whatever alignment the previous configured column set, because the layout is shared.
		if (null != alignment && getLayout() instanceof FlowLayout) {
			int align = SwingConstants.LEFT == alignment.intValue() ? FlowLayout.LEFT
					: SwingConstants.RIGHT == alignment.intValue() ? FlowLayout.RIGHT : FlowLayout.CENTER;
			((FlowLayout) getLayout()).setAlignment(align);
		}
		return this;
	}

	/**
	 * Also removes both labels, so any later rendering returns an empty panel.
	 */
	public void dispose() {
		states.clear();
		firstStates.clear();
		alignments.clear();
		removeAll();
	}
}
