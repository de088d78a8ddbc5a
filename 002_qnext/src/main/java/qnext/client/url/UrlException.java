package qnext.client.url;

/**
 * Thrown to indicate some form of error when connecting to an URL.
 */
public class UrlException extends Exception {

  // The cause message
  private String message = "";

  public UrlException( String pMessage ) {

      // getMessage is overridden, so this message is returned and not the one held by Exception.
      message = pMessage;
      }

  public String getMessage() {

      return message;
      }
  }
