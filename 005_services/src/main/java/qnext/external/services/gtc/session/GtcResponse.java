/*
 * Thin HttpResponse subclass for the chat handler that passes the code, data and optional
 * modification time straight to the base constructors.
 */
package qnext.external.services.gtc.session;

import qnext.external.services.http.HttpResponse;

public class GtcResponse extends HttpResponse {

   public GtcResponse(int code, Object data, long modified) {
      super(code, data, modified);
   }

   public GtcResponse(int code, Object data) {
      super(code, data);
   }
      
}
