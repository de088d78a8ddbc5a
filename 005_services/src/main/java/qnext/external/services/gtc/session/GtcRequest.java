/*
 * Reads the web chat's request parameters. A message parameter marks a packet request, whose XML
 * comes from that parameter or, when it is empty, from the text query value; an emoticonid
 * parameter marks an emoticon request.
 */
package qnext.external.services.gtc.session;

import qnext.client.http.HTTPConnect;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.http.RequestContext;

public final class GtcRequest extends RequestContext {

   private final static String MESSAGE_KEY = "message";
   private final static String TEXT_KEY = "text";
   private final static String EMOTICON_KEY = "emoticonid";
   
   public GtcRequest(HTTPConnect request) {
      super(request);
   }
   
   //getters 
   private String getOperation() {
      return getParam(MESSAGE_KEY) ;
   }

   public String getXmlRequest() {
      String res = getOperation();
      if (null == res) {
         GtcLog.logWarning(GtcLog.CATEGORY_HTTP_SERVER, "XML request can be get only if operation is 'message'",true);
         return null;
      } else if (res.length() <= 0) {
         Object text = getQueryValue(TEXT_KEY);
         if (null != text) {
            res = (String) text;
         } else {
            GtcLog.logWarning(GtcLog.CATEGORY_HTTP_SERVER, "Cannot get request XML",true);
            return null;
         }
      }
      return res;
   }
   
   
   
   public int getRequestType(){
      // message is checked first, so a request carrying both parameters is a packet request, even
      // when message is empty.
      if (null != getOperation()) {
         return 100;
      } else if (null != getParam(EMOTICON_KEY)) {
         return 101;
      }
      return -1;
   }
   
}
