package qnext.client.search;

import java.io.Serializable;
import java.util.StringTokenizer;

public class SearchResponse implements Serializable
{
  //Fields
  protected int ownerUID = 0;
  protected int searchID = 0;
  protected int[] pathUID = null;
  protected int peersSearched = 0;
  protected int zonesSearched = 0;
  protected int servicesSearched = 0;
  protected String zoneList = null;//used for displaying search statistics
  protected boolean closed = false;


  //Constructor
  //---------------------------------------------------------------------------
  public SearchResponse(SearchRequest search, boolean closed)
  {
    //Copy information
    ownerUID = search.getOwnerUID();
    searchID = search.getSearchID();
    // The path array is shared with the request, not copied.
    pathUID = search.getSearchPath();
    this.closed = closed;//means the remote has performed all the searches it needs to search
  }

  //Public methods
  //---------------------------------------------------------------------------
  public int getOwnerUID() { return ownerUID; }
  public int getSearchID() { return searchID; }
  public int[] getSearchPath() { return pathUID; }
  public boolean isClosed() { return closed; }

  public String getZoneList() { return zoneList; }
  public void setZoneList(String value) 
  { 
    //Somewhat of a hack, but ensure upon sending this zone list out, if the zone list is too long,
    //truncate it so not too much memory is taken up with search statistics.
    StringTokenizer tokens = new StringTokenizer(value, "\n");
    // Lists of 30 lines or fewer are kept as they are; longer ones keep only the first 30, each
    // ending in a newline. A null value throws NullPointerException.
    if (tokens.countTokens() <= 30)
      //Just set it
      zoneList = value; 
    else
    {
      //Add in the first 30
      zoneList = "";
      for (int i=0; i<30; i++)
      {
	//Get token
	String token = tokens.nextToken();
	//Add token
	zoneList += token + "\n";
      }
    }
  }

  //Increments the search statistics.  This is done here to keep the protected nature of the 
  //statistics values.
  public void incrementPeer() { peersSearched++; }
  public void incrementZone() { zonesSearched++; }
  public void incrementService() { servicesSearched++; }
}//end SearchResponse
