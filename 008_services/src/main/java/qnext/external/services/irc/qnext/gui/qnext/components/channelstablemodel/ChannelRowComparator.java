package qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel;

import qnext.external.services.common.gui.sort.SortComparator;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelCountType;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelNameType;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelTopicType;

/**
 * The comparator used to sort the channel table.
 * 
 */
public class ChannelRowComparator extends SortComparator
{
  /**
   * Compare two rows of the table and return their relation.
   * 
   * @param o1 ChannelColumns, a row of the table.
   * @param o2 ChannelColumns, a row of the table.
   * @return int, negative, zero or positive by the sorted column,
   *         reversed when sorting descending.
   */
  public int compare(Object o1, Object o2)
  {
    // Stays 0 for an unknown column, so every pair compares equal and the order is left as it is.
    int rowCompare = 0;

    // Both arguments must be ChannelColumns, or a ClassCastException is thrown.
    ChannelColumns row1 = (ChannelColumns)o1;
    ChannelColumns row2 = (ChannelColumns)o2;

    // A multiplier of -1 flips the sign, so descending order needs no separate compare code.
    int multiplier = 1;

    if (false == ascending)
    {
      multiplier = -1;
    }

    // Figure out which field to compare...
    switch (column)
    {
      case ChannelColumns.NAME_COLUMN:
        rowCompare = compareNames(row1, row2);
        break;
      case ChannelColumns.COUNT_COLUMN:
        rowCompare = compareCounts(row1, row2);
        break;
      case ChannelColumns.TOPIC_COLUMN:
        rowCompare = compareTopics(row1, row2);
        break;
    }

    // Factor in sort direction and return.
    return (rowCompare * multiplier);
  }

  private int compareNames(ChannelColumns row1, ChannelColumns row2)
  {
    // The casts require the value stored in each column to be of that column's custom type.
    return ((ChannelNameType)row1.getValue(ChannelColumns.NAME_COLUMN))
        .compareTo((ChannelNameType)row2.getValue(ChannelColumns.NAME_COLUMN));
  }

  private int compareCounts(ChannelColumns row1, ChannelColumns row2)
  {
    return ((ChannelCountType)row1.getValue(ChannelColumns.COUNT_COLUMN))
        .compareTo((ChannelCountType)row2
            .getValue(ChannelColumns.COUNT_COLUMN));
  }

  private int compareTopics(ChannelColumns row1, ChannelColumns row2)
  {
    return ((ChannelTopicType)row1.getValue(ChannelColumns.TOPIC_COLUMN))
        .compareTo((ChannelTopicType)row2
            .getValue(ChannelColumns.TOPIC_COLUMN));
  }
}
