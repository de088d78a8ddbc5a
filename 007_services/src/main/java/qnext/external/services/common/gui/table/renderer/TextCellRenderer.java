package qnext.external.services.common.gui.table.renderer;

import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.FrameToolIcon;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.SkinUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.debuglog.DebugLog;

/**
 * A cell renderer which can render Strings, Numbers, JLabels, FileFilters and
 * Files.
 */
public class TextCellRenderer extends BaseTableCellRenderer
{
    /**
     * Shared by every renderer instance; null when the platform file system view could not be
     * obtained, in which case files are shown by name only and without an icon.
     */
    private final static FileSystemView fileSystemView;

    /**
     * instantiate the file system view once for all renderers.
     */
    static
    {
        // Assigned through a local so the final field is set exactly once, even when the lookup
        // throws.
        FileSystemView view = null;
        try
        {
            view = FileSystemView.getFileSystemView();
        }
        catch (Exception ex)
        {
            DebugLog.log(ex, DebugLog.LogLevel.WARNING);
        }
        fileSystemView = view;
    }

    // END STATIC ////////////////////////////////////////////////////////////

    /**
     * Create an instance of this renderer with the given alignment, and insets.
     * 
     * @param skin
     *            the skin utility, whose color information will be used to
     *            paint the cell.
     * @param horizontalAlignment
     *            one of the following Constance: SwingConstants.LEFT
     *            SwingConstants.CENTER SwingConstants.RIGHT SwingConstants.LEADING
     *            SwingConstants.TRAILING
     */
    public TextCellRenderer(SkinUtility skin, int horizontalAlignment)
    {
        // Padding border in the fixed highlight color, used when no table is available to copy a
        // border color from.
        this(skin, horizontalAlignment, new InsetLineBorder(highlightColor, paddingInsets, false));
    }

    public TextCellRenderer(SkinUtility skin, int horizontalAlignment, Border cellBorder)
    {
        super(skin);
        this.cellBorder = cellBorder;
        // The rendering component is always a plain JLabel here, so the InstanceLabel branch below
        // is not reached from this constructor.
        component = new JLabel();

        // set the alignment
        int alignment = horizontalAlignment;
        // Any negative alignment falls back to LEFT; non-negative values are passed through
        // unchecked.
        if (alignment < 0)
        {
            alignment = LEFT;
        }
        if (component instanceof JLabel)
        {
            ((JLabel)component).setHorizontalAlignment(alignment);
        }
        else if ((Object)component instanceof InstanceLabel)
        {
            ((FrameLabel)(Object)((InstanceLabel)(Object)component).getFrameComponent())
                    .setJustification(alignment);
        }

        // set the default opacity
        setOpaque(true);

        // set the alternate background
        alternateBackground = skin.getSkin().resolveColor(
                "Service.Color.List.Alternate",
                Color.WHITE);

    }

    /**
     * Set whether the rendering component of this renderer is opaque.
     * 
     * This method does not alter this renderer's super class.
     * 
     * @param isOpaque
     *            true if the rendering component should be opaque.
     */
    @Override
    public void setOpaque(boolean isOpaque)
    {
        // Guards the call the superclass constructor makes before the component field has been
        // assigned.
        if (null != component)
        {
            component.setOpaque(isOpaque);
        }
    }

    /**
     * Set all the values for the rendering component, and return it.
     * 
     * @param table
     *            the table that contains this renderer.
     * @param value
     *            the value being renderered.
     * @param isSelected
     *            true if this row is selected
     * @param hasFocus
     *            true if this row is in focus.
     * @param row
     *            the zero-based row that this is renderer.
     * @param column
     *            the zero-based column of the cell.
     * @return the rendering component.
     */
    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
        // set the enable state
        component.setEnabled(table.isEnabled());

        // set the colors
        applyColors(table, component, isSelected, row, column);

        // set the font
        component.setFont(table.getFont());

        // set the default icon to nothing
        String stringValue = "";
        // A null icon clears whatever icon the reused label showed for the previous cell.
        Icon icon = null;

        // if this is a jlabel
        if (value instanceof JLabel)
        {
            JLabel label = (JLabel)value;

            // copy the icons
            if (false == label.isEnabled())
            {
                // A disabled label shows its disabled icon, and falls back to the normal icon when
                // it has none.
                icon = label.getDisabledIcon();
            }
            if (icon == null)
            {
                icon = label.getIcon();
            }

            // copy the text
            stringValue = label.getText();
        }

        // if this is a file
        else if (value instanceof File)
        {
            File file = (File)value;
            // get the file info
            if (null != fileSystemView)
            {
                // The display name and system icon come from the platform, so they may differ from
                // the bare file name.
                stringValue = fileSystemView.getSystemDisplayName(file);
                icon = fileSystemView.getSystemIcon(file);
            }
            else
            {
                stringValue = file.getName();
            }
        }

        // if it is a file filter
        else if (null != value && value instanceof FileFilter)
        {
            stringValue = ((FileFilter)value).getDescription();
        }

        // "toString()" the value otherwise
        else
        {
            // Null values render as an empty string rather than "null".
            stringValue = (value == null) ? "" : value.toString();
        }

        // set the components
        applyBorder(table, component, row, column, hasFocus);

        // set the values
        setLabelContent(stringValue, icon);

        // The same component is returned for every cell, so every property it shows must be set
        // again on each call.
        return component;
    }

    /**
     * Copy the text and icon into the rendering component.
     */
    private final void setLabelContent(String text, Icon icon)
    {
        // if it is a label
        if (component instanceof JLabel)
        {
            JLabel label = (JLabel)component;
            label.setText(text);
            label.setIcon(icon);
        }
        // if it is an instance label
        else if ((Object)component instanceof InstanceLabel)
        {
            // Instance labels take no icon, so the icon is dropped for them.
            InstanceLabel instanceLabel = (InstanceLabel)(Object)component;
            instanceLabel.setText(text);
            ((FrameLabel)(Object)instanceLabel.getFrameComponent()).setText(text);
        }
        // if it is an instance tool icon
        else if ((Object)component instanceof InstanceToolIcon)
        {
            InstanceToolIcon toolIcon = (InstanceToolIcon)(Object)component;
            toolIcon.setIcon(icon);
            toolIcon.setText(text);
            ((FrameToolIcon)(Object)toolIcon.getFrameComponent()).setText(text);
        }
    }

    /**
     * A one pixel line border that reports fixed insets.
     */
    static class InsetLineBorder extends LineBorder
    {
        private final Insets insets;

        public InsetLineBorder(Color lineColor, Insets insets, boolean roundSideEdges)
        {
            super(lineColor, 1, roundSideEdges);
            this.insets = insets;
        }

        /**
         * The zero insets are never read, because the two-argument form always returns the fixed
         * insets.
         */
        @Override
        public Insets getBorderInsets(Component c)
        {
            Insets zeroInsets = new Insets(0, 0, 0, 0);
            return getBorderInsets(c, zeroInsets);
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets)
        {
            // Returns the shared insets object itself, so a caller that changes it changes the
            // padding of every border built from it.
            return this.insets;
        }
    }

    // INSTALLER /////////////////////////////////////////////////////////////

    /**
     * Create a line border in the color of the table's default String renderer
     * border, or null if that renderer is not a component.
     */
    private final static Border createLineBorder(JTable table)
    {

        // create the border for this installer
        InsetLineBorder borderResult = null;

        // look for the cell renderer
        TableCellRenderer cellRenderer = table.getDefaultRenderer(String.class);

        // if it is a component
        if (cellRenderer instanceof JComponent)
        {

            // get the border
            Border componentBorder = ((JComponent)cellRenderer).getBorder();

            // set the default color
            Color lineColor = null;
            // The line color is taken from the default String renderer's border when it has one,
            // and the highlight color is used otherwise.
            if (componentBorder instanceof LineBorder)
            {
                lineColor = ((LineBorder)componentBorder).getLineColor();
            }
            else
            {
                lineColor = highlightColor;
            }

            // create the new border
            borderResult = new InsetLineBorder(lineColor, paddingInsets, false);
        }

        // Null when the default String renderer is not a JComponent; the renderer then has a null
        // cellBorder.
        return borderResult;

    }

    /**
     * Register the renderer for Strings, JLabels and Numbers.
     */
    private static void registerRenderer(JTable table, TableCellRenderer renderer)
    {
        // Number and JLabel columns share the same instance as String columns, so they share its
        // colors and border.
        table.setDefaultRenderer(String.class, renderer);
        table.setDefaultRenderer(JLabel.class, renderer);
        table.setDefaultRenderer(Number.class, renderer);
    }

    /***************************************************************************
     * install the default table cell renderer into this table
     *
     * @param skin
     *            - the skin utility
     * @param table
     *            - the table
     **************************************************************************/
    public final static void install(SkinUtility skin, JTable table)
    {
        installWithAlignment(skin, table, JLabel.LEFT);
    }

    /***************************************************************************
     * install the default table cell renderer into this table with the given
     * alignment
     *
     * @param skin
     *            - the skin utility
     * @param table
     *            - the table
     * @param alignment
     *            - one of the following Constance: SwingConstants.LEFT
     *            SwingConstants.CENTER SwingConstants.RIGHT SwingConstants.LEADING
     *            SwingConstants.TRAILING
     **************************************************************************/
    public final static void installWithAlignment(
            SkinUtility skin, JTable table,
            int alignment)
    {
        // The border is read from the table before the new renderer replaces its default String
        // renderer.
        TableCellRenderer renderer = new TextCellRenderer(skin, alignment, createLineBorder(table));
        registerRenderer(table, renderer);
    }

} // TextCellRenderer
