/*
 * Wraps a channel topic as a table cell whose displayed and sorted text is the colour-formatted,
 * trimmed topic, computed once and then cached.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.value.CellValue;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.renderer.TopicCellRenderer;
import qnext.external.services.irc.qnext.support.TextUtil;

public class ChannelTopicType implements CellValue {
    private final String topic;
    /**
     * Null until the first call to getTrimmedTopic; since topic is final, the cached value never
     * goes stale.
     */
    private String trimmedTopic = null;

    public ChannelTopicType(String topic) {
        this.topic = topic;
    }
    
    public String getTopic() {
        return topic;
    }

    public String getTrimmedTopic() {
        // Lazy trimming
        if(trimmedTopic == null) {
            trimmedTopic = TextUtil.formatColors(topic).trim();
        }
        
        return trimmedTopic;
    }

    public int compareTo(CellValue cell) {
        // Compares the formatted, trimmed text ignoring case, so whitespace left at either end
        // after formatting, or differences in case, do not affect the order. The argument must be
        // a ChannelTopicType.
        return this.getTrimmedTopic().compareToIgnoreCase(((ChannelTopicType)cell).getTrimmedTopic());
    }

    @Override
    public String toString() {
        return getTrimmedTopic();
    }

    public void setValue(Object value) {
    }

    public Object getValue() {
        return null;
    }

    public static TableCellRenderer newRenderObject() {
        return new TopicCellRenderer();
    }
}
