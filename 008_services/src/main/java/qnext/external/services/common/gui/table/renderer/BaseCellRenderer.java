package qnext.external.services.common.gui.table.renderer;

import com.zalrelix.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.FocusBorders;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.table.value.AlignedCell;

/**
 * CellRenderer for displaying in tables.  Applies the skin's font and foreground, a focus
 * border on the lead selection row while the table has focus, and the alignment requested
 * by AlignedCell values.
 * <p>
 * The background (non-selected) color alternates for adjacent rows to reinforce the
 * row-relationship for entries, if stripeRows is turned on.
 */
public class BaseCellRenderer extends DefaultTableCellRenderer
{

	public Color alternateColor;
	public boolean stripeRows = true;
	protected static final boolean enabledFlag = true;

	// Different kinds of borders for table cells
	private static final Border normalBorder = FocusBorders.createEmptyBorder();
	private static final Border focusedFirstBorder = FocusBorders.createRightOpen();
	private static final Border focusedBorder = FocusBorders.createOpen();
	private static final Border focusedLastBorder = FocusBorders.createLeftOpen();

	public BaseCellRenderer()
	{
		// May be null if the look and feel does not define this key.
		this.alternateColor = UIManager.getColor("Service.Color.List.Alternate");
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{

		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		super.setEnabled(table.isEnabled());
		
		// set the font
		ComponentAttributes attrs = SkinLayout.getStandardAttributes();
		setFont(attrs.getFont());
		setForeground(attrs.getForeground());

		// The lead index marks the row that gets the focus border, even within a multi-row
		// selection.
		int selectedRow = table.getSelectionModel().getLeadSelectionIndex();

		final Border currentBorder;
		if (true == table.isFocusOwner() && selectedRow == row) {
			// set/reset border on current cell
			int colCount = table.getColumnCount();
			// The first and last columns get borders open on one side so the focus outline runs
			// across the whole row as one box.
			if (0 == column) {
				// first element
				currentBorder = focusedFirstBorder;
			} else if (colCount-1 == column) {
				// last element
				currentBorder = focusedLastBorder;
			} else {
				currentBorder = focusedBorder;
			}
		} else {
			// set/reset border on non-current cells
			currentBorder = normalBorder;
		}
		setBorder(currentBorder);

		// now set the color of the elements
		if (true == stripeRows && false == isSelected) {
			// Odd rows take alternateColor. Selected rows keep the selection background that super
			// set.
			if (1 == (row % 2)) {
				setBackground(alternateColor);
			} else {
				setBackground(table.getBackground());
			}
		}

		// also sets alignment
		if ((value != null) && (value instanceof AlignedCell)) {
			int alignment;
			AlignedCell alignedValue = (AlignedCell) value;

			alignment = alignedValue.getHorizontalAlignment(table);
			// A negative result from the value means "leave the alignment as is".
			if (alignment >= 0)
				setHorizontalAlignment(alignment);

			alignment = alignedValue.getVerticalAlignment(table);
			if (alignment >= 0)
				setVerticalAlignment(alignment);
		}

		return this;
	}
}
