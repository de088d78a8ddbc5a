/*
 * Turns an internal image request code into an HTTP reply on the connection's response. Attachment
 * codes read a two-element array from content, an Integer length and a String filename, set length
 * or chunking headers plus an attachment disposition, then send with an octet-stream type. Several
 * codes are remapped to other codes and handed to the base class write, while one sends content
 * directly as bytes.
 */
package qnext.external.services.sphoto.handler;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;
import qnext.external.services.common.http.HttpResponse;

final class PhotoDownload extends HttpResponse 
{
  public PhotoDownload (int action, Object content) 
  {
    super (action, content);
  }

  @Override
  public boolean write (HTTPConnect conn, int code)
  {
    boolean ok = true;
    Response  res = conn.response;
    Object[] info;
    switch (code)
    {
    // Example: content {Integer -1, "a.jpg"} adds no Content-Length header, only the quoted
    // attachment filename; a wrong element type throws ClassCastException.
    case ImageRequestCodes.downloadCode110:
	{
        info = (Object[])content;
        int length = ((Integer) info[0]).intValue();
        String filename = (String) info[1];
        if (length >= 0)
          this.setContentLength (res, length);
        res.addHeader ("Content-Disposition", "attachment; filename="+this.quote (filename) );
	      String responseContentType = new String ("application/octet-stream");
	      ok = res.send (null, responseContentType, System.currentTimeMillis(), false); 
 	      break;
	}
    // Same handling as the case above; both codes share one body.
    case ImageRequestCodes.downloadAttachment:
    case ImageRequestCodes.downloadAttachmentAlt:
    {
        info = (Object[])content;
        int length = ((Integer) info[0]).intValue();
        String filename = (String) info[1];
        if (length >= 0)
          this.setContentLength (res, length);
        res.addHeader ("Content-Disposition", "attachment; filename="+this.quote (filename) );
      String responseContentType = new String ("application/octet-stream");
      ok = res.send (null, responseContentType, System.currentTimeMillis(), false); 
      break;
    }
    // Codes like this one are translated to a different base code before delegating.
    case ImageRequestCodes.downloadCode114:
    {
        ok = super.write (conn, 14);
        break;
    }
    case ImageRequestCodes.downloadCode115:
    {
        ok = super.write (conn, 15);
        break;
    }
    case ImageRequestCodes.downloadCode116:
    {
        ok = super.write (conn, 0);
        break;
    }
    // Here a negative length adds chunked transfer encoding instead, and a non-negative length
    // adds no length header at all.
    case ImageRequestCodes.downloadChunked:
      {
        info = (Object[])content;
        int length = ((Integer) info[0]).intValue();
        String filename = (String) info[1];
        if (length < 0)
          res.addHeader ("Transfer-Encoding", "chunked");
        res.addHeader ("Content-Disposition", "attachment; filename="+this.quote (filename) );
      String responseContentType = new String ("application/octet-stream");
      ok = res.send (null, responseContentType, System.currentTimeMillis(), false); 
      break;
    }
    case ImageRequestCodes.downloadCode120:
    {
        ok = super.write (conn, 3);
        break;
        
    }
    case ImageRequestCodes.downloadCode130:
    {
        ok = super.write (conn, 0);
        break;    
    }
    case ImageRequestCodes.downloadCode131:
    {
        ok = super.write (conn, 3);
        break;
    }
  
    // Content must be a byte array for this code.
    case ImageRequestCodes.sendBytes:
    {
      ok = res.send ((byte[])content);
      break;
    }
    case ImageRequestCodes.downloadRangeAlt:
    case ImageRequestCodes.downloadRange:
    {
      ok = super.write (conn, 7);
      break;
    }
    case ImageRequestCodes.downloadChunkedRange:
    {
      ok = super.write (conn, 7);
      break;
    }
    case ImageRequestCodes.downloadPlain:
    {
      ok = super.write (conn, 3);
      break;
    }
    // Writes nothing; ok stays true so the caller sees success.
    case ImageRequestCodes.noOp:
      break;
    // Unlisted codes pass unchanged to the base class.
    default:
      ok = super.write (conn, code);
      break;
    }
    return (ok);
  }
}

// end of file
