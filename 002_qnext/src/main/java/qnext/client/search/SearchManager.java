/*
 * Tracks incoming search requests keyed by owner and search ID. Each request gets a local zone
 * search, and a request flagged to propagate may also have a copy forwarded to online anonymous
 * peers. submit is the entry point: it refuses duplicates and overload by sending a response over
 * the request's pipe; otherwise it stores the request and starts a LocalSearchThread and possibly
 * a PropagateThread. A CleanupThread started by the constructor runs sweep every three minutes to
 * force-close stale requests and drop ones closed long enough. submit and sweep are synchronized
 * on the manager, guarding the requests table and propagateCount they share.
 */
package qnext.client.search;

import com.zalrelix.sax.Utility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import qnext.client.server.PeerThread;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.Zone;
import qnext.services.proxy.PeerServiceCalls;

public class SearchManager {
  private static final int CLEANUP_INTERVAL_MS = 3 * 60 * 1000; //3 minutes
  /**
   * Largest search path length a received request may have and still be forwarded; a path of five
   * or more entries stops here.
   */
  private static final int MAX_PROPAGATE_HOPS = 4;
  
  //Dynamic searching
  
  private Hashtable requests = new Hashtable();
  private SearchWindow window = null;
  /**
   * Number of stored requests with the propagate flag: raised in submit, lowered in sweep when
   * such a request is purged, and checked against MAX_PROPOGATE.
   */
  private int propagateCount = 0;
  
  /**
   * Constructor
   * @param window the search window
   */
  public SearchManager(SearchWindow window) {
	  
	  this.window = window;
	  CleanupThread thread = new CleanupThread();
	  thread.start();
  } 

  /**
   * Find a particular request
   * @param response the response to match 
   */
  public SearchRequest findRequest(SearchResponse response){
	// Returns null when no request with the response's owner and search ID is stored, including
	// after sweep has purged it.
	return (SearchRequest)requests.get(keyFor(response));  
  }
	
  public static Long keyFor(SearchResponse response) {
	// Packs the owner UID into the high 32 bits and adds the search ID, so owner 5 with search 7
	// gives 5 * 2^32 + 7 = 21474836487. The request overload builds the same key, which lets a
	// response find its request.
	return new Long((((long)response.getOwnerUID()) << 32)+response.getSearchID());
  }

  public static Long keyFor(SearchRequest request) {
		return new Long((((long)request.getOwnerUID()) << 32)+request.getSearchID());
  }
	
  private class CleanupThread extends Thread {
	  
	public CleanupThread() {
		// Runs in the client's utility thread group under a fixed name.
		super (window.getClient().utilityThreads, "Search Array Cleanup");
	}
	
	/**
	 * Main Loop
	 */
	public synchronized void run() {
		// Waits on this thread's own monitor as a timed three-minute sleep; an interrupt only ends
		// that wait early, and the loop never exits.
		for(;;) {
			try {wait(CLEANUP_INTERVAL_MS); }catch(InterruptedException ie) {}
			sweep();
		}
	}
}
 
  /**
   * Twelve minutes (4 * 3 * 60 * 1000 = 720000 ms), measured from eventStart: an open request
   * older than this is forced closed by sweep.
   */
  private static final int SWEEP_TIMEOUT_MS = 4 * 3 * 60 * 1000;
  
  /**
   * Manages the removal of requests that are old
   */
  private synchronized void sweep() {

	//scan for closed records
	
	  for(Enumeration requestsE = requests.elements(); requestsE.hasMoreElements(); ) {
		SearchRequest request = (SearchRequest)requestsE.nextElement();	
		
		// A closed request is marked purgeable once three minutes have passed since eventEnd. An
		// open one past SWEEP_TIMEOUT_MS is closed both overall and locally, but is not marked
		// purgeable in this pass.
		if(request.isClosed()){
			
			if(System.currentTimeMillis() - request.eventEnd >= CLEANUP_INTERVAL_MS) //3 Minutes			
				request.purgeable = true;
			
		} else if(System.currentTimeMillis() - request.eventStart >= SWEEP_TIMEOUT_MS){
			//forcibly close	
			if(window.getClient().isDebugEnabled("search")) System.out.println("Sweep forced close on search: " + request.getSearchID());
			request.setClosed(true);
			request.setLocalClosed(true);
		}
	}
  
    //Check if any are purgeable
	ArrayList trashList = new ArrayList();
	
	// Keys and elements are walked side by side, relying on a Hashtable's two enumerations
	// visiting entries in the same order while the table is unchanged. Removals are collected in
	// trashList and done afterwards so the table is not altered mid-enumeration.
	Enumeration keys = requests.keys();
	Enumeration elements = requests.elements();
	
	while(elements.hasMoreElements()) {
	
		Object key = keys.nextElement();
		SearchRequest nextRequest = (SearchRequest)elements.nextElement();
	
		if(nextRequest.purgeable){
			
			trashList.add(key);
			
			// Keeps propagateCount in step with the propagating requests still stored, freeing
			// room under MAX_PROPOGATE.
			if(nextRequest.getPropogate()) propagateCount--;
			
			if(window.getClient().isDebugEnabled("search")) System.out.println("Sweep removed search: " + nextRequest.getSearchID());
		}
	}
	
    for(int i=0; i<trashList.size(); i++) 
		requests.remove(trashList.get(i));
  }

	/**
	 * Caps checked by submit: a propagating request is refused once 75 are counted, and any
	 * request is refused once more than 225 are stored, so the table can reach 226.
	 */
	private static final int MAX_PROPOGATE = 75;
	private static final int MAX_LOCAL_SEARCHS = 225;
	
	
  /**
   * Submit a search request
   * @param request The request received
   */
  public synchronized void submit(SearchRequest request) {
	  
	//Check for duplicates  
	Long key = keyFor(request);
	// A request already stored under the same owner and search ID is a duplicate and is refused.
	SearchRequest requestTest = (SearchRequest)requests.get(key);
	boolean failTest = (requestTest != null);
	
	//Check propogate threshold
	if(propagateCount >= MAX_PROPOGATE && request.getPropogate())
		failTest = true;
	
	//Check search threshold
	if(requests.size() > MAX_LOCAL_SEARCHS)
		failTest = true;
	
	//Refuse service
	if(failTest){
		// A refusal is answered over the request's own pipe and stores nothing, so the table and
		// propagateCount are unchanged.
		SearchResponse response = new SearchResponse(request, true);
		request.getPipe().sendObject(response);
		return;
	}
	
   requests.put(key, request);

   if(request.getPropogate())
		propagateCount++;
  
   //Propogate
   boolean propagateFlag = false;
   
	   if(request.getPropogate()){
  
		// A request owned by this session is not forwarded again. A received one is forwarded only
		// while its search path has at most MAX_PROPAGATE_HOPS entries. The copy carries this
		// session's UID and goes out in mode 2 (the anonymous node) with path checking; the
		// original is passed as parent so the propagation can close it if no peer accepts.
		int ownUid = window.getClient().getUserAccounts().getCurrentSessionId();
		
		//Propogate - not already sent!
		if(request.getOwnerUID() != ownUid){
  
		   if(request.getSearchPath().length <= MAX_PROPAGATE_HOPS){
			SearchRequest newReq = new SearchRequest(request, ownUid);
			startPropagate(2, newReq, request, true);
			propagateFlag = true;
		   }
		}
	  }
	
	  // Without forwarding, the request is closed at once and only its local search remains; the
	  // local search starts in every accepted case.
	  if(propagateFlag == false)
  			request.setClosed(true);
	
	  //Local Search
	  startLocalSearch(request);
  }

  /**
   * Start a local search
   */
  private void startLocalSearch(SearchRequest request) {
	  
	new LocalSearchThread(request).start();
	
  }
	
	
  /**
   * Builds newline-separated search text: the zone name (unless omitted) followed, for content
   * zones only, by one line per service's content search data. A service whose lookup throws any
   * Exception or Error is logged and skipped, so one bad service does not stop the rest.
   */
  public String buildZoneText(Zone tile, boolean omitTileName) {
     StringBuffer buffer = new StringBuffer(8192);
     String tileName = omitTileName ? "" : tile.getName()+"\n";

     buffer.append(tileName);
  
     if(tile.getAdvertisement().isContent()){
	  
	   Object[] services = tile.getServices();
  
     for(int i=0; i<services.length; i++) {
   	  PeerServiceSession peerService = (PeerServiceSession)services[i];
  	  String searchData = null;
  
  	  try {
   		searchData = PeerServiceCalls.getServiceContentSearchData(peerService.getService());
   	  } catch(Exception e) {
   		e.printStackTrace();
   	  } catch(Error e) {
   		e.printStackTrace();
      } if(searchData != null) buffer.append(searchData+"\n");
     }
   }
   return buffer.toString();
  }

  private class LocalSearchThread extends Thread{

	SearchRequest request = null; 	
	  
	public LocalSearchThread(SearchRequest request){
		super();
		this.setName("Local search worker thread");		
		this.request = request;
	}

	/**
	 * Does a text list contain a particular substring
	 */
	 private boolean containsText(String allText, String substring) {
		
		// Matches case-insensitively against each trimmed line separately, so a term never spans
		// two lines. A blank term matches any line, since indexOf of an empty string is 0.
		substring = substring.trim().toLowerCase();
		StringTokenizer tokenizer = new StringTokenizer(allText, "\n");
		
		while(tokenizer.hasMoreTokens()){
			String nextToken = tokenizer.nextToken().trim().toLowerCase();
			if(nextToken.indexOf(substring) >= 0) return true;
		}
  
		return false;	
	 }

	/**
	 * Run method for worker thread
	 */
	 public void run() {

	   //Initialize
	   int ownUid = window.getClient().getUserAccounts().getCurrentSessionId();
	   String serverAddress = window.getClient().getUserAccounts().getSelectedSession().getName();
	   // Counts this peer as searched before the scan, even if the scan then fails.
	   request.peersSearched++;
	   
	   try {
		
		// Only zones collected for the request's owner UID are scanned; inactive zones are skipped
		// and not counted in the service or zone totals.
		ArrayList tiles = window.getClient().getUserAccounts().getSelectedSession().collectZones(request.getOwnerUID());
						
		for(int i=0; i<tiles.size(); i++){
			Zone nextTile = (Zone)tiles.get(i);			
			
			//Tile is not searchable
			if(!nextTile.getAdvertisement().isActive()) continue;
			
			//Build the tile search data
			String tileSearchText = buildZoneText(nextTile, false);
			request.servicesSearched += nextTile.getServices().length;
			request.zonesSearched++; 
			
			if(containsText(tileSearchText, request.getSearchSpecification())){
				String zoneName = nextTile.getAdvertisement().getDescription();
				// A hit is recorded as server/uid/zoneName/encoded description, e.g.
				// srv/12/music/Songs. An empty description becomes a single space so the last
				// segment is never empty.
				if(zoneName.length() == 0) zoneName = " ";
				request.addLocalZone(serverAddress+"/"+ownUid+"/"+nextTile.getName()+"/"+Utility.xmlEncode(zoneName));										
			}
		}
	  } catch(Exception e) {
		e.printStackTrace();
	  }
  
	  // Reached after the scan or any caught Exception, so the local half of the request is marked
	  // finished in both cases.
	  request.setLocalClosed(true);
	 } 	
   }

/**
 * Start propagating a search to other nodes
 * @param request
 */
public synchronized void startPropagate(int mode, SearchRequest request, SearchRequest parentRequest, boolean checkPath){
	new PropagateThread(mode, request, parentRequest, checkPath).start();
}

/**
 * Worker thread that passes a search request on to other online nodes
 *
 */
private class PropagateThread extends Thread{

	int mode = 0;
	SearchRequest request = null;
	SearchRequest parentRequest = null;
	boolean checkPath = false;
	
	public PropagateThread(int mode, SearchRequest request, SearchRequest parentRequest, boolean checkPath) {
		this.setName("Search propogate worker thread");
		this.mode = mode;
		this.request = request;
		this.parentRequest = parentRequest;
		this.checkPath = checkPath; 
	}
	

	/**
	 * Recursively walks the peer tree from node. A null node or the model's online node ends that
	 * branch, children included. Each online client node not already in the request's path (when
	 * checkPath is set) is offered the request through an idle peer thread. An accepted offer
	 * raises the propagate count of the request and of its parent. Children are visited whether or
	 * not the node itself was sent to.
	 */
	private void propagateTo(ClientTreeNode node ){

		NetworkTreeModel netModel = window.getClient().getUserAccounts().getSelectedSession().getPeers();
		
		if(node == null || node == netModel.getOnlineNode()) return;
		  
		if(node.isClientNode() && node.isOnline()){
	
			boolean okToSend = true;
			
			if(checkPath)
				okToSend = (request.pathContains(node.getNodeId())==false);
		
			if(okToSend){
				PeerThread peerThread = node.presence.getIdleThread();
					
				if(peerThread != null){
	
					if(peerThread.addSearch(request)){
						if(window.getClient().isDebugEnabled("search")) System.out.println("Node:"+node.getNodeId()+" ID: "+request.getSearchID()+" has been sent a request");
																			
						request.setPropogateCount(request.getPropogateCount() + 1);
						
						if(parentRequest != null)
							parentRequest.setPropogateCount(parentRequest.getPropogateCount() + 1);
					}
				}
			}
		  }
			
			Object[] children = node.getChildren();
			
			for(int i=0; i<children.length; i++)
				propagateTo ((ClientTreeNode)children[i]);
	}
		  
	
	 public void run(){
		 
		
		  NetworkTreeModel netModel = window.getClient().getUserAccounts().getSelectedSession().getPeers();
		
          // mode 0 goes to the friends node, any other mode to the anonymous node
          if(mode == 0)
				propagateTo(netModel.getFriendsNode());
          else
				propagateTo(netModel.getAnonymousNode());
          
          // If no peer accepted, closes the parent when there is one, otherwise the request
          // itself, so a search with nowhere to go does not wait for the sweep timeout. With a
          // parent, the parent's count is checked, since propagateTo raised it on each accepted
          // send.
          if(parentRequest != null){
          		if(!parentRequest.isClosed() && parentRequest.getPropogateCount() == 0)
          			parentRequest.setClosed(true);
          }
          else {
            if(!request.isClosed() && request.getPropogateCount() == 0)
          		request.setClosed(true);
          }
	   }
	}
 }
