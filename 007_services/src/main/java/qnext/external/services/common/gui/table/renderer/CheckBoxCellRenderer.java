package qnext.external.services.common.gui.table.renderer;

import com.zalrelix.skin.SkinUtility;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * This table cell renderer is for boolean types.
 */
public class CheckBoxCellRenderer extends BaseTableCellRenderer {
    // Constructors //////////////////////////////////////////////////////////

    public CheckBoxCellRenderer(SkinUtility skin, int horizontalAlignment) {
        // Calling super(skin) rather than the alignment constructor keeps the alignment on the
        // checkbox and not on the inherited label.
        super(skin);
        component = new JCheckBox();
        ((JCheckBox) component).setHorizontalAlignment(horizontalAlignment);
        ((JCheckBox) component).setBorderPainted(true);
    }

    public CheckBoxCellRenderer(SkinUtility skin) {
        this(skin, JLabel.CENTER);
    }

    /***************************************************************************
     * Configure the checkbox for the give input parameters
     *
     * @param table
     *            - the table
     * @param value
     *            - rhe value of the cell
     * @param isSelected
     *            - whether the cell is selected
     * @param hasFocus
     *            - whether the cell has the focus
     * @param row
     *            - the zero-based row of the cell
     * @param column
     *            - the zero-based column of the cell
     * @return this checkbox
     **************************************************************************/
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int column)
    {
        // if this cell can be edited, enable it.
        boolean enable = table.isCellEditable(row, column);
        // Cells that cannot be edited are drawn as disabled.
        component.setEnabled(enable);

        // set the "selected" status
        boolean isChecked = value != null && ((Boolean) value).booleanValue();
        ((JCheckBox) component).setSelected(isChecked);

        // stop any active boolean cell editor
        TableCellEditor cellEditor = table.getDefaultEditor(Boolean.class);
        // Every paint of a Boolean cell stops the table's default Boolean editor, and this throws
        // if the table has no such editor.
        cellEditor.stopCellEditing();

        // set the colors
        applyColors(table, component, isSelected, row, column);

        // set the chrome
        applyBorder(table, component, row, column, hasFocus);

        return component;
    }

    // INSTALLER /////////////////////////////////////////////////////////////

    /***************************************************************************
     * Install a checkbox cell renderer into the given table.
     *
     * @param skin
     *            - the skin utility
     * @param table
     *            - the table into which the renderer will be installed.
     **************************************************************************/
    public final static void install(SkinUtility skin, JTable table)
    {
        CheckBoxCellRenderer renderer = new CheckBoxCellRenderer(skin);
        table.setDefaultRenderer(Boolean.class, renderer);
    }

    /***************************************************************************
     * Install a checkbox cell renderer into the given table, without a skin.
     *
     * @param table
     *            - the table into which the renderer will be installed.
     **************************************************************************/
    public final static void install(JTable table)
    {
        // A null skin makes the alternate background white.
        install(null, table);
    }
}
