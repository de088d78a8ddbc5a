/*
 * Binds one GetUserNamesResponse to the DATA element of a packet. parse fills the response's user
 * list from the element through ElementUtils.readUsers, write emits that list through
 * ElementUtils.writeUsers, and getModel hands back the same instance.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.GetUserNamesResponse;

final class GetUserNamesResponseXml implements ConfigHandler {
   private final GetUserNamesResponse response;

   public GetUserNamesResponseXml() {
      this(new GetUserNamesResponse());
   }

   public GetUserNamesResponseXml(final GetUserNamesResponse response) {
      this.response = response;
   }

   @Override
   public void parse(final Element element) throws XmlReadException {
      response.setUsers(ElementUtils.readUsers(element));
   }

   @Override
   public void write(final Element element) throws XmlWriteException {
      ElementUtils.writeUsers(element, response.getUsers());
   }

   @Override
   public Response getModel() {
      return response;
   }
}
