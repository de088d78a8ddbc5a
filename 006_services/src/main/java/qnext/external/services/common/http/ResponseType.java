/*
 * Integer codes that select the branch HttpResponse.write takes. write has a case for every code
 * except TYPE_UNKNOWN and TYPE_UNUSED, which fall to its default and are logged as errors.
 */
package qnext.external.services.common.http;

/**
 * Declaring response types that treated by {@link HttpResponse#write(qnext.client.http.HTTPConnect, int) write}
 * method explicitly.
 */
public interface ResponseType
{
  /**
   * Also what responseTypeOf returns when a request carries no html, script or style parameter.
   */
  static public final int TYPE_UNKNOWN    = -1;
  static public final int TYPE_HTML       = 0x00;
  static public final int TYPE_CSS        = 0x01;
  static public final int TYPE_JS         = 0x02;
  static public final int TYPE_XML        = 0x03;
  static public final int TYPE_JSON       = 0x04;
  static public final int TYPE_TEXT       = 0x05;
  static public final int TYPE_FLASH      = 0x06;
  static public final int TYPE_JPEG       = 0x07;
  static public final int TYPE_GIF        = 0x08;
  static public final int TYPE_PNG        = 0x09;
  static public final int TYPE_UNUSED     = 0x0a;
  static public final int TYPE_NOT_FOUND  = 0x0b;
  static public final int TYPE_FORBIDDEN  = 0x0c;
  static public final int TYPE_JS_GZIP    = 0x0d;
  /**
   * A chunked body is built from TYPE_CHUNK pieces ended by one TYPE_CHUNK_END; write does not
   * check this order.
   */
  static public final int TYPE_CHUNK      = 0x0e;
  static public final int TYPE_CHUNK_END  = 0x0f;
  static public final int TYPE_RAW        = 0x10;
  static public final int TYPE_FLAG       = 0x11;
  static public final int TYPE_REDIRECT   = 0x12;
}
