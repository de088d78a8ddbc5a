package qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel;

import qnext.external.services.common.gui.table.ColumnDescriptor;
import qnext.external.services.common.gui.table.Row;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelCountType;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelNameType;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelTopicType;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;

/**
 * A row of the channels table, holding the name, count and topic columns.
 * 
 */
public class ChannelColumns extends Row
{
  // Column Indexes.  This determines left to right ordering
  
  /**
   * The name column.
   */
  static final int NAME_COLUMN = 0;
  
  /**
   * The count column.
   */
  static final int COUNT_COLUMN = 1;
  
  /**
   * The topic column.
   */
  static final int TOPIC_COLUMN = 2;
  
  // Column Titles
  
  /**
   * The title of the name column.
   */
  private static String nameTitle;
  
  /**
   * The title of the count column.
   */
  private static String countTitle;
  
  /**
   * The title of the topic column.
   */
  private static String topicTitle;
  
  /**
   * Gets the column titles.
   */
  static
  {
    IrcMessages messages = IrcMessages.getInstance();
    
  	// Falls back to fixed English titles when no message source is available; this block runs
  	// once, when the class loads.
  	if (null != messages)
  	{
  		nameTitle = messages.getMessageById(ModeFlags.nameColumnTitle);
  		countTitle = messages.getMessageById(ModeFlags.countColumnTitle);
  	  topicTitle = messages.getMessageById(ModeFlags.topicColumnTitle);
  	}
  	else
  	{
  		nameTitle = "Name";
  		countTitle = "Count";
  	  topicTitle = "Topic";
  	}
  }
  
  // Column Types
  private static final Class nameType = ChannelNameType.class;
  /**
   * Each column's type is its custom value class, which lets renderers and comparators be chosen
   * per column.
   */
  private static final Class countType = ChannelCountType.class;
  private static final Class topicType = ChannelTopicType.class;
  
  /**
   * Descriptor order has to match the index constants and the addValue order in the constructor,
   * or titles and values end up in the wrong columns.
   */
  static ColumnDescriptor[] createColumns()
  {
    return new ColumnDescriptor[]
    { 
        new ColumnDescriptor(nameTitle, nameType),
        new ColumnDescriptor(countTitle, countType), 
        new ColumnDescriptor(topicTitle, topicType) 
    };
  }

  ChannelColumns(ChannelNameType name, ChannelCountType count,
      ChannelTopicType topic)
  {
    // Rows built this way carry a null id.
    this(name, count, topic, null);
  }

  ChannelColumns(ChannelNameType name, ChannelCountType count,
                 ChannelTopicType topic, Object id)
  {
    super(id);
    
    // Values are added in column index order: name, count, then topic.
    addValue(name);
    addValue(count);
    addValue(topic);
  }
}
