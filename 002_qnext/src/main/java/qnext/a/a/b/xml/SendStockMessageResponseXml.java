/*
 * Handler for SendStockMessageResponse whose parse and write do nothing. The message therefore
 * travels as an empty DATA element, and decoding returns a freshly built model that parsing leaves
 * untouched.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.SendStockMessageResponse;

final class SendStockMessageResponseXml implements ConfigHandler {
   private final SendStockMessageResponse response;

   public SendStockMessageResponseXml() {
      this(new SendStockMessageResponse());
   }

   public SendStockMessageResponseXml(final SendStockMessageResponse response) {
      this.response = response;
   }

   @Override
   public void parse(final Element element) throws XmlReadException {
   }

   @Override
   public void write(final Element element) throws XmlWriteException {
   }

   @Override
   public Response getModel() {
      return response;
   }
}
