/*
 * Serves a browser chat client over HTTP. Each page load registers a new web user, creating a
 * session in the SessionRegistry and adding a user to the chat room, then fills the page template
 * with that user's ids and localized texts. Requests of type 100 carry packets in XML. Poll
 * packets drain the user's queued packets from the registry, and all other client packets go to
 * the chat room. Packets the chat room sends through sendPackets are queued in the registry until
 * the next poll. A Timer periodically removes sessions that have expired, along with their chat
 * room users.
 */
package qnext.external.services.gtc;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import qnext.client.http.HTTPConnect;
import qnext.external.services.gtc.chat.ChatHistory;
import qnext.external.services.gtc.chat.ServerChatResources;
import qnext.external.services.gtc.chat.ChatRoom;
import qnext.external.services.gtc.client.users.UserIdPacket;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.protocol.GetNextPacket;
import qnext.external.services.gtc.common.protocol.KGTCSerializable;
import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.PacketList;
import qnext.external.services.gtc.common.protocol.PacketSender;
import qnext.external.services.gtc.common.protocol.PacketSerializer;
import qnext.external.services.gtc.common.protocol.ValidatedPacket;
import qnext.external.services.gtc.session.GtcRequest;
import qnext.external.services.gtc.session.GtcResponse;
import qnext.external.services.gtc.session.SessionRegistry;
import qnext.external.services.util.MathUtil;
import qnext.external.services.text.util.StringUtils;
import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.http.AbstractRequestHandler;
import qnext.external.services.http.HttpResponse;
import qnext.external.services.http.RequestContext;

final class WebGtcHandler extends AbstractRequestHandler implements PacketSender {
   
   private static final boolean DEBUG_MODE = false;

   /**
    * Each key is replaced by the value at the same index of the array built in getIndexHtml, so
    * both lists must keep the same order and length; the first two keys match whole script
    * statements rather than %-delimited markers.
    */
   private static final String[] TEMPLATE_KEYS = {
         "isDEBUG = false;",
         "TRACE_MODE = 'none';",
         "%UID%", 
         "%SID%", 
         "%REQUEST_TIMEOUT%",
         "%TITLE_SERVICE%",
         "%IDS_GTC_WEB_TOOLTIP%",
         "%IDS_GTC_WEB_TOTAL_USERS%",
         "%IDS_GTC_WEB_BTN_TIPS%",
         "%IDS_GTC_WEB_ENABLE_TIMESTAMP%",
   };
   
   /**
    * Bounds for the client poll interval read from the WebTimeRequestMS setting; without a
    * setting, 5000 ms is used.
    */
   private static final long MIN_REQUEST_MS = 2000;
   private static final long DEFAULT_REQUEST_MS = 5000;
   private static final long MAX_REQUEST_MS = 600000; //upper limit 10 minutes
   
   /**
    * With the default 5000 ms poll interval, the expiry default is 18 × 5000 = 90000 ms, which
    * already lies between the 36000 and 10800000 ms bounds below.
    */
   private static final long EXPIRE_FACTOR = 18; //default expiry is EXPIRE_FACTOR request periods
   
   private static final long MIN_EXPIRE_MS = 36000; // 36 seconds min 
   private static final long MAX_EXPIRE_MS = 10800000; // 3 hours max

   
   private final ChatHistory chatRoom;
   private final SessionRegistry sessions;
   private final ServerChatResources textResolver;
   
   /**
    * Not final, because dispose sets it to null and getIndexHtml starts a new one, so a disposed
    * handler resumes expiring sessions when the page is next served.
    */
   private ExpiryTimer expiryTimer;
   private final long requestTimeoutMs;
   private final long expireMs;
   
   
   WebGtcHandler(ChatRoom chatRoom, ServerChatResources textResolver) {
      this.chatRoom = chatRoom;
      this.textResolver = textResolver;
      
      requestTimeoutMs = MathUtil.clamp(MIN_REQUEST_MS, MAX_REQUEST_MS, GtcLog.getLongSetting("WebTimeRequestMS", DEFAULT_REQUEST_MS));
      // The expiry default is derived from the already bounded requestTimeoutMs, so that field
      // must be assigned first.
      expireMs = MathUtil.clamp(MIN_EXPIRE_MS, MAX_EXPIRE_MS, GtcLog.getLongSetting("WebTimeExpireMS", EXPIRE_FACTOR*requestTimeoutMs));
      
      // Registry and timer use the same period, so expiry is checked once per expiry period, the
      // first check one period after construction.
      sessions = new SessionRegistry(expireMs);   
      expiryTimer = new ExpiryTimer(expireMs);
   }

   
    /**
     * Cancels the periodic expiry and empties the registry; users already added to the chat room
     * are not removed here.
     */
    void dispose() {
       expiryTimer.stop();
       sessions.clear();
       expiryTimer = null;
   } 
    
    @Override
    public RequestContext createRequest(HTTPConnect connect, int reqtype) {
       return new GtcRequest(connect);
    }
   
    
    @Override
    protected HttpResponse buildResponse(int code, Object data) {
       return new GtcResponse(code, data);
    }
   
   
    private String translateKey(String key) {
      // Looks up a localized string with a null default and escapes it before it is inserted into
      // the page.
      return StringUtils.escape(textResolver.getString(key, null));
   }
    
   @Override
   protected String getIndexHtml() {
      final String buf = super.getIndexHtml();
      if(null == expiryTimer) {
         expiryTimer = new ExpiryTimer(expireMs);
      }
      String result;
      try {
         // A random negative id from the registry becomes the chat user's uid; the name comes from
         // the chat room, and the id returned by addUser, not the name, fills the %SID%
         // placeholder.
         int uid = sessions.createSession();
         String sid = chatRoom.getName(uid);
         
         ChatUser user = new ChatUser(uid, sid, false);
         //we have now uid and sid for client 
         
         long lid = chatRoom.addUser(user);
         chatRoom.announceUser(user,Long.valueOf(lid));
         
         String logLevel = "none";
         
         String service = StringUtils.escape(GtcModule.getInstance().getLocationName(6));
         String tooltip_gtc=translateKey("IDS_GTC_WEB_TOOLTIP");
         String display_user_total = translateKey("IDS_GTC_WEB_TOTAL_USERS");
         String buttons_tips = translateKey("IDS_GTC_WEB_BTN_TIPS");
         String chat_enable_timestamp = translateKey("IDS_GTC_WEB_ENABLE_TIMESTAMP");
         result = StringUtils.replaceAll(buf,TEMPLATE_KEYS,
               new String[] {
                  ((DEBUG_MODE)? "isDEBUG = true;":"isDEBUG = false;"),
                  "TRACE_MODE = '" + logLevel + "';",
                  String.valueOf(uid), 
                  String.valueOf(lid), 
                  String.valueOf(requestTimeoutMs),
                  service,
                  tooltip_gtc,
                  display_user_total,
                  buttons_tips,
                  chat_enable_timestamp
                  }
         );
      }
      catch (GtcException gtce) {
         GtcLog.logThrowable(GtcLog.CATEGORY_HTTP_SERVER, gtce);
         // On a GtcException the raw template is returned with its placeholders unfilled, while a
         // session created before the failure stays registered until it expires.
         result = buf;
      }
      return result;
   }
   
   /**
    * Processes packets in their XML order; only GetNextPacket polls set the result, so with
    * several polls the last one's list is returned, and with none (or unparsable input) the result
    * is null.
    */
   private PacketList parsePackets(String xml) {
      qnext.external.services.gtc.common.protocol.KGTCSerializable data = new qnext.external.services.gtc.common.protocol.KGTCSerializable(xml);
      PacketList result = null;
      PacketList psa = PacketSerializer.deserialize(data);
      if (null != psa) {
         for (Enumeration e = psa.elements(); e.hasMoreElements();) {
            Packet p = (Packet)e.nextElement();
            if (p instanceof UserIdPacket) {
               ValidatedPacket pkt = p.getContent();
               if (pkt instanceof GetNextPacket) {
                  int uid = p.getUidFrom();
                  try {
                     // a web user is known by its user id together with the session id its page was given
                     if (!chatRoom.hasSession(uid, ((UserIdPacket)p).getUserId())) {
                        // Raised here so that an unknown id/session pair takes the same path as a
                        // session missing from the registry.
                        throw new GtcException(GtcException.ERROR_NOT_FOUND);
                     }
                     // Takes at most getMax() queued packets for this user.
                     result = sessions.takePackets(uid, ((GetNextPacket)pkt).getMax());
                  } catch (GtcException ve) {
                     if (GtcException.ERROR_NOT_FOUND == ve.getErrorCode()) {
                        // For an unknown or expired session the reply is a single message from the
                        // chat room instead of queued packets.
                        result = new PacketList(new Packet[]{chatRoom.getMessage(uid)}, 0);
                     } else {
                        // Other errors are only logged; result keeps whatever an earlier packet
                        // set.
                        GtcLog.logThrowable(GtcLog.CATEGORY_HTTP_SERVER, ve);
                     }
                  }
               } else { //other than GetNextPacket
                  // Every non-poll client packet is handed to the chat room under the sender id it
                  // carries.
                  chatRoom.receivePacket(p.getUidFrom(), (UserIdPacket)p);
               }
            } else { //other than UserIdPacket
               GtcLog.logWithFlag(GtcLog.CATEGORY_HTTP_SERVER, "packet is not send from client :" + p, true);
            }
         }
      } else {
         GtcLog.logWarning(GtcLog.CATEGORY_HTTP_SERVER, "Can not parse incomming data: " + xml, true);
      }
      
      
      return result;
   }


   // drops sessions that have not polled within the expiry period
   private void expireSessions () {
      // Runs on the Timer thread; expired ids are collected under the registry lock first, then
      // removed one at a time.
      Integer[] ids = sessions.getExpiredIds();
      for (int i = 0; i < ids.length; i++) {
         Integer sid = ids[i];
         sessions.removeSession(sid.intValue());
         // The same id is removed from the chat room because getIndexHtml used the session id as
         // the user's uid.
         chatRoom.removeUser(sid);
         GtcLog.log(GtcLog.CATEGORY_HTTP_SERVER, "web user is dicoonected due the time out user id "+ sid);
      }
   }
   
   
   @Override
   public HttpResponse createResponse(RequestContext request) {
      HttpResponse result = null;
      int rt = classifyRequest(request);
      switch (rt) {
      case 100:
         PacketList packetList = parsePackets(((GtcRequest)request).getXmlRequest());
         KGTCSerializable res = PacketSerializer.serialize(packetList);
         // A null serialization, for example when parsePackets found no poll, gives code 12 with
         // an empty body; otherwise code 3 with the serialized packets.
         result = buildResponse((null != res)?3:12, 
               (null != res)?res.getString(): ""
               );
         break;
      case 101:
         String emoticonid = request.getParam("emoticonid");
         // The emoticonid parameter is passed unchecked to the resolver, and the returned bytes
         // are sent with code 8.
         byte[] emoticonFilename = textResolver.getEmoticonData(emoticonid);
         result = buildResponse(8,emoticonFilename);
         break;
      default:
         result = super.createResponse(request);  
      }
      return result;
   }
   
   
   @Override
   public int classifyRequest(RequestContext ctx) {
      int type = ((GtcRequest)ctx).getRequestType();
      // -1 means GtcRequest did not recognise the request, so the base class classifies it.
      return (-1 != type) ? type : super.classifyRequest(ctx);
   }

 
   @Override
   protected ServiceInfo getService() {
      return GtcModule.getInstance();
   }

   @Override
   protected Class getResourceClass() {
      return WebGtcHandler.class;
   }


  //sender interface
  public void sendPackets(ChatUser to, Packet[] packets) {
     // Packets for a user whose session was already removed are dropped with a warning inside the
     // registry.
     sessions.enqueuePackets(to, packets);
  }

   
  
  /**
   * new Timer() runs its tasks on one background thread that is not a daemon, so stop must be
   * called for that thread to end.
   */
  class ExpiryTimer {      
     private Timer timer;

     ExpiryTimer(long period) {
        timer = new Timer();
        timer.schedule(new ExpiryTask(), period, period);
     }
     
     
     void stop() {
        // Prevents further runs; a run already in progress still completes.
        timer.cancel();
     }
        
     class ExpiryTask extends TimerTask {
        @Override
        public void run() {
           expireSessions();
        }
     }
  }
  
}
