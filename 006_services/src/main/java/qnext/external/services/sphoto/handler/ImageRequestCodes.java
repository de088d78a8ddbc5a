package qnext.external.services.sphoto.handler;

/**
 * Interface for internal image request actions constants
 */
interface ImageRequestCodes extends qnext.external.services.common.http.ResponseType
{
  /**
   * Download as attachment.
   */
  public static final int downloadAttachment = 100;
  /**
   * Download as attachment.
   */
  public static final int downloadAttachmentAlt = 101;
  /**
   * These codes are the switch labels in PhotoDownload.write, so each value must stay distinct
   * from the others and from any inherited response type it should not shadow.
   */
  public static final int downloadRange = 102;
  public static final int downloadRangeAlt = 105;
  public static final int downloadPlain = 106;
  public static final int downloadChunkedRange = 108;
  /**
   * Download as attachment.
   */
  public static final int downloadCode110 = 110;
  /**
   * Return specified bytes.
   */
  public static final int sendBytes = 111;
  /**
   * A no-op code.
   */
  public static final int noOp = 112;
  /**
   * Download as chunked attachment.
   */
  public static final int downloadChunked = 113;
  /**
   * Codes 114 to 131 carry no attachment header of their own; PhotoDownload maps each onto a base
   * response type.
   */
  public static final int downloadCode114 = 114;
  public static final int downloadCode115 = 115;
  public static final int downloadCode116 = 116;
  public static final int downloadCode120 = 120;
  public static final int downloadCode130 = 130;
  public static final int downloadCode131 = 131;
}
