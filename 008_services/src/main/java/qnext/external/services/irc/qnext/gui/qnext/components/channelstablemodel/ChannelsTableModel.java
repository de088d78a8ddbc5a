package qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.ColumnDescriptor;
import qnext.external.services.common.gui.table.MultiTypeTableModel;
import qnext.external.services.common.gui.table.TypeMismatchException;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelCountType;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelNameType;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelTopicType;

/**
 * A table model that holds a list of channels.  The
 * table sorts by count by default.
 * 
 */
public class ChannelsTableModel extends MultiTypeTableModel
{
  /**
   * Every channel row is added with this same key.
   */
  private static final long rowKey = 123123L;

  public ChannelsTableModel()
  {
    ColumnDescriptor[] columnDescriptors = ChannelColumns.createColumns();

    for (int i = 0; i < columnDescriptors.length; i++)
    {
      this.columns.add(columnDescriptors[i]);
    }

    // The default sort is on the nick count column, ascending.
    comparator = new ChannelRowComparator();
    comparator.setColumn(ChannelColumns.COUNT_COLUMN);
    comparator.setAscending(true);
  }

  /**
   * The table must have no more columns than this model's descriptors, or columns.get goes past
   * the end. Each column identifier becomes its value class.
   */
  public void applyColumnIdentifiers(JTable table)
  {
    for (int i = 0, size = table.getColumnCount(); i < size; i++)
    {
      table.getColumnModel().getColumn(i).setIdentifier(
          ((ColumnDescriptor)columns.get(i)).getType());
    }
  }

  /**
   * Insert a channel in the list.
   * 
   * @param name a String, channel name.
   * @param nickCount a int channel nick count.
   * @param topic a String, channel topic.
   * @param insertAt an int insert point.
   */
  public void insertChannel(String name, int nickCount, String topic,
      int insertAt) throws TypeMismatchException
  {
    // Throws TypeMismatchException when a value does not fit its column's type.
    insertRowWithId(rowKey, new ChannelColumns(new ChannelNameType(name),
        new ChannelCountType(nickCount), new ChannelTopicType(topic)), insertAt);
  }

  public void addChannel(String name, int nickCount, String topic)
      throws TypeMismatchException
  {
    addRowWithId(rowKey, new ChannelColumns(new ChannelNameType(name),
        new ChannelCountType(nickCount), new ChannelTopicType(topic)));
  }
}
