/*
 * Mutable holder for the five integer fields of a web-session validation request: oem, uid,
 * session id, private id and web session code. It implements Response so XmlPacketCodec can carry
 * it as a message. The no-argument constructor leaves every field null, so each getter returns
 * null until its setter is called.
 */
package qnext.protocol.request;

import qnext.message.Response;

public class WebSessionValidateRequest implements Response {
   private Integer oem;
   private Integer uid;
   private Integer sessionId;
   private Integer privateId;
   private Integer webSessionCode;

   public WebSessionValidateRequest() {
      this(null, null, null, null, null);
   }

   public WebSessionValidateRequest(
      final Integer oem,
      final Integer uid,
      final Integer sessionId,
      final Integer privateId,
      final Integer webSessionCode)
   {
      this.oem = oem;
      this.uid = uid;
      this.sessionId = sessionId;
      this.privateId = privateId;
      this.webSessionCode = webSessionCode;
   }

   public Integer getOem() {
      return oem;
   }

   public void setOem(Integer oem) {
      this.oem = oem;
   }

   public Integer getUid() {
      return uid;
   }

   public void setUid(Integer uid) {
      this.uid = uid;
   }

   public Integer getSessionId() {
      return sessionId;
   }

   public void setSessionId(Integer sessionId) {
      this.sessionId = sessionId;
   }

   public Integer getPrivateId() {
      return privateId;
   }

   public void setPrivateId(Integer privateId) {
      this.privateId = privateId;
   }

   public Integer getWebSessionCode() {
      return webSessionCode;
   }

   public void setWebSessionCode(Integer webSessionCode) {
      this.webSessionCode = webSessionCode;
   }

   @Override
   public String toString() {
      // Builds text such as WebSessionValidateRequest{oem=1, uid=null, ...}; string concatenation
      // prints unset fields as null instead of failing.
      return "WebSessionValidateRequest{" + "oem=" + oem + ", uid=" + uid + ", sessionId=" + sessionId + ", privateId=" + privateId + ", webSessionCode=" + webSessionCode + '}';
   }
}
