package qnext.client.properties;

import com.zalrelix.skin.Skin;
import com.zalrelix.utility.BitStream;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import qnext.client.server.PeerThread;
import qnext.client.user.ClientTreeNode;
import qnext.protocol.UserRecord;

/** Holds the property data shown for one account. */    
public class PropertyData
 {
  private PropertyDialog client;
  protected int    acctUID=0;
  /** MyValues - these are the actual properties */
  protected String username="";
  protected String uid="";
  protected String firstname="";
  protected String middlename="";
  protected String lastname="";
  protected String email="";
  protected String gender="";
  protected String dob="";
  protected String status="";
  protected String address="";
  protected String city="";
  protected String state="";
  protected String country="";
  protected String zip="";
  protected String home="";
  protected String business="";
  protected String cell="";
  protected String fax="";
  protected ArrayList shareFrom=new ArrayList();
  protected ArrayList shareWith=new ArrayList();
  protected Object[] connects=new Object[0];
  /** The list of its proxies, if proxy (can be 0) */
  protected Object[] proxy=new Object[0];


  /** The internal data structure */   
  private UserRecord profile=null;

 protected PropertyData(PropertyDialog p, int s)
  {
   this.client=p;
   acctUID=s; // 0 when empty
  } // end constructor()

 /** The UID of this property data */
 public String toString()
  {
   if (acctUID==0) return "Property Data - Empty";
   return "Property Data UID - "+acctUID;
  }

 /** The actual sequence that loads this object */
 private void loadProfile(UserRecord update)
  {
   Skin skin=client.getContext().skin;
   if(update!=null)
    {
     // load the profile
     profile = update;
     username=update.getUsername();
     uid=""+acctUID;
     firstname=update.getFirstName();
     middlename=update.getMiddleName();
     lastname=update.getLastName();
     email=update.getEmail();
     // Gender code "1" maps to male, "2" to female, anything else to an empty string.
     gender=(update.getGender().equals("1")
                ? skin.findStringTableEntry("node.status.male")
                : (update.getGender().equals("2")
                    ? skin.findStringTableEntry("node.status.female")
                    : ""));
     dob="";
     // Expects a yyyy-MM-dd layout; any field that fails to parse stays 0 and is then clamped to
     // its minimum, for example "abcd" gives year 1900.
     if (update.getBirthdate().length()>0)
      {
       int year=0, month=0, day=0;
       try
        {
         year = Integer.parseInt(update.getBirthdate().substring(0,4));
         month = Integer.parseInt(update.getBirthdate().substring(5,7));
         day = Integer.parseInt(update.getBirthdate().substring(8,10));
        } catch(Exception e) { }
       // cap the year
       year = Math.min(Math.max(1900,year),
                       Calendar.getInstance().get(Calendar.YEAR)+1900);
       month = Math.min(Math.max(1,month), 12);
       // Day 31 in a 30-day month rolls into the next month, because the calendar is lenient.
       day = Math.min(Math.max(1,day), 31);
       // create a calendar obj
       Calendar c=Calendar.getInstance();
       c.setLenient(true);
       c.set(year,month-1,day);
       dob=DateFormat.getDateInstance(DateFormat.LONG).format(c.getTime());
      } // end if
     address=update.getAddress();
     city=update.getCity();
     state=update.getState();
     country=update.getCountry();
     zip=update.getCode();
     home=update.getHomePhone();
     business=update.getBusinessPhone();
     cell=update.getCellPhone();
     fax=update.getFax();
    } // end if
   // status now exists here as well
   status=skin.findStringTableEntry("node.status.none");
   if (client.getContext().getUserAccounts().getSelectedSession().getBanList().findPeerById(acctUID)!=null)
    status=skin.findStringTableEntry("node.status.banned");
   else
    {
     ClientTreeNode n=client.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(acctUID);
     if (n!=null)
      {
       // is it a friend or not ?
       if (n.isKnown())
        status=skin.findStringTableEntry("node.status.friend");
       else
        status=skin.findStringTableEntry("node.status.visitor");
      } // end if
    } // end else

   // present the share from and share with data
   ArrayList temp=client.getContext().getUserAccounts().getSelectedSession().getPeers().getZoneList(acctUID);
   if (temp!=null)
    shareFrom=temp;
   temp=client.getContext().getUserAccounts().getSelectedSession().collectZones(acctUID);
   if (temp!=null)
    shareWith=temp;


   // make sure the arrays are never null
   ClientTreeNode connectedNode=client.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(acctUID);
   connects=(connectedNode==null) ? null : connectedNode.presence.toArray();
   // The arrays are converted in place from PeerThread objects to their names, so afterwards they
   // hold names, not threads.
   if (connects==null) connects=new Object[0];
   for(int loop=0; loop<connects.length; loop++)
    connects[loop]=((PeerThread)connects[loop]).getName();
   proxy=client.getContext().getPeerNodeRegistry().getProxyManager().getProxies(acctUID);
   if (proxy==null) proxy=new Object[0];
   for(int loop=0; loop<proxy.length; loop++)
     proxy[loop]=((PeerThread)proxy[loop]).getName();

  }

 /** Reloads the status, share and connection data. */
 protected void refresh()
  {
   // Passing null keeps the cached profile fields and recomputes only status, shares, connections
   // and proxies.
   loadProfile(null);
  }


 /** 
   * Loads the given user record.
   */ 
 protected void setFoundItem(UserRecord profile)
  {
   loadProfile(profile);
  }

 /** Return the serialized user record */
  protected byte[] getCacheData()
   {
    // Returns null until a profile has been loaded.
    if (profile!=null)
     return BitStream.objectToBytes(profile);
    return null;
   }

 } // end PropertyData
