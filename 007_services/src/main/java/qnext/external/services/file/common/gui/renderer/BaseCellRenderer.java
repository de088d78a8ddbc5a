package qnext.external.services.file.common.gui.renderer;

import com.zalrelix.skin.SkinUtility;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import qnext.external.services.common.gui.table.renderer.BaseTableCellRenderer;

/**
 * Base table cell renderer that applies border and colors to non-empty cells
 * and default colors to empty ones.
 *
 */
public class BaseCellRenderer
    extends BaseTableCellRenderer {

    public BaseCellRenderer(SkinUtility skinSource,
                            int alignment) {

        super(skinSource, alignment);
    }

    public BaseCellRenderer(SkinUtility skinSource) {

        super(skinSource);
    }

    /**
     * Base renderer.
     *
     * @param value can be null, in which case only the default colors are applied.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int x,
                                                   int y) {

        JComponent pc = (JComponent) super.getTableCellRendererComponent(table, value,
            isSelected, hasFocus, x, y);

        // A null value skips border and cell colors so an empty cell keeps the table's default
        // look.
        if(null != value) {
            applyBorder(table, pc, x, y, hasFocus);
            applyColors(table, pc, isSelected, x, y);
        }
        else {
            // Default colors are reapplied because the renderer component is reused for every cell
            // and would otherwise keep the previous cell's colors.
            applyDefaultColors(table, pc);
        }

        return pc;
    }

}
