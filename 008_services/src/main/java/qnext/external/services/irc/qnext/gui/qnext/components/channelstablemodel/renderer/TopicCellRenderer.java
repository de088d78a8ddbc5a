package qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.renderer;

import com.zalrelix.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import qnext.external.services.common.gui.border.FocusBorders;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.gui.irctext.smiley.IconMap;
import qnext.external.services.irc.qnext.gui.irctext.FormattedLine;
import qnext.external.services.irc.qnext.gui.irctext.PlainTextRenderer;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelTopicType;

/**
 * A cell renderer for channel topics, built on a JTextPane.
 * 
 */
public class TopicCellRenderer extends JTextPane implements TableCellRenderer
{
	/**
   * The size of the current font.
   */
  private int fontSize = 0;
  
  /**
   * The height of a line.
   */
  private static final int LINE_HEIGHT = 20;

	/**
	 * The height of a row.
	 */
	private static final int ROW_HEIGHT = 20;

	/**
	 * The helper for text drawing.
	 */
	private PlainTextRenderer textHelper;

	/**
   * Holds the color for the background of odd rows.
   */
	public final Color stripeColor;

	/**
	 * Public constant, not read anywhere in this class.
	 */
	public static final boolean ENABLED = true;

	/**
	 * Build the renderer and get some properties for later use.
	 */
	public TopicCellRenderer()
	{
		// Use the topic editor kit.
		setEditorKit(new TopicEditorKit());

		// The helper is given this pane and draws topic text into it.
		textHelper = new PlainTextRenderer(this);

		stripeColor = SkinLayout.getAlternateColor();

		setOpaque(true);
		setMargin(new Insets(0, 0, 0, 0));

		ComponentAttributes standardAttribs = SkinLayout.getStandardAttributes();

		setFont(standardAttribs.getFont());
		setForeground(standardAttribs.getForeground());

    // Borders are built once here and reused on every render call rather than made per cell.
    leftBorder = FocusBorders.createRightOpen();
    middleBorder = FocusBorders.createOpen();
    rightBorder = FocusBorders.createLeftOpen();

    unfocusedBorder = FocusBorders.createEmptyBorder();
	}

  /**
   * Overrides the default implementation in order to set the font size.
   * @see javax.swing.JComponent#setFont(java.awt.Font)
   */
  public void setFont(Font font)
  {
    // The font size is cached for the icon views; super.setFont can run before this class's fields
    // are initialized, and the later field initializer then resets fontSize to 0.
    super.setFont(font);
    fontSize = getFont().getSize();
  }

	/**
	 * Sets whether smileys are enabled.
	 * @param smileysEnabled whether smileys are shown
	 */
	public void setSmileysEnabled(final boolean smileysEnabled)
	{
		textHelper.setSmileysEnabled(smileysEnabled);
	}

	/**
	 * Sets the given smiley source for smiley replacement, if you're going to use one.
	 * @param smileySource the source for obtaining smiley icons for smiley replacement
	 */
	public void setSmileySource(IconMap smileySource)
	{
		textHelper.setSmileySource(smileySource);
	}

  // Some stuff for focus handling
  private final Border unfocusedBorder;
  private final Border leftBorder;
  private final Border middleBorder;
  private final Border rightBorder;

  /**
	 * Get a row renderer suitable for the given parameters, render the row and
	 * return it for display.
	 * 
	 * @param table a JTable, the owner of the row being rendered.
	 * @param value an Object, the value of the cell.
	 * @param isSelected boolean, selection status.
	 * @param hasFocus boolean, focus status.
	 * @param row an int, the row number.
	 * @param column an int, the column number.
	 * @return Component, the component to display.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		setEnabled(table.isEnabled());

    // If the table has focus and this is the lead row,
    // draw a focus border around the cell.
    // Otherwise, use the unfocused border.
    // Finally, set the border of this cell according to
    // this determination.
    final Border borderToUse;
    // The focus border goes only on the lead row, and only while the table itself holds focus.
    final int leadRow = table.getSelectionModel().getLeadSelectionIndex();
    if (true == table.isFocusOwner() && leadRow == row)
    {
        final int columnCount = table.getColumnCount();
        // The first and last cells get borders open on the inner side, so the cells of the row
        // read as one box; middle cells are open on both sides.
        if (0 == column)
        {
            borderToUse = leftBorder;
        }
        else if (columnCount - 1 == column)
        {
            borderToUse = rightBorder;
        }
        else
        {
            borderToUse = middleBorder;
        }
    }
    else
    {
        borderToUse = unfocusedBorder;
    }
    setBorder(borderToUse);

    // Next, check to see if this is a selected row or
    // an odd row.  If so, use the appropriate color.
    final Color colorToUse;
    // Selection wins over striping; otherwise odd rows, such as row 3 (3 % 2 == 1), get the
    // alternate color.
    if (isSelected)
    {
        colorToUse = table.getSelectionBackground();
    }
    else if (1 == row % 2)
    {
        colorToUse = stripeColor;
    }
    else
    {
        colorToUse = table.getBackground();
    }

    setBackground(colorToUse);

		// Clearing is needed because one component is reused for every cell, so old text would
		// otherwise remain.
		textHelper.clear();

		// The value must be a ChannelTopicType, or the cast throws.
		ChannelTopicType topic = (ChannelTopicType)value;

		String topicByLine = topic.getTopic();

		// format the topic and draw it
		FormattedLine line = textHelper.formatLine(topicByLine);

		// A result above 0 adds that many lines of LINE_HEIGHT to the width padding, e.g. 2 lines
		// gives a delta of 40.
		int expandLines = textHelper.drawLine(line, true, false);
    int delta = 0;
    
		if (expandLines > 0)
		{
		  // make sure that the row starts at our preferred height.
			if (table.getRowHeight(row) < ROW_HEIGHT)
			{
				// Row height is only ever raised to ROW_HEIGHT here, never lowered.
				table.setRowHeight(row, ROW_HEIGHT);
			}
		
			// extra space for the expanded lines
			delta = expandLines * LINE_HEIGHT;
		}
		
		// make sure that the column is wide enough.  We only worry
    // about the column if the topic is too long to show.
		FontMetrics fontMetrics = getFontMetrics(getFont());
    // The width is measured on the formatted line's text with the current font.
    int totalTextWidth = SwingUtilities.computeStringWidth(fontMetrics, line.getText());
    
    // The preferred width only grows while the text does not fit; e.g. text 300 wide plus delta 40
    // in a 250 wide column asks for 340.
    if (totalTextWidth + delta > table.getColumnModel().getColumn(column).getWidth())
    {
      table.getColumnModel().getColumn(column).setPreferredWidth(totalTextWidth + delta);
    }

		// we return this because this is what we're extending, should save
		// us the cost of an additional object.
		return this;
	}

	/**
	 * This allows us to use a special view factory which supports our
	 * smiley icons.
	 */
	private class TopicEditorKit extends StyledEditorKit
	{
		/**
		 * This factory class is capable of creating IconElementView 
		 * @see javax.swing.text.StyledEditorKit#getViewFactory()
		 */
		public ViewFactory getViewFactory() 
		{
			final ViewFactory defaultFactory = super.getViewFactory();

			return new ViewFactory() 
			{
				public View create(Element elem) 
				{
					String kind = elem.getName();

					// Elements named "icon" (smileys) get the sized view below; all others use the
					// standard styled views.
					if (kind.equals("icon"))
					{
						return new IconElementView(elem);
					}
					else 
					{
						return defaultFactory.create(elem);
					}
				}
			};
		}
	}

	/**
	 * This class represents a view for an icon in the document.
	 */
	private class IconElementView extends IconView
	{
		/**
		 * The icon for this view.
		 */
		private Icon icon;

		/**
		 * Constructor - just pass through to super and get the icon from
		 * the element.
		 */
		public IconElementView(Element elem)
		{
			super(elem);
			// The icon comes from the element's attributes when the view is built.
			icon = StyleConstants.getIcon(elem.getAttributes());
		}

		/**
		 * Compute the preferred span for the icon view 	
		 * @see javax.swing.text.IconView#getPreferredSpan(int)
		 */
		public float getPreferredSpan(int axis) 
		{
	    switch (axis) 
	    {
        case X_AXIS:
          return (icon.getIconWidth());
        case Y_AXIS:
          // The height is half the icon plus half the font size, e.g. a 16 high icon and a 12
          // point font give 8 + 6 = 14.
          return ((icon.getIconHeight() >> 1)+ (fontSize >> 1));
        default:
  	      throw new IllegalArgumentException("Invalid axis: " + axis);
	    }
		}
	}
}
