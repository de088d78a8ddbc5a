package qnext.peernode.message;

/**
 * Base message handler for this node.
 */
public interface MessageHandler
{

  public void setOptionFlag(int bit, boolean isSetting);

  public int getOptionInt(int bit);

  public void addEntry(int ageHours, String value, long from, boolean dataGood,
      int cost);

  public String getOptionText(int time);

  public boolean isEnabledOption(int client);

  public boolean isByteOption(int data);

  public void setOptionState(int option, boolean state);

  public void setOptionBool(int value, boolean state);

  public String getOptionName(int raw);

  public boolean isGotoOption(int level);

  public boolean isTryOption(int level);

  public boolean isIfOption(int level);

  public boolean isOptionSet(int localError);

  public boolean isElseOption(int thirdEnd);

  public boolean isCharOption(int i);

  public String getOptionValue(int c);

}
