package qnext.external.services.common.gui.table.renderer;

import com.zalrelix.skin.SkinUtility;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.common.gui.border.SidedLineBorder;
import qnext.external.services.common.gui.skin.SkinLayout;

/**
 * Base renderer that supplies selection colors, row or checkerboard striping and lead-row focus
 * borders.
 */
public class BaseTableCellRenderer extends DefaultTableCellRenderer {
    // Private State /////////////////////////////////////////////////////////

    /***************************************************************************
     * The default line color of the cell borders.
     **************************************************************************/
    protected static final Color highlightColor = new Color(99,130,191);
    /**
     * Background for the striped rows or cells; white when no skin is given.
     */
    protected Color alternateBackground;

    protected boolean stripesEnabled = true;

    protected Border cellBorder;

    protected JComponent component;


    private final static int PADDING = 4;

    /**
     * A single shared instance, used as the padding of every renderer's border.
     */
    protected final static Insets paddingInsets =
            new Insets(0, PADDING, 0, PADDING);

    protected static Border emptyBorder = new EmptyBorder(paddingInsets);

    /**
     * Stays null when the look and feel's focus border is not a LineBorder.
     */
    private Color focusColor;

    private SidedLineBorder leftCellBorder;

    private SidedLineBorder middleCellBorder;

    private SidedLineBorder rightCellBorder;

    private SidedLineBorder selectedCellBorder;

    public BaseTableCellRenderer(SkinUtility skin, int horizontalAlignment) {
        this(skin);
        setHorizontalAlignment(horizontalAlignment);
    }

    public BaseTableCellRenderer(SkinUtility skin) {
        Border focusBorder =
                UIManager.getBorder("Table.focusCellHighlightBorder");
        if (focusBorder instanceof LineBorder) {
            focusColor = ((LineBorder) focusBorder).getLineColor();
        }

        // Each selection border has 4-pixel left and right padding, matching the padding of the
        // empty border.
        // The lead row is outlined as one box: the first cell is open on its right side, the
        // last cell on its left side, and the middle cells on both.
        leftCellBorder = new SidedLineBorder(focusColor, 0, PADDING, 0, PADDING);
        leftCellBorder.setRightOpen(true);

        middleCellBorder =
                new SidedLineBorder(focusColor, 0, PADDING, 0, PADDING);
        middleCellBorder.setRightOpen(true);
        middleCellBorder.setLeftOpen(true);

        rightCellBorder =
                new SidedLineBorder(focusColor, 0, PADDING, 0, PADDING);
        rightCellBorder.setLeftOpen(true);

        selectedCellBorder =
                new SidedLineBorder(focusColor, 0, PADDING, 0, PADDING);


        // set the alternate background, white when there is no skin
        alternateBackground = null != skin
                ? skin.getSkin().resolveColor(
                        "Service.Color.List.Alternate",
                        Color.WHITE)
                : Color.WHITE;
    }

    /***************************************************************************
     * Set the border of the component if it has the lead selection and the
     * table has focus.
     *
     * @param table
     *            - the table
     * @param component
     *            - the component
     * @param row
     *            - the row
     * @param column
     *            - the column
     * @param isSelected
     *            - whether the cell has the focus
     **************************************************************************/
    protected void applyBorder(
            JTable table, JComponent component, int row,
            int column, boolean isSelected)
    {

        // get the lead selection index
        int rowIndex = table.getSelectionModel().getLeadSelectionIndex();

        // create a new border
        Border border = null;

        // Focus borders are drawn only while the table owns focus; otherwise every cell gets the
        // padded empty border.
        if (true == table.isFocusOwner())
        {

            // if the selection focus is on the given row
            if (rowIndex == row)
            {

                // if there is a border around each cell
                if (false == table.getCellSelectionEnabled())
                {
                    // save the number of columns
                    int columnCount = table.getColumnCount();

                    // if the column is first
                    if (0 == column)
                    {
                        // In row selection, the lead row is outlined as one box: the first cell is
                        // open on its right side, the last on its left side, and the middle cells
                        // on both.
                        border = leftCellBorder;
                    }

                    else if (columnCount - 1 == column)
                    {
                        border = rightCellBorder;
                    }

                    // otherwise
                    else
                    {
                        border = middleCellBorder;
                    }
                }

                // if there is a border around a selected cell
                else if (true == isSelected)
                {
                    // With cell selection enabled, only the focused cell gets a border, since the
                    // caller passes hasFocus here.
                    border = selectedCellBorder;
                }
            }

        }

        // if the border is null, use the empty border
        if (null == border)
        {
            border = emptyBorder;
        }

        // set the border
        component.setBorder(border);
    }

    /***************************************************************************
     * Set the colors of the given component based on the selection state, and
     * the row stripe state (for stripes that enabled)
     *
     * @param table
     *            - the table.
     * @param component
     *            - the component to setup.
     * @param isSelected
     *            - whether the value is selected in such a way as to be drawn
     *            differently.
     * @param row
     *            - the index of the row being drawn.
     * @param column
     *            - the index of the column being drawn.
     **************************************************************************/
    protected final void applyColors(
            JTable table,
            JComponent component,
            boolean isSelected,
            int row,
            int column)
    {
        // look for the colors to use
        Color tableForeground = SkinLayout.getStandardAttributes().getForeground();
        // Selected cells use the skin's foreground color on the table's selection background.
        Color tableBackground = (table.getSelectionBackground());

        // if this is the selected row
        if (true == isSelected)
        {
            component.setForeground(tableForeground);
            component.setBackground(tableBackground);
        }

        // if the stripes are enabled
        else if (true == this.stripesEnabled)
        {
            // In row selection the odd rows are striped; in cell selection the cells are
            // checkered, for example cells (1,1) and (2,0) are alternate and cell (1,0) is not.
            boolean isCellSelectionEnabled = table.getCellSelectionEnabled();
            // if this is an odd row, and cell selection is not enabled
            if (false == isCellSelectionEnabled && row % 2 == 1)
            {
                // make the background alternate
                component.setForeground(table.getForeground());
                component.setBackground(alternateBackground);
            }

            // if row and column are both odd or both not odd, and cell selection is enabled
            else if (true == isCellSelectionEnabled
                     && ((row % 2 == 1 && column % 2 == 1)
                         || (row % 2 != 1 && column % 2 != 1)))
            {
                // make the background alternate
                component.setForeground(table.getForeground());
                component.setBackground(alternateBackground);
            }

            // otherwise set the default colors
            else
            {
                applyDefaultColors(table, component);
            }
        }

        // otherwise
        else
        {
            applyDefaultColors(table, component);
        }

    }

    /***************************************************************************
     * Set the foreground and background colors to the default for the table.
     *
     * @param table
     *            - the table.
     * @param component
     *            - the component to setup.
     **************************************************************************/
    protected void applyDefaultColors(JTable table, JComponent component)
    {
        component.setForeground(table.getForeground());
        component.setBackground(table.getBackground());
    }

}
