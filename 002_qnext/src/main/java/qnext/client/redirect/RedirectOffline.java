package qnext.client.redirect;

import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import qnext.protocol.ErrorMessages;
import qnext.protocol.SearchCriteria;
import qnext.protocol.UserRecord;
import qnext.client.peer.LocalPeer;
import qnext.client.internal.QNextServerLayer;

/**
* Offline implementation of the server layer that answers requests locally.
*/
public class RedirectOffline implements QNextServerLayer
{

  //Fields
  private String server = "";
  /**
   * Zero means no user is logged in; accountLogin sets it and accountLogout clears it, and
   * userValidate and userRedirect compare against it.
   */
  private int userID = 0;


  //Public methods
  //-------------------------------------------------------------
  //Remember the server name
  public void setServer(String server)
  {
    this.server = server;
  }
  //Prototype method inherited from QNextServerLayer
  public String getServer()
  {
    return server;
  }
  //Do nothing
  public void setDebug(boolean debug)
  {
    //do nothing
  }
  //Indicate there are no advertisements to send
  public void setAdvertisementCallback(AdvertiseCallback callback)
  {
    // A null advertisement is passed at once, so the callback never waits on a server that is not
    // there; a null callback throws NullPointerException.
    callback.setAdvertisment(null);
  }

  /**
  * Get the CRC for a local file instead of from the redirect server.
  */
  public ServerResponse getClassCRCBlock(String path, String recordID)
  {
    //Create return data blocks
    ServerResponse response = new ServerResponse();

    // Any failure while reading or checksumming the file, including a missing path, is reported as
    // error -3001 rather than thrown to the caller.
    try
    {
      //Generate CRC of all file
      String fileData = Toolbox.generateCRCPackage((new File(path)).getAbsolutePath());
      //Send response
      response.setErrorCode(1);
      response.setServerData(fileData);
    }
    catch (Exception e)
    {
      //Would have application error
      response.setErrorCode(-3001);
      response.setErrorString(ErrorMessages.lookupMessage(-3001));
    }

    // On success the code is 1 and the server data holds the CRC package string; on failure there
    // is no server data, only the code and message.
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse accountLogin(int uid, String sessionID, int flags, ArrayList zones, int protocol)
  {
    //Remember the userid we have logged in as
    userID = uid;
    //Create a logged in state, but use generic data so the other functions of this offline mode can work on
    //a per zone basis
    LoginResponse lr = new LoginResponse();
    //Setup the values the zone is expecting
    lr.privateID = 1;
    // Fixed ids of 1 stand in for a server session, so every login in offline mode gets the same
    // private and session ids.
    lr.sessionID = 1;
    lr.values = new ArrayList();
    // One null entry per requested zone keeps the value list the same length as the zone list, so
    // zone code can index by position; three zones give three nulls. A null zone list throws
    // NullPointerException.
    for (int i=0; i<zones.size(); i++)
    {
      //Add a generic value - try to use the default value
      lr.values.add(null);
    }
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(lr);
                    
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse accountLogout(int uid, int key, int protocol)
  {
    //Indicate we have logged out of the account
    userID = 0;
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse accountRegister(String sessionId, String email)
  {
    //Indicate offline, cannot perform this action
    ServerResponse response = new ServerResponse();
    // Every operation that needs the real server returns -1006 with a readable message instead of
    // pretending to succeed.
    response.setErrorCode(-1006);
    response.setErrorString("Unable to create an account while offline");
    return response;	
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse userValidate(int uid, String sessionID, int protocol)
  {
    //Determine if it matches our user
    boolean isValid = uid > 0 && uid == userID && sessionID.equals(LocalPeer.getAddress());
    //Build response
    ServerResponse response = new ServerResponse();
    // The call itself always succeeds with code 1; whether the user is valid is carried in the
    // Boolean data. The uid must be positive, match the logged-in user and pair with the local
    // peer address as session id; a null sessionID throws.
    response.setErrorCode(1);
    response.setServerData(new Boolean(isValid));
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse userRedirect(ArrayList uidList)
  {
    //Create a dummy pulse response
    PulseResponse pr = new PulseResponse();
    pr.message = 0;
    pr.params = null;
    // The next pulse is requested 5400 units later, so the caller is not polling an offline layer
    // often.
    pr.nextPulse = 5400;
    // One peer entry per uid, in the same order; every element must be an Integer or the cast
    // throws ClassCastException.
    pr.peers = new PeerResponse[uidList.size()];
    //Build data based on the uid list
    for (int i=0; i<pr.peers.length; i++)
    {
      //Create a dummy peer response
      PeerResponse peer = new PeerResponse();
      peer.sessionID = 0;//default
      peer.UID = ((Integer)uidList.get(i)).intValue();
      // Peers other than our own user get session id 0 and an all-zero address pair, so no
      // connection can be made to them.
      peer.ipList = "0.0.0.0-0:0.0.0.0-0";
      peer.attributes = 0;
      if (peer.UID == userID)
      {
        //If this is our user then place their local address in this element
        peer.sessionID = 0x01;
        // Our own user is given the local peer address twice, in the same address:address form as
        // the placeholder entry.
        peer.ipList = LocalPeer.getAddress() + ":" + LocalPeer.getAddress();
      }
      //Add it
      pr.peers[i] = peer;
    }

    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(pr);

    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse proxySet(int uid, int key, int protocol, List proxies)
  {
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(new Boolean(true));
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse userName(int uid)
  {
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    // No name lookup is possible offline, so every uid resolves to the same placeholder name.
    response.setServerData("Unknown");
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse versionList()
  {
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(new ArrayList());
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse updateRequest(String file, URLByteListener listener)
  {
    //Indicate offline, cannot perform this action
    ServerResponse response = new ServerResponse();
    response.setErrorCode(-1006);
    response.setErrorString("Unable to update a file version while offline");
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse userSearch(SearchCriteria[] records)
  {
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    // An empty array rather than null, so callers can loop over the results without a null check.
    response.setServerData(new UserRecord[0]);
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse accountUpdate(int uid, int key, int protocol, String[] data)
  {
    //Indicate offline, cannot perform this action
    ServerResponse response = new ServerResponse();
    response.setErrorCode(-1006);
    response.setErrorString("Unable to update an account while offline");
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse submitFeedback(int uid, int key, int protocol, String comments, String comments2, int rating)
  {
    //Indicate offline, cannot perform this action 
    ServerResponse response = new ServerResponse();
    response.setErrorCode(-1006);
    response.setErrorString("Unable to submit feedback while offline");
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse webSessionValidate(String webKey, int uid, int protocol, int type)
  {
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(new Boolean(false));
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse urlList()
  {
    //Dummy values that are inline
    ArrayList urlList = new ArrayList();
    // Each entry is a KEY=url string; the same keys are always given, most pointing to the home
    // page.
    urlList.add("URLSC=http://www.homepage.example");//Just default site
    urlList.add("URLDC=http://www.homepage.example");//Just default site
    urlList.add("URLSU=http://www.homepage.example/update.html");//Just an update html page - some url that may work related to updating
    urlList.add("URLQC=http://www.homepage.example");//Just default site
    urlList.add("URLRM=http://www.homepage.example");//Just default site
    urlList.add("URLQN=http://www.homepage.example");//Just default site
    urlList.add("URLSA=http://www.homepage.example/ad.html");//Just an ad html page - some url that may work related to sending ads
    urlList.add("URLUK=http://www.homepage.example");//Just default site

    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(urlList);
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse queryUserValues(int uid, int key, int protocol, ArrayList values)
  {
    //Indicate offline, cannot perform this action
    ServerResponse response = new ServerResponse();
    response.setErrorCode(-1006);
    response.setErrorString("Unable to query user values while offline");
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse setUserValues(int uid, int key, int protocol, ArrayList values, ArrayList types)
  {
    //Indicate offline, cannot perform this action
    ServerResponse response = new ServerResponse();
    response.setErrorCode(-1006);
    response.setErrorString("Unable to set user values while offline");
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public void setOemID(int id)
  {
    //do nothing
  }
  //Prototype method inherited from QNextServerLayer
  public int getOemID()
  {
    // Always 0, whatever was passed to setOemID.
    return 0;
  }
  //Prototype method inherited from QNextServerLayer
  public void storeBytes(byte[] data, String file)
  {
    //do nothing
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse getProxies(int uid, int key, int protocol, int mode)
  {
    //Indicate offline, cannot perform this action
    ServerResponse response = new ServerResponse();
    response.setErrorCode(-1006);
    response.setErrorString("Unable to acquire proxies while offline");
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse tellFriend(int uid, int sessionID, int protocol, String name, String email, String name2, String email2, String message)
  {
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(new Boolean(true));
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse proxyRequired(int uid, String host)
  {
    //We always need a proxy if offline
    ServerResponse response = new ServerResponse();
    // Always true offline, whatever the host.
    response.setErrorCode(1);
    response.setServerData(new Boolean(true));
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse setPublicZones(int uid, int key, int protocol, PublicZoneItem[] values)
  {
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(new Boolean(true));
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse retrieveEmailContacts(int uid, int key, int protocol, String username, String password, String provider)
  {
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(new UserRecord[0]);
    return response;
  }
  //Prototype method inherited from QNextServerLayer
  public ServerResponse sendEmail(int uid, int key, int protocol, String to, String from, String subject, String body, HashMap attachments)
  {
    //Build response
    ServerResponse response = new ServerResponse();
    response.setErrorCode(1);
    response.setServerData(new Boolean(true));
    return response;
  }
}//end RedirectOffline
