/*
 * Declares the client's low-level server command set. Most commands take user and session IDs plus
 * the client port and return a ServerResponse, which carries an error code, an error string and an
 * untyped payload. The interface also holds shared field-size and field-code constants, pulse flag
 * values, and small public-field data holders for login, pulse, peer, proxy and zone results. It
 * defines callback types for streaming downloads and for pushing advertisement URLs back to the
 * client UI.
 */
package qnext.client.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import qnext.protocol.SearchCriteria;

/**
 * Low level server commands.
 */
public interface QNextServerLayer
{

	/**
	 * Fixed sizes per profile field: user name and password 50, email and address 255, code 32,
	 * the rest 64.
	 */
	static public final int LENGTH_USERNAME       = 50;
	static public final int LENGTH_PASSWORD       = 50;
	static public final int LENGTH_FIRSTNAME      = 64;
	static public final int LENGTH_LASTNAME       = 64;
	static public final int LENGTH_MIDDLENAME     = 64;
	static public final int LENGTH_EMAIL          = 255;
	static public final int LENGTH_COUNTRY        = 64;
	static public final int LENGTH_CITY           = 64;
	static public final int LENGTH_STATE          = 64;
	static public final int LENGTH_ADDRESS        = 255;
	static public final int LENGTH_CODE           = 32;
	static public final int LENGTH_HOME           = 64;
	static public final int LENGTH_BUSINESS       = 64;
	static public final int LENGTH_FAX            = 64;
	static public final int LENGTH_CELL           = 64;

	/**
	 * Codes run 0 to 17 with UPDATE_COUNT one past the last, so UPDATE_COUNT can size an array
	 * indexed by these codes.
	 */
	static public final int UPDATE_USERNAME       = 0;
	static public final int UPDATE_PASSWORD       = 1;
	static public final int UPDATE_FIRSTNAME      = 2;
	static public final int UPDATE_LASTNAME       = 3;
	static public final int UPDATE_MIDDLENAME     = 4;
	static public final int UPDATE_EMAIL          = 5;
	static public final int UPDATE_GENDER         = 6;
	static public final int UPDATE_BIRTHDATE      = 7;
	static public final int UPDATE_COUNTRY        = 8;
	static public final int UPDATE_CITY           = 9;
	static public final int UPDATE_STATE          = 10;
	static public final int UPDATE_ADDRESS        = 11;
	static public final int UPDATE_CODE           = 12;
	static public final int UPDATE_HOME           = 13;
	static public final int UPDATE_BUSINESS       = 14;
	static public final int UPDATE_FAX            = 15;
	static public final int UPDATE_CELL           = 16;
	static public final int UPDATE_SHAREEMAIL     = 17;
	static public final int UPDATE_COUNT          = 18;

	/**
	 * Feedback categories start at 1, so 0 matches none of them.
	 */
	static public final int FEEDBACK_BUG          = 1;
	static public final int FEEDBACK_COMMENT      = 2;
	static public final int FEEDBACK_REQUEST      = 3;

	/**
	 * Nonzero values are distinct powers of two (1, 2, 4, 8, 16), so several can share one int and
	 * each can be tested with a bitwise AND; PULSE_NONE has no bits set.
	 */
	static public final int PULSE_NONE            = 0;
	static public final int PULSE_RESTART         = 1;
	static public final int PULSE_EXIT            = 2;
	static public final int PULSE_UPDATE_AVAIL		= 4;
	static public final int PULSE_UPDATE_REQUIRED = 8;
	static public final int PULSE_UPDATE_IP_CHANGED = 16;

	static public final String EMAIL_TRIGGER_CHAT = "CLIENT_EMAIL_CHAT";
	static public final String EMAIL_TRIGGER_INVITE = "CLIENT_EMAIL_INVITE";

  /**
   * AdvertisePane implements this; passing null there makes it fall back to its default URL.
   */
  interface AdvertiseCallback
  {
		abstract void setAdvertisment(String advertisemntURL);
  }

	/**
	 * Download callback: setStatus reports the STATUS_ codes below, bytesIn passes received chunks
	 * along with the expected total size, and getContinue returning false requests an abort.
	 */
	public interface URLByteListener
	{
		public static final int STATUS_CONNECTING = 0;
		public static final int STATUS_COMPLETE   = 1;
		public static final int STATUS_ERROR      = 2;
		public static final int STATUS_ABORT      = 3;

		/**
		 * set the download status
		 *
		 * @param newStatus The new status
		 */
		public void setStatus(int newStatus);

		/**
		 * Send bytes to the bytelistener
		 *
		 * @param ba	the bytes to send
		 * @param expectedSize the expected size of the streqm
		 */
		public void bytesIn(byte[] ba, long expectedSize);

		/**
		 * Check to see if we should continue.  This implementation is to abort downloads.
		 *
		 * @return	true unless you want the download to abort
		 */
		public boolean getContinue();

	}

	public void setServer(String serverName);
	public String getServer();
	public void setOemID(int oemID);
	public int getOemID();
	public void setDebug(boolean b);

	/**
	 * Every command returns a ServerResponse, whose serverData payload type depends on the
	 * command, so callers must cast it accordingly.
	 */
	public ServerResponse getClassCRCBlock(String myCRC, String hostIP);

	public ServerResponse accountLogin(int inviteeID,
																		 String inviteeState,
			                               int remainingInvitees,
			                               ArrayList propertyList,
			                               int clientPort);

	public ServerResponse accountLogout(int userID,
																			int sessionID,
			                                 int clientPort);

	/**
	 * Serializable login result whose fields default to zero, an empty string and a null list
	 * until filled.
	 */
	public static class LoginResponse implements Serializable
	{
		public int sessionID = 0;
		public int privateID = 0;
		public String localUsers = "";
		public ArrayList values = null;

	}


	public ServerResponse accountRegister(String userName,
																				String password);

	public ServerResponse userValidate(int userID,
																		 String code,
			                               int clientPort);


	public ServerResponse userRedirect(ArrayList inviteeList);


  /**
   * Mutable result holder; a new instance has errorCode 0 and null errorString and serverData
   * until the setters fill them.
   */
  static public class ServerResponse
  {
  	private int errorCode;
  	private String errorString;
  	private Object serverData;

  	public ServerResponse()
  	{
	  	errorCode = 0;
	  	errorString = null;
  		serverData = null;
  	}

		public int getErrorCode()
		{
			return errorCode;
		}

		public void setErrorCode(int newCode)
		{
			errorCode = newCode;
		}

		public String getErrorString()
		{
			return errorString;
		}

		public void setErrorString(String newString)
		{
			errorString = newString;
		}

		/**
		 * Typed as Object, so the caller must know which class the issuing command stores here.
		 */
		public Object getServerData()
		{
			return serverData;
		}

		public void setServerData(Object newData)
		{
			serverData = newData;
		}

	}

	public ServerResponse proxySet(int userID,
																 int sesionID,
			                           int clientPort,
			                           List proxyList);

	public ServerResponse userName(int userID);
	public ServerResponse versionList();

  /**
   * Progress and abort control for the download go through the given listener rather than the
   * return value.
   */
  public ServerResponse updateRequest(String archive,
																			URLByteListener listener);

  /**
   * Public-field holder for a pulse reply; peers stays null unless filled.
   */
  public static class PulseResponse
  {
  	public int message = 0;
  	public String params = null;
  	public int nextPulse = 0;
		public PeerResponse[] peers = null;
	}

  /**
   * Describes one peer; ipList is kept as a single String rather than a list.
   */
  public static class PeerResponse
  {
  	public int UID       = 0;
  	public int sessionID = 0;
  	public int attributes = 0;
  	public String ipList = null;
  }

  public ServerResponse userSearch(SearchCriteria[] search);

  /**
   * field selects which profile value to change; the UPDATE_ codes above are the values defined
   * for this.
   */
  public ServerResponse accountUpdate(int field,
																			int UID,
			                                int SID,
			                                String[] propertyList);

  public ServerResponse submitFeedback(int userID,
																			 int sessionID,
			                                 int type,
			                                 String title,
			                                 String description,
			                                 int clientPort);

  public ServerResponse webSessionValidate(String credentialString,
																					 	 int OEM,
			                                 	 int clientPort,
			                                 	 int clientIPs);

  public ServerResponse urlList();

	public ServerResponse proxyRequired(int inUID,
																			String inIP);

	public ServerResponse setUserValues(int userID,
																			int sessionID,
		                                      int clientPort,
		                                      ArrayList keyList,
		                                      ArrayList valueList);

	public ServerResponse tellFriend(int userID,
																	 int sessionID,
		                             int clientPort,
		                             String senderName,
		                             String senderEmail,
		                             String recepientName,
		                             String recepientEmail,
		                             String senderMessage);

	public ServerResponse sendEmail(int userID,
																	int sesionID,
		                              int clientPort,
		                              String from,
		                              String to,
		                              String subject,
		                              String message,
		                              HashMap parameters);

	public ServerResponse retrieveEmailContacts(int userID,
																							int sessionID,
			                                          int clientPort,
			                                          String userName,
			                                          String password,
			                                          String mailServer);

	/**
	 * Plain public-field record for one proxy entry.
	 */
	static public class ProxyDescription
	{
		public String name;
		public String ip;
		public int attributes;
		public int UID;
	}

  public ServerResponse getProxies(int userID,
																	 int sessionID,
			                             int clientPort,
			                             int count);

	/**
	 * Registers the receiver of advertisement URLs pushed from the server layer.
	 */
	public void setAdvertisementCallback(AdvertiseCallback cb);

	/**
	 * Pairs a zone ID with its population count.
	 */
	static public class PublicZonePopulation
	{
		public int zoneID;
		public int population;
	}

	/**
	 * Describes one public zone: its ID, jar name, display name and description.
	 */
	static public class PublicZoneItem
	{
		public int zoneID;
		public String jarName;
		public String zoneName;
		public String zoneDesc;
	}

}
