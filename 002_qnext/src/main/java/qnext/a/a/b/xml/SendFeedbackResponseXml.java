/*
 * Handler for SendFeedbackResponse whose parse and write do nothing. The packet therefore carries
 * an empty DATA element, and decoding yields a fresh model that parsing never touches.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.SendFeedbackResponse;

final class SendFeedbackResponseXml implements ConfigHandler {
   private final SendFeedbackResponse response;

   public SendFeedbackResponseXml() {
      this(new SendFeedbackResponse());
   }

   public SendFeedbackResponseXml(final SendFeedbackResponse response) {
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
