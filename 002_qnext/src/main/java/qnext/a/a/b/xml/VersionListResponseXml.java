/*
 * Binds one VersionListResponse to the DATA element of a packet. parse fills the response's jar
 * list through ElementUtils.readJars, write emits it through ElementUtils.writeJars, and getModel
 * returns that same instance.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.VersionListResponse;

final class VersionListResponseXml implements ConfigHandler {
   private final VersionListResponse response;

   public VersionListResponseXml() {
      this(new VersionListResponse());
   }

   public VersionListResponseXml(final VersionListResponse response) {
      this.response = response;
   }

   @Override
   public void parse(final Element element) throws XmlReadException {
      response.setJars(ElementUtils.readJars(element));
   }

   @Override
   public void write(final Element element) throws XmlWriteException {
      ElementUtils.writeJars(element, response.getJars());
   }

   @Override
   public Response getModel() {
      return response;
   }
}
