package qnext.external.services.gtc.client.users;

import org.w3c.dom.Element;

import qnext.external.services.gtc.common.protocol.Packet;
import qnext.external.services.gtc.common.protocol.ValidatedPacket;
import qnext.external.services.lib.xml.XmlUtil;

/** A packet that carries the user id */
public class UserIdPacket extends Packet
{
   /** The user id */
   private final long userId;
   /** User id constant */
   private static final String userIdAttribute = "usid";
   /** Access */
   public long getUserId()
   {
      return userId;
   }

   /** Create a user id packet */
   UserIdPacket(long uid, long m, int from, long userId, ValidatedPacket data)
   {
      super(uid, m, from, data);
      this.userId = userId;
   }

   public UserIdPacket(Element el)
   {
      super(el);
      // A packet whose element has no usid attribute reads back as -1, the same value a client
      // sends before it has been given an id.
      this.userId = XmlUtil.readLong(el.getAttributes(), userIdAttribute, -1L);
   }

   /** Overriden to add the user id */
   @Override
   public void writeXml(Element el)
   {
      super.writeXml(el);
      // The base attributes are written first, and usid is then added to the same element, so the
      // reading constructor can restore both.
      el.setAttribute(userIdAttribute, String.valueOf(userId));
   }
}
