package qnext.external.services.common.gui.table.model;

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
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.gui.skin.EllipsisLabel;
import qnext.external.services.common.gui.skin.SkinToolbarBase;

/**
 * A Header renderer for a column which supports a sort buttons.
 */
public class SortableCellRenderer extends JPanel implements TableCellRenderer {
    
    protected final static int PADDING = 5;
    
    // public values
    /**
     * Sort state constants for NONE state.
     */
    public final static int NONE       = 0;
    /**
     * Sort state constants for DESCENDING sort order.
     */
    public final static int DESCENDING = 1;
    /**
     * Sort state constants for ASCENDING sort order.
     */
    public final static int ASCENDING  = 2;
    
    // private values
    private SkinTableCellRenderer baseRenderer;
    
    /**
     * Index into sortIcons: NONE (0), DESCENDING (1) or ASCENDING (2). The NONE slot stays null,
     * so no icon is shown in that state.
     */
    int sortState;
    /**
     * Model column index of the sorted column; -1 means no column is sorted.
     */
    private int sortColumn;
    private int rowHeight;
    
    private FrameLabel frameLabel;
    private Insets insets;
    private EllipsisLabel textLabel;
    private JLabel iconLabel;
    
    /**
     * Per view column alignment, indexed by the column value passed to
     * getTableCellRendererComponent; only 16 columns are supported and all default to CENTER.
     */
    private int[] alignments;
    private ImageIcon[] sortIcons;
    
    
    public SortableCellRenderer(SkinToolbarBase skinHost) {
        super();
        sortState = NONE;
        sortIcons = new ImageIcon[3];
        
        // A column index of 16 or more throws ArrayIndexOutOfBoundsException in setAlignment and
        // in rendering.
        alignments = new int[16];
        
        sortColumn = -1;
        
        insets = new Insets(0, 0, 0, 0);
        
        frameLabel = new FrameLabel();
        
        Skin skin = skinHost.getSkinApi().getSkin();
        ComponentTable skinTemplate = (ComponentTable)skin.findTemplate("Default.Table");
        baseRenderer = new SkinTableCellRenderer(skin, skinTemplate);
        
        setBackground(baseRenderer.getBackground());
        setForeground(baseRenderer.getForeground());
        setFont(baseRenderer.getFont());
        setBorder(baseRenderer.getBorder());
        
        // Load the sort icons
        loadIcons(skinHost);
        
        // Lay them out here
        setLayout(null);
        ComponentTemplate template = skinHost.getSkinApi().getUtility().getSkin().findTemplate("Service.Font.Friend");
        textLabel = new EllipsisLabel(skinHost.getSkinFrame(), template, frameLabel, insets);
        textLabel.setTruncateMode(2);
        add(textLabel);
        
        iconLabel = new JLabel();
        add(iconLabel);
        
        // The row height is the height of the text font
        rowHeight = textLabel.getFontMetrics(textLabel.getFont()).getHeight();
        Dimension preferredSize = getPreferredSize();
        // Falls back to the font height when the layout-less panel reports no size of its own.
        if (preferredSize.height <= 0) {
            preferredSize.height = rowHeight;
            setPreferredSize(preferredSize);
        }
        for (int i = 0; i < alignments.length; i++) {
            alignments[i] = SwingConstants.CENTER;
        }
    }
    
    protected void loadIcons(SkinToolbarBase skinnedDialog) {
        sortIcons[DESCENDING] = skinnedDialog.getDownIcon();
        sortIcons[ASCENDING] = skinnedDialog.getUpIcon();
    }
    
    /**
     * col must be between 0 and 15.
     */
    public void setAlignment(int col, int align) {
        alignments[col] = align;
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {
        String text = value == null ? "" : value.toString();
        int sortStateWidth = 0;
        
        ImageIcon icon = null;
        int iconXpos = 0;
        String labelText = text;
        int textXpos = 0;
        int textWidth = 0;
        int xpos;
        int colWidth;
        
        // Is this header column the sorting column?
        int modelColumn = table.convertColumnIndexToModel(column);
        // sortColumn holds a model index, so the view column is converted first; this keeps the
        // icon on the right column after columns are reordered.
        if (modelColumn >= 0 && modelColumn == sortColumn) {
            // Get the appropriate icon
            icon = sortIcons[sortState];
            if (NONE != sortState) {
                // Width is taken from the descending icon for both directions, so the two icons
                // are expected to be the same width.
                sortStateWidth = sortIcons[DESCENDING].getIconWidth();
            }
        }
        // Compute the width of the text
        FontMetrics fontMetrics = textLabel.getFontMetrics(textLabel.getFont());
        textWidth = fontMetrics.stringWidth(text);
        
        // Get the width of the column
        TableColumnModel colModel = table.getColumnModel();
        colWidth = colModel.getColumn(column).getWidth();
        
        // Now, the labels widths' are the size of the text plus the space we
        // need to add
        // to the left and right of the text to make it look nicer plus the icon
        // width.
        int minWidth = textWidth + (2 * PADDING);
        if (icon != null) {
            minWidth += (sortStateWidth + PADDING);
        }
        // Set the icon to the label
        iconLabel.setIcon(icon);
        
        // Update the text
        textLabel.setText(labelText);
        
        // In a narrow column the text is clipped rather than overlapping the icon. The width can
        // come out negative, for example a 6 px column with no icon gives 6 - 10 = -4.
        if (colWidth < minWidth) {
            // Too narrow. Make the best of it
            if (icon == null) {
                iconXpos = 0;
                textXpos = PADDING;
                textWidth = colWidth - (2 * PADDING);
            } else {
                // The icon is pinned to the right edge and the text takes what is left, minus
                // padding on both sides.
                iconXpos = colWidth - PADDING - sortStateWidth;
                textXpos = PADDING;
                textWidth = iconXpos - (2 * PADDING);
            }
        } else {
            // Column is wide enough.
            switch (alignments[column]) {
            case SwingConstants.CENTER:
                if (icon == null) {
                    // With a 100 px column and 40 px of text, the text starts at (100 - 40) / 2 =
                    // 30.
                    xpos = (colWidth - textWidth) / 2;
                } else {
                    xpos = (colWidth - (textWidth + PADDING + sortStateWidth)) / 2;
                }
                textXpos = xpos;
                iconXpos = textXpos + textWidth + PADDING;
                break;
            
            case SwingConstants.LEFT:
                textXpos = PADDING;
                iconXpos = textXpos + textWidth + PADDING;
                break;
            
            case SwingConstants.RIGHT:
                if (icon == null) {
                    // With no icon, the icon position is the column edge, so the text ends PADDING
                    // before the right border.
                    iconXpos = colWidth;
                } else {
                    iconXpos = colWidth - PADDING - sortStateWidth;
                }
                textXpos = iconXpos - textWidth - PADDING;
                break;
            }
        }
        
        Rectangle labelRect = new Rectangle();
        // A zero width is turned into -1 before setBounds.
        if (0 == textWidth) {
            textWidth = -1;
        }
        labelRect.setBounds(textXpos, 0, textWidth, rowHeight);
        textLabel.setBounds(labelRect);
        
        labelRect = new Rectangle();
        labelRect.setBounds(iconXpos, 0, sortStateWidth, rowHeight);
        iconLabel.setBounds(labelRect);
        
        return this;
    }
    
    /**
     * Sets the corresponding column index for which to graphically
     * indicate a sort order.
     * @param col the column index for which to indicate the sort order
     */
    public void setSortColumn(int col) {
        // Changing the sort column clears the direction; setting the same column keeps it.
        if (col != sortColumn) {
            sortState = NONE;
        }
        sortColumn = col;
    }
    
    /**
     * Cycles the sort order state of the given column if it is the
     * sort column: NONE, ASCENDING, DESCENDING, then NONE again.
     * @param column the column index whose sort order state to cycle
     */
    public void toggleSortState(int column) {
        // Only the current sort column cycles; any other column is ignored and does not become the
        // sort column.
        if (column < 0 || column != sortColumn) {
            return;
        }
        switch (sortState) {
        case NONE:
            sortState = ASCENDING;
            break;
        case DESCENDING:
            sortState = NONE;
            break;
        case ASCENDING:
            sortState = DESCENDING;
            break;
        default:
        }
    }
    
    /**
     * Sets the sort column and the corresponding sort order
     * state.<br>
     * Since only one sort column is supported, setting a
     * sort column will implicitly give a NONE value to the
     * previous sort column if any.
     * @param col   the column index for which to set the sort order
     * @param state the sort order state to set
     */
    public void setSortState(int col, int state) {
        // A negative column is ignored, and an unknown state is stored as NONE, so sortState
        // always stays a valid index into sortIcons.
        if (col < 0) {
            return;
        }
        switch (state) {
        case NONE:
        case DESCENDING:
        case ASCENDING:
            break;
        default:
            state = NONE;
        }
        sortColumn = col;
        sortState = state;
    }
    
    /**
     * Returns the sort order state of the specified column.
     * <br><br><i>Since only one sort order state is supported, this
     * method will return a value different than {@link #NONE} for
     * that column only.</i>
     * @param col the column index for which to retrieve its sort
     *            order state
     * @return one of {@link #NONE}, {@link #DESCENDING} or {@link #ASCENDING}
     */
    public int getSortState(int col) {
        return (col >= 0 && col == sortColumn) ? sortState : NONE;
    }
    
    /**
     * Resets the sort order state to {@link #NONE}.
     */
    public void resetSort() {
        sortState = NONE;
    }
    
    /**
     * Releases the resources owned by this renderer.
     */
    public void release() {
        // Once released the renderer cannot be used again; rendering afterwards throws
        // NullPointerException on the null labels.
        remove(textLabel);
        remove(iconLabel);
        textLabel = null;
        iconLabel = null;
        
        baseRenderer = null;
        
        insets = null;
        frameLabel = null;
    }
}
