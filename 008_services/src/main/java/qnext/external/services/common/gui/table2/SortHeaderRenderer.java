/*
 * Table header renderer that draws each cell as a panel holding a truncating text label and an
 * icon label, placed by hand since the panel has no layout manager. It tracks one sorted model
 * column and its state. That column's header shows the icon for the state; other columns show text
 * only. Colours, font and border come from a skin table template. Each column's alignment decides
 * where text and icon sit when the column is wide enough.
 */
package qnext.external.services.common.gui.table2;

import com.zalrelix.skin.ComponentTable;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinTableCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.skin.EllipsisLabel;
import qnext.external.services.common.gui.skin.SkinToolbarBase;

public class SortHeaderRenderer extends JPanel implements TableCellRenderer
{
    /**
     * Pixel gap at each side of the text and between text and icon.
     */
    protected static final int ICON_GAP = 5;
    
    public static final int STATE_NONE = 0;

    public static final int STATE_ASCENDING = 1;

    public static final int STATE_DESCENDING = 2;
    
    
    /**
     * Model index of the sorted column, -1 when there is none.
     */
    private int sortedColumn;
    int sortState = STATE_NONE;
    /**
     * Indexed by sort state; the none slot stays null, so no icon shows in that state.
     */
    private ImageIcon[] sortIcons;
    private int textHeight;

    private EllipsisLabel label; 
    private JLabel      iconLabel;
        
    /**
     * Alignment per view column, centred by default; only columns 0 to 15 are covered, and a
     * higher index throws.
     */
    private int[] alignments = new int[ 16 ];
    
    private SkinTableCellRenderer skinRenderer;
    
    /*
     * Construction
     */
    
    public SortHeaderRenderer(SkinToolbarBase owner )
    {
    	this.sortIcons = new ImageIcon[3];
        this.sortedColumn = -1;
        
        Skin skin = owner.getSkinApi().getSkin();
        ComponentTable tmpl = (ComponentTable)skin.findTemplate("Default.Table");
        skinRenderer = new SkinTableCellRenderer(skin, tmpl );
        
        setBackground(skinRenderer.getBackground());
        setForeground(skinRenderer.getForeground());
        setFont(skinRenderer.getFont());
        setBorder( skinRenderer.getBorder() );
        loadIcons( owner );
        
        setLayout( null );
        
        ComponentTemplate labelTemplate = owner.getSkinApi().getUtility().getSkin().findTemplate("Service.Font.Friend");
        // insets and frame are set by their declarations at the end of the class, and those
        // initialisers run before this constructor body.
        label = new EllipsisLabel(owner.getSkinFrame(), labelTemplate, frame, insets);
        label.setTruncateMode( 2 );
        add( label );
        
        iconLabel = new JLabel();
        add( iconLabel );
        
        // This font height fixes the height of both child labels and the fallback preferred
        // height.
        textHeight = label.getFontMetrics( label.getFont()).getHeight();
        
        Dimension prfSz = getPreferredSize();
        // If the panel reports no height, the text height is used so the header row stays visible.
        if( prfSz.height <= 0 )
        {
            prfSz.height = textHeight;
            setPreferredSize( prfSz );
        }
        
        // Default alignment: centered
        for( int i = 0; i < alignments.length; ++i )
        {
        	alignments[i] = SwingConstants.CENTER;
        }
    }
    
    protected void loadIcons(SkinToolbarBase owner)
    {
        sortIcons[STATE_ASCENDING] = owner.getDownIcon();
        sortIcons[STATE_DESCENDING] = owner.getUpIcon();
    }
    public void setAlignment(int columnIndex, int align )
    {
    	alignments[ columnIndex ] = align;
    }

	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
	    // A null value renders as empty text.
	    String strValue = value == null ? "" : value.toString();
	    
        ImageIcon icon = null;
        int iconW = 0;
        int iconX = 0;
        
        String text = strValue;
        int textW;
        int textX = 0;

        // The sort column is a model index, so the view column is converted before comparing; the
        // alignment lookup below still uses the view index.
        int tableCol = table.convertColumnIndexToModel(column);
        
	    if( tableCol >= 0 && tableCol == sortedColumn )
	    {
	    	icon = sortIcons[sortState];
	    	// The ascending icon's width is used for both non-none states.
	    	if( STATE_NONE != sortState )
	    		iconW = sortIcons[STATE_ASCENDING].getIconWidth();
	    }

	    FontMetrics metrics = label.getFontMetrics( label.getFont());
	    textW = metrics.stringWidth(strValue);    
	    
        // compute the positions
        
        int w = table.getColumnModel().getColumn( column ).getWidth();
        
        // Room for the text with a gap on each side, plus the icon and one more gap. Example: text
        // 40 and icon 8 need 63 pixels.
        int span = textW + 2 * ICON_GAP;
        if( null != icon )
        	span += iconW + ICON_GAP;
        
		iconLabel.setIcon( icon );
		
		label.setText(text);
        
        // The column is too narrow, so the text starts at the gap and is squeezed to force
        // truncation, with any icon pinned to the right. Example: width 50 and icon 8 give iconX
        // 37, and text width 27 starting at x 5.
        if( w < span )
        {
			if( null == icon )
			{
				iconX = 0;
				textX = ICON_GAP;
				textW = w - 2 * ICON_GAP;
			}
			else
	        {
	        	iconX = w - ICON_GAP - iconW;
	        	textX = ICON_GAP;
	        	textW = iconX - 2 * ICON_GAP;
	        }
        }
        else
        {
	        switch( alignments[ column ])
	        {
	        // Example: width 100, text 40 and icon 8 centre the 53-pixel group at x 23, which puts
	        // the icon at 68.
	        case SwingConstants.CENTER:
	        	if( null == icon )
					textX =(w - ( textW )) / 2;
	        	else
	        		textX =(w - ( textW + ICON_GAP + iconW )) / 2;
	        	iconX = textX + textW + ICON_GAP;
	        	break;
	        case SwingConstants.LEFT:
	        	textX = ICON_GAP;
	        	iconX = textX + textW + ICON_GAP;
	        	break;
	        case SwingConstants.RIGHT:
	        	// Without an icon, iconX marks the right edge, so the text ends one gap before it.
	        	if( null == icon )
	        		iconX = w;
	        	else
	        		iconX = w - ICON_GAP - iconW;
	        	textX = iconX - textW - ICON_GAP;
	        	break;
	        // Unknown alignments leave both positions at 0.
	        default:
	        }
        }
        
        Rectangle labelBounds = new Rectangle();
        // Zero width doesn't work.
        if( 0 == textW )
        	textW = -1;
        labelBounds.setBounds( textX, 0, textW, textHeight );
        label.setBounds( labelBounds );
    	
        Rectangle iconBounds = new Rectangle();
        iconBounds.setBounds( iconX, 0, iconW, textHeight);
        iconLabel.setBounds( iconBounds );
        
		// Return this component
	    return this;
	}
    
	public void setSortedColumn( int columnIndex)
	{
		// Switching to another column clears the state; the same column keeps it.
		if(columnIndex != sortedColumn)
			sortState = STATE_NONE;
		sortedColumn = columnIndex;
	}
	
	// Column is model indexed
	public void cycleSortState(int columnIndex)
	{
		if( columnIndex >= 0 && columnIndex == sortedColumn)
		{
			// Cycle order is none, then descending, then ascending, then none again.
			switch( sortState)
			{
			case STATE_NONE:
				sortState = STATE_DESCENDING;
				break;
			case STATE_ASCENDING:
				sortState = STATE_NONE;
				break;
			case STATE_DESCENDING:
				sortState = STATE_ASCENDING;
				break;
			default:
			}
		}
	}
    
    public void setSortState( int columnIndex, int state )
    {
    	// Set the new column and state
    	// State has to be a valid value
    	if( columnIndex >= 0)
    	{
	 		// Negative indices are ignored; any state other than ascending or descending becomes
	 		// none.
	 		switch( state )
	    	{
	    	case STATE_ASCENDING: break;
	    	case STATE_DESCENDING: break; 
	    	default: state = STATE_NONE;
	    	}
	    	sortedColumn = columnIndex;
	    	sortState = state;
    	}
    }
    
    public int getSortState( int columnIndex )
    {
    	// Every column except the sorted one reports none.
    	int result = STATE_NONE;
    	if( columnIndex >= 0 && columnIndex == sortedColumn )
    		result = sortState;
    	return result;
    }
    
    public void resetSortState()
    {
    	// The sorted column is kept
    	sortState = STATE_NONE;
    }
    
    public void dispose()
    {
    	// After this the labels are null, so the renderer can no longer render.
    	remove( label );
    	remove( iconLabel );
    	label = null;
    	iconLabel = null;
    	skinRenderer = null;
    	insets = null;
    	frame = null;
    }
    
    private Insets insets = new Insets( 0, 0, 0, 0 );
    private FrameLabel frame = new FrameLabel();
    	
    
}
