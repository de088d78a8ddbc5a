package qnext.client.search;

import com.zalrelix.utility.Toolbox;

import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.tree.DefaultMutableTreeNode;

public class SearchObject 
{
  //Constants
  public static final int TYPE_LOCAL = 0x00;
  public static final int TYPE_REMOTE = 0x01;
  public static final int TYPE_PROPAGATE = 0x02;

  //Fields
  private String searchString = "";
  private int searchType = TYPE_LOCAL;
  private int searchID = 0;

  //Timestamp information - this data is also in the SearchRequest
  protected long startTime = 0;
  protected long closeTime = 0;

  //Display information
  protected String startTimestamp = "";
  protected int peerCount = 0;
  protected int zoneCount = 0;
  protected int serviceCount = 0;
  protected int resultCount = 0;

  //Request we sent - decides the closed state of the search object
  protected SearchRequest request = null;

  //Member objects
  private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);
  private SearchWindow client = null;


  //Constructor
  //---------------------------------------------------------------------------
  public SearchObject(int sequenceNumber, SearchWindow client)
  {
    //Remember our search ID
    searchID = sequenceNumber;
    this.client = client;
  }

  //Public methods
  //---------------------------------------------------------------------------
  public DefaultMutableTreeNode getTreeNode()
  {
    return treeNode;
  }

  public String toString()
  {
    // The title is the localized "search.results.for" text with %1 replaced by the search string,
    // followed by the complete marker or "..." while running.
    String result = Toolbox.replaceAll(client.getClient().skin.findStringTableEntry("search.results.for"), "%1", searchString);
    if (isClosed())
      //Now postfix the closed flag
      result += client.getClient().skin.findStringTableEntry("search.complete");
    else
      //Not yet completed but postfix ...
      result += "...";
    return result;
  }

  public String getStartedText()
  {
    String result = client.getClient().skin.findStringTableEntry("search.started");
    result = Toolbox.replaceAll(result, "%1", startTimestamp);
    result = Toolbox.replaceAll(result, "%2", Integer.toString(peerCount));
    result = Toolbox.replaceAll(result, "%3", Integer.toString(zoneCount));
    result = Toolbox.replaceAll(result, "%4", Integer.toString(serviceCount));
    return result;
  }

  private void resetCounts()
  {
    peerCount = 0;
    zoneCount = 0;
    serviceCount = 0;
    resultCount = 0;
  }

  protected void start(int type, String spec)
  {
    searchString = spec;
    searchType = type;
    resetCounts();
    // Human-readable local start time for display; startTime below holds the same moment in
    // milliseconds for timing.
    startTimestamp = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(Calendar.getInstance().getTime());
    startTime = System.currentTimeMillis();
  }

  //public methods
  //---------------------------------------------------------------------------
  public int getSearchID()
  {
    return searchID;
  }

  public int getSearchType() { return searchType; }

  public String getSearchString() { return searchString; }

  public boolean isClosed()
  {
    // With no request attached yet the search counts as still open.
    if (request == null)
      return false;
    else
      return request.isClosed();
  }

  public void setClosed(boolean flag)
  {
    //Only action if we are moving closed state - need this to properly fire
    //the update to the UI objects
    boolean fireUpdate = !isClosed() && flag;

    //See if we need to capture the end timestamp
    if (fireUpdate)
      closeTime = System.currentTimeMillis();

    //Request should never be null here
    request.setLocalClosed(flag);
    // Both flags are set because the request reports closed only when its local and propagated
    // parts are both closed. A null request throws NullPointerException here.
    request.setClosed(flag);

    //See if we should fire a UI update
    if (fireUpdate)
      client.refreshControls();
  }
}//end SearchObject
