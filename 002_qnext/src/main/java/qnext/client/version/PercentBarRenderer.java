/*
 * Draws table cells: an Integer in column 3 becomes a bar with a centred "N%" label, a JLabel
 * value is restyled with the cell's colours and returned as is, and every other value uses the
 * default rendering. A single panel, label and bar are reused for every percentage cell.
 */
package qnext.client.version;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PercentBarRenderer extends DefaultTableCellRenderer
{
	private JPanel container = null;
	private JLabel label = null;
	private JPanel barPanel = null;
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Selection and focus are passed as false, so every cell takes the unselected colours; the
		// bar alone uses the selection colour.
		Component cell = super.getTableCellRendererComponent(table, value, false, false, row, column);

		if (value instanceof Integer && column == 3)
        {
			if( container == null )
			{
				container = new JPanel();
				label = new JLabel("", JLabel.CENTER);
				barPanel = new JPanel();

				container.setLayout( null );			
				container.add( label );
				// With the null layout the label was added first, so it has the lower index and is
				// painted over the bar.
				container.add( barPanel );
			}
			
			Rectangle r = table.getCellRect(row, column, false);
			
			container.setBounds( 0, 0, r.width, r.height );
			
			// set label text, font and color
			label.setText( ((Integer)value).toString() + "%" );
			label.setBounds( 0, 0, r.width, r.height );
			label.setFont( cell.getFont() );
			label.setForeground( cell.getForeground() );
			
			// set background
			container.setBackground( cell.getBackground() );
			container.setOpaque( cell.isOpaque() );

			r.grow( -2, -2 );
			
			Integer x = (Integer) value;
			int pct = x.intValue();
			
			// Example: a 104 px cell shrinks to 100 px after grow(-2, -2), so 40% gives a 40 px
			// bar starting at x = 2.
			int width = (r.width * pct) / 100;

			barPanel.setBackground(table.getSelectionBackground());
			barPanel.setBounds( 2, 2, width, r.height );
			
            return container;
        }
		else if( value instanceof JLabel )
		{
			JLabel l = (JLabel)value;

			l.setFont( cell.getFont() );
			l.setBackground( cell.getBackground() );
			l.setForeground( cell.getForeground() );
			l.setOpaque( cell.isOpaque() );
			
			return l;
		}
        else
        {
            return cell;
        }

	}

}
