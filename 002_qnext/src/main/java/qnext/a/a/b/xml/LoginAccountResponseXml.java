/*
 * Maps a LoginAccountResponse to and from the DATA element of a packet. Session id and private id
 * travel as integer attributes, user values go through ElementUtils, and the uid list is a nested
 * integer collection named by UID_LIST and UID. parse and write touch the same four parts in the
 * same order, so a change on one side must be mirrored on the other or written packets stop
 * reading back.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.message.Response;
import qnext.message.response.LoginAccountResponse;

final class LoginAccountResponseXml implements ConfigHandler {
   private static final String SESSION_ID_ATTR = "SESSION_ID";
   private static final String PRIVATE_ID_ATTR = "PRIVATE_ID";
   private static final String UID_LIST_ATTR = "UID_LIST";
   private static final String UID_ATTR = "UID";

   /**
    * Model that parse fills and write reads. The no-argument constructor, used when decoding,
    * starts it as a freshly constructed LoginAccountResponse.
    */
   private final LoginAccountResponse response;

   public LoginAccountResponseXml() {
      this(new LoginAccountResponse());
   }

   public LoginAccountResponseXml(final LoginAccountResponse response) {
      this.response = response;
   }

   @Override
   public void parse(final Element element) throws XmlReadException {
      // Both integer attributes are looked up in this one attribute map, so they must sit directly
      // on the DATA element and not on a child.
      final NamedNodeMap attributes = element.getAttributes();

      response.setSessionId(XmlUtils.getIntegerAttribute(attributes, SESSION_ID_ATTR));
      response.setPrivateId(XmlUtils.getIntegerAttribute(attributes, PRIVATE_ID_ATTR));
      response.setUserValues(ElementUtils.readUserValues(element));
      // UID_LIST names the container and UID each item, so a list of 3 and 7 becomes one container
      // holding two UID entries.
      response.setUidList(XmlUtils.getIntegerCollection(element, UID_LIST_ATTR, UID_ATTR));
   }

   @Override
   public void write(final Element element) throws XmlWriteException {
      XmlUtils.setIntegerAttribute(element, SESSION_ID_ATTR, response.getSessionId());
      XmlUtils.setIntegerAttribute(element, PRIVATE_ID_ATTR, response.getPrivateId());
      ElementUtils.writeUserValues(element, response.getUserValues());
      XmlUtils.setIntegerCollection(element, UID_LIST_ATTR, UID_ATTR, response.getUidList());
   }

   @Override
   public Response getModel() {
      return response;
   }
}
