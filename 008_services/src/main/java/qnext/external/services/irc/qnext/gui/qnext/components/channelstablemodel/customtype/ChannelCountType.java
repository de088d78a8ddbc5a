/*
 * Wraps a channel's user count as a sortable table cell that displays as the plain number and is
 * drawn by a plain renderer.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.value.CellValue;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.renderer.PlainCellRenderer;

public class ChannelCountType implements CellValue {
    private final int count;

    public ChannelCountType(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Orders numerically, so 3 against 7 gives -1. The argument must be a ChannelCountType or the
     * cast throws ClassCastException.
     */
    public int compareTo(CellValue cellValue) {
        int count = ((ChannelCountType)cellValue).count;
        int result;
        
        if(this.count > count) {
            result = +1;
        } else if(this.count < count) {
            result = -1;
        } else {
            result = 0;
        }
        
        return result;
    }

    @Override
    public String toString() {
        return Integer.toString(count);
    }

    public void setValue(Object value) {
    }

    public Object getValue() {
        return null;
    }

    /**
     * Each call returns a new renderer instance.
     */
    public static TableCellRenderer newRenderObject() {
        return new PlainCellRenderer();
    }
}
