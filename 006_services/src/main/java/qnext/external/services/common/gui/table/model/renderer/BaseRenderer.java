package qnext.external.services.common.gui.table.model.renderer;

import com.zalrelix.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.FocusBorders;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.table.model.column.AlignmentProvider;

/**
 * Shared cell renderer applying skin font, lead-row focus borders, row striping and per-value
 * alignment.
 */
public class BaseRenderer extends DefaultTableCellRenderer {

	public  Color		alternateColor;
	public 	boolean		striped				= stripeDefault;	// alternate color row?

	protected static final boolean	stripeDefault	= true;

	private static final Border	unfocusedBorder = FocusBorders.createEmptyBorder();
	private static final Border	firstColumnBorder = FocusBorders.createRightOpen();
	private static final Border	middleColumnBorder = FocusBorders.createOpen();
	private static final Border	lastColumnBorder = FocusBorders.createLeftOpen();
	
	public BaseRenderer() {
		this.alternateColor = UIManager.getColor("Service.Color.List.Alternate");
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, 
			boolean hasFocus, int row, int column) {
		
		super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);

		// The super call sets the foreground, background and border;
		// the following part overrides them.

		super.setEnabled(table.isEnabled());
		
		// Skin attributes override the font and foreground set by the superclass call.
		ComponentAttributes next = SkinLayout.getStandardAttributes();
		setFont(next.getFont());
		setForeground(next.getForeground());

		Border border;
		// The border follows the selection lead row rather than the focused cell, so the whole row
		// is outlined in three pieces.
		int leadIndex = table.getSelectionModel().getLeadSelectionIndex();

		// A row of table has no selection if there is no lead selection row
		if (true == table.isFocusOwner() && leadIndex == row) {
			
			int totalColumns = table.getColumnCount();
			
			// A single-column table takes the first-column border because column 0 is tested
			// first.
			if (0 == column) {
				border = firstColumnBorder;
			} else if (totalColumns - 1 == column) {
				border =  lastColumnBorder;				
			} else {
				border = middleColumnBorder;				
			}			
		} else {
			border = unfocusedBorder;
		}

		this.setBorder(border);

		// Selected rows keep the selection background from the superclass.
		if (true == this.striped  &&  false == isSelected) {

			// Odd row indexes get the alternate colour; for example row 3 is striped, row 4 uses
			// the table background.
			if (1 == (row % 2)) {
				// This row is for even entries. Set to alternate color
				this.setBackground(this.alternateColor);
			} else {
				// This row is for odd entries. Set to containing table's background
				// color so that it looks like normal mode.
				this.setBackground(table.getBackground());
			}
		}

		// Get the alignment from the column object
		if (null != obj  &&  obj instanceof AlignmentProvider) {

			AlignmentProvider aValue = (AlignmentProvider)obj;

			int horizontal = aValue.getHorizontalAlignment(table);
			if (0 <= horizontal) {
				this.setHorizontalAlignment(horizontal);
			}

			int vertical = aValue.getVerticalAlignment(table);
			if (0 <= vertical) {
				this.setVerticalAlignment(vertical);
			}
		}

		return this;
	}
}
