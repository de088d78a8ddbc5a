package qnext.client.search;

import java.io.Serializable;

import qnext.client.server.PeerThread;

public class SearchRequest implements Serializable
{
  //Wire fields
  protected boolean propogate = false;
  protected String searchString = "";
  protected int ownerUID = 0;
  protected int searchID = 0;
  /**
   * Chain of uids the request has passed through, starting with the owner; used by pathContains to
   * avoid sending a search back along its own path.
   */
  protected int[] pathUID = null;

  //Infrastructure fields
  protected transient long eventStart = 0;//store as offset from Jan 1970 UTC, simply shift to take on local time
  protected transient long eventEnd = 0; 
  private transient String localZoneList = "";
  private transient String remoteZoneList = "";
  protected transient boolean purgeable = false;
  private transient int propogateCount = 0;//number of peers we are sending this search to
  /**
   * closed and localClosed must both be true before isClosed reports true and the response is
   * sent.
   */
  private transient boolean closed = false;//only considered closed when all propagates are closed
  private transient boolean localClosed = false;//simply considers this search closeable
  private transient boolean responseSent = false;//indicates if the search response has been sent, so it is not sent twice

  //Fields
  //---------------------------------------------------------------------------
  private transient PeerThread pipe = null;//if not null, indicates the search came from a remote peer, used to send the response back
  protected transient int peersSearched = 0;
  protected transient int zonesSearched = 0;
  protected transient int servicesSearched = 0;


  //Constructor
  //---------------------------------------------------------------------------
  public SearchRequest(SearchObject search, int uid)
  {
    //Copy attributes
    propogate = search.getSearchType() == SearchObject.TYPE_PROPAGATE;
    searchString = search.getSearchString();
    searchID = search.getSearchID();
    ownerUID = uid;//owner is us since this constructor is used for local requests
    //Setup the path id -- we inject our own UID into the path
    pathUID = new int[1];
    pathUID[0] = uid;//we are first in the path
    eventStart = System.currentTimeMillis();
  }

  public SearchRequest(SearchRequest src, int uid)
  {
    //Represents an incoming search request
    //Copy attributes
    propogate = src.propogate;
    searchString = src.searchString;
    searchID = src.searchID;
    ownerUID = src.ownerUID;
    //Setup the path id with our own local UID added to the end to track who we had this search from
    pathUID = new int[src.pathUID.length + 1];
    //Copy our original path into place
    System.arraycopy(src.pathUID, 0, pathUID, 0, src.pathUID.length);
    //Add our user id to the end of this copy of the constructed path
    pathUID[src.pathUID.length] = uid;
    eventStart = System.currentTimeMillis();
  }

  //Resets all transient state, e.g. after the request has been deserialized
  public void initializeTransients()
  {
    // Transient fields come back from deserialization with default values, not the initializers
    // above, so this puts them back into a known state.
    eventStart = 0;
    eventEnd = 0; 
    localZoneList = "";
    remoteZoneList = "";
    purgeable = false;
    propogateCount = 0;
    closed = false;
    localClosed = false;
    responseSent = false;
    pipe = null;
    //Initialize search statistics
    peersSearched = 0;
    zonesSearched = 0;
    servicesSearched = 0;
  }

  //Public methods
  //---------------------------------------------------------------------------
  protected void addLocalZone(String zoneName)
  {
    if (zoneName != null)
      localZoneList += zoneName + "\n";
  }

  protected void addRemoteZoneList(String zoneList)
  {
    if (zoneList != null)
      remoteZoneList += zoneList;
  }

  protected String getLocalZoneList()
  {
    return localZoneList;
  }
  protected String getRemoteZoneList()
  {
    return remoteZoneList;
  }

  protected void sendRemoteResponse()
  {
    //Make sure we only send once for a search ID, regardless of searches that were propigated
    if (!responseSent)
    {
      //Fill in ending timestamp
      eventEnd = System.currentTimeMillis();

      //See if this search is running remotely
      if (getPipe() != null)
      {
        if (getPipe().getContext().isDebugEnabled("search"))
          //Display a debugging message
          System.out.println("Remote search ID: " + getSearchID() + " has completed ");
        //Send response indicating the search has completed 
        SearchResponse response = new SearchResponse(this, true);
        response.peersSearched = peersSearched;
        response.zonesSearched = zonesSearched;
        response.servicesSearched = servicesSearched;
        // Local zones first, then those reported by remote peers; SearchResponse keeps at most the
        // first 30 lines.
        response.setZoneList(localZoneList + remoteZoneList);
        getPipe().sendObject((Object) response);
      }
    }
    //Now remember we have sent, if we weren't true already
    responseSent = true;
  }

  public boolean getPropogate() { return propogate; }
  public String getSearchSpecification() { return searchString; }
  public int getOwnerUID() { return ownerUID; }
  public int getSearchID() { return searchID; }
  public int[] getSearchPath() { return pathUID; }

  public PeerThread getPipe() { return pipe; }
  public void setPipe(PeerThread value) { pipe = value; }

  //Determines if the search path already contains the uid
  public boolean pathContains(int uid)
  {
    for (int i=0; i<pathUID.length; i++)
      if (pathUID[i] == uid)
	return true;
    return false;
  }

  public int getPropogateCount() { return propogateCount; }
  public void setPropogateCount(int value) { propogateCount = value; }

  public boolean isClosed() { return closed && localClosed; }
  /**
   * Synchronized with setLocalClosed so the two flags are seen together and the response is sent
   * at most once when both close.
   */
  public synchronized void setClosed(boolean flag) 
  { 
    closed = flag; 
    //Now send a response back if no more remotes outstanding
    if (isClosed())
      sendRemoteResponse();
  }

  public synchronized void setLocalClosed(boolean flag) 
  { 
    localClosed = flag; 
    //Now send a response back if no more remotes outstanding
    if (isClosed())
      sendRemoteResponse();
  }
}//end SearchRequest
