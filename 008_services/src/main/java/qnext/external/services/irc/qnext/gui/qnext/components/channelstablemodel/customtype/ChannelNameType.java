/*
 * Wraps a channel name as a table cell that displays as the name, sorts alphabetically ignoring
 * case and is drawn with its own renderer.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.value.CellValue;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.renderer.RedCellRenderer;

public class ChannelNameType implements CellValue {
    private final String name;

    public ChannelNameType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case is ignored, so "#Java" and "#java" compare equal. The argument must be a
     * ChannelNameType, and a null name on either side throws.
     */
    public int compareTo(CellValue cell) {
        return this.name.compareToIgnoreCase(((ChannelNameType)cell).name);
    }

    @Override
    public String toString() {
        return name;
    }

    public Object getValue() {
        return null;
    }

    public void setValue(Object value) {
    }

    public static TableCellRenderer newRenderObject() {
        return new RedCellRenderer();
    }
}
