package qnext.external.services.sphoto.handler;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.http.RequestInfo;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.TileId;

/**
 * Handles KPS photo specific HTTP requests.
 */
final class PhotoRequest extends RequestInfo
{
  private static final String IMAGE_PARAM = "image";
  private static final String ALBUM_PARAM = "album";
  private static final String photoParam = "photo";
  private static final String photoIdParam = "photoId";
  private static final String pageParam = "page";
  private static final String downloadParam = "download";
  private static final String originalsParam = "originals";
  private static final String zipParam = "zip";
  private static final String uploadParam = "upload";
  private static final String uploadFileParam = "uploadfile";
  private static final String uploadValidateParam = "uploadvalidate";
  private static final String sizeXParam = "sizeX";
  private static final String sizeYParam = "sizeY";
  private static final String pyramidParam = "pyramid";
  private static final String descriptionParam = "description";
  private static final String requireAspectRatioParam = "requireAspectRatio";
  private static final String initParam = "init";

  /**
   * Constructor.
   *
   * @param connect HTTP connection
   */
  public PhotoRequest (HTTPConnect connect)
  {
    super (connect);
  }

  /**
   * Retrieves the <code>image</code> parameter value.
   *
   * @return image parameter or <code>null</code> if none
   */
  public String getImage()
  {
    return (getParam (IMAGE_PARAM));
  }

  /**
   * Retrieves the <code>album</code> parameter value.
   *
   * @return decoded album parameter or <code>null</code> if none
   */
  public String getAlbum()
  {
    return (qnext.client.http.Request.decode (getParam (ALBUM_PARAM), true));
  }

  /**
   * Retrieves the <code>init</code> parameter value.
   *
   * @return init parameter or <code>null</code> if none
   */
  public String getInit()
  {
    return (getParam (initParam));
  }
  
  /**
   * Retrieves the <code>photo</code> parameter value.
   *
   * @return photo parameter or <code>null</code> if none
   */
  public String getPhoto()
  {
    return (getParam (photoParam));
  }

  /**
   * Retrieves the <code>photoId</code> parameter value.
   *
   * @return photo id or <code>null</code> if none
   */
  public String getPhotoId()
  {
    String photoId = getParam (photoIdParam);
    // no query parameter, try resource instead
    if (null == photoId)
    {
      String resource = getResource();
      // Only consulted when no photoId query parameter exists; the query parameter always wins
      // over the path.
      java.util.regex.Matcher matcher = KPSHttpHandler.duidPattern.matcher (resource);
      if (matcher.find())
      {
        int start = matcher.start();
        // Takes the 19 digits after the matched slash.
        photoId = resource.substring (start + 1, start + 20);
      }
    }
    return (photoId);
  }
  
  /**
   * Indicates whether the <code> requireAspectRatio</code> parameter is true.
   *
   * @return <code>true</code> if <code>requireAspectRatio=true</code>
   * @see #getParam
   */
  public boolean isRequireAspectRatio()
  {
    String aspectParam = getParam (requireAspectRatioParam);
    // Matching is case sensitive here, unlike isOriginals, so "True" yields false.
    return ((null != aspectParam) && aspectParam.equals ("true")); 
  }

  /**
   * Retrieves the <code> pyramid</code> parameter value.
   *
   * @return pyramid parameter or <code>null</code> if none
   * @see #getParam
   */
  public String getPyramid()
  {
    return (getParam (pyramidParam)); 
  }

  /**
   * Retrieves the <code> description</code> parameter value.
   *
   * @return description parameter or <code>null</code> if none
   * @see #getParam
   */
  public String getDescription()
  {
    String descParam = getParam (descriptionParam); 
    // A resource ending in details.xml implies description=true even without the parameter.
    if ((null == descParam) && getResource().endsWith ("details.xml"))
      descParam = "true";
    return (descParam); 
  }
  
  /**
   * Retrieves the <code>download</code> parameter value.
   *
   * @return download parameter or <code>null</code> if none
   * @see #getParam
   */
  public String getDownload()
  {
    return (getParam (downloadParam)); 
  }

  /**
   * Retrieves the <code>zip</code> parameter value.
   *
   * @return zip parameter or <code>null</code> if none
   * @see #getParam
   */
  public String getZip()
  {
    return (getParam (zipParam)); 
  }

  /**
   * Indicates whether the <code>upload</code> parameter value is <code>true</code>. 
   *
   * @return <code>true</code> if <code>upload=true</code>
   * @see #getBooleanParam
   */
  public boolean isUpload()
  {
    try
    {
      // A missing parameter surfaces as IllegalStateException and counts as false quietly; a
      // malformed value is logged before also returning false.
      return (getBooleanParam (uploadParam));
    }
    catch (IllegalStateException ex)
    {
      return (false);
    }
    catch (NumberFormatException ex)
    {
      DebugLog.log (ex, DebugLog.LogLevel.ERROR);
      return (false);
    }
  }
  
  /**
   * Retrieves the <code>uploadvalidate</code> parameter value.
   *
   * @return upload validation parameter or <code>null</code> if none
   * @see #getParam
   */
  public String getUploadValidate()
  {
    return (getParam (uploadValidateParam));
  }
  
  /**
   * Retrieves the <code>uploadfile</code> parameter value.
   *
   * @return upload file query parameter or <code>null</code> if none
   * @see #getQuery
   */
  public Object getUploadFile()
  {
    return (getQuery (uploadFileParam));
  }

  /**
   * Retrieves the <code>sizeX</code> parameter value.
   *
   * @return horizontal content size, or <code>null</code> if none
   */
  public Integer getSizeX()
  {
    String sizeXParamVal = getParam (sizeXParam);
    // A non-numeric value throws NumberFormatException to the caller rather than returning null.
    return ((null == sizeXParamVal) ? null : new Integer (sizeXParamVal));
  }

  /**
   * Retrieves the <code>sizeY</code> parameter value.
   *
   * @return vertical content size, or <code>null</code> if none
   */
  public Integer getSizeY()
  {
    String sizeYParamVal = getParam (sizeYParam);
    return ((null == sizeYParamVal) ? null : new Integer (sizeYParamVal));
  }
  
  /**
   * Determines whether a reduced version of the resource photo is requested.
   *
   * @return <code>true</code> if requesting reduced version
   */
  public boolean isReduced()
  {
    return (getResource().toLowerCase().endsWith ("reduced.jpg"));
  }

  /**
   * Retrieves the original content dimension preference.
   *
   * @return <code>true</code> if original content dimensions are preferred.
   */
  public boolean isOriginals()
  {
    String originalsParamVal = getParam (originalsParam);
    return ((null != originalsParamVal) && originalsParamVal.equalsIgnoreCase ("true"));
  }

  /**
   * Retrieves the <code>page</code> parameter value.
   *
   * @return page parameter or <code>null</code> if none
   */
  public Integer getPage()
  {
    String pageParamVal = getParam (pageParam);
    if (null != pageParamVal)
    {
      // Non-numeric input throws NumberFormatException to the caller.
      int page = Integer.parseInt (pageParamVal);
      // Page 0 is treated as page 1; negative values pass through unchanged.
      if (0 == page)
        page = 1;
      return (new Integer (page));
    }
    return (null);
  }

  /**
   * Retrieves tile identifier from HTTP parameters.
   *
   * @return tile identifier
   */
  public TileId getTile()
  {
    TileId tile = null;
    boolean tileOk = true;
    String image = "";
    // Query parameters L, X and Y take precedence; the resource path is parsed only when L is
    // absent. A present L without X or Y returns null without logging.
    String layerParam = getParam ("L");
    if (null != layerParam)
    {
      // A value of -1 is recorded for the log but still parsed, so a tile is still built and
      // returned.
      if ("-1".equals (layerParam))
      {
        tileOk = false;
        image += "L:" + layerParam + " ";
      }
      // Each value must fit a signed byte (-128 to 127) or NumberFormatException propagates.
      byte layer = Byte.parseByte (layerParam);
      String xParam = getParam ("X");
      if (null != xParam)
      {
        if ("-1".equals (xParam))
        {
          tileOk = false;
          image += "X:" + xParam + " ";
        }
        byte x = Byte.parseByte (xParam);
        String yParam = getParam ("Y");
        if (null != yParam)
        {
          if ("-1".equals (yParam))
          {
            tileOk = false;
            image += "Y:" + yParam + " ";
          }
          byte y = Byte.parseByte (yParam);
          tile = TileId.create (layer, x, y);
        }
      }
    }
    // check file path instead
    else
    {
      image = getResource();
      java.util.regex.Matcher matcher = KPSHttpHandler.duidPattern.matcher (image);
      if (matcher.find())
      {
        // Tile coordinates follow the matched id up to the next dot, e.g. "X3Y5L2" gives x=3, y=5,
        // layer=2; the substrings assume X precedes Y precedes L.
        int start = matcher.end();
        int end = image.indexOf ('.', start + 1);
        if (-1 == end)
          end = image.length(); 
        byte layer = 0;
        byte x = 0;
        byte y = 0;
        String parms = image.substring (start, end).toUpperCase();
        int xPos = parms.indexOf ('X');
        int yPos = parms.indexOf ('Y');
        int lPos = parms.indexOf ('L');
        if ((-1 != xPos) && (-1 != yPos) && (-1 != lPos))
        {
          String xString = parms.substring (xPos + 1, yPos);
          if ("-1".equals (xString))
            tileOk = false;
          x = Byte.parseByte (xString);
          String yString = parms.substring (yPos + 1, lPos);
          if ("-1".equals (yString))
            tileOk = false;
          y = Byte.parseByte (yString);
          String lString = parms.substring (lPos + 1, parms.length());
          if ("-1".equals (lString))
            tileOk = false;
          layer = Byte.parseByte (lString);
          tile = TileId.create (layer, x, y);
        }
        // thumbnail tile maps to root tile
        else if (parms.startsWith ("THUMB"))
        {
          tile = TileId.getRoot();
        }
      }
      // The log shows the whole resource rather than just the parameter fragment.
      if (!tileOk)
        image = getResource();
    }
    if (!tileOk)
    {
      qnext.external.services.debuglog.DebugLog.log ("Invalid tile http request: " + image, qnext.external.services.debuglog.DebugLog.LogLevel.ERROR, false);
    }
    return (tile);
  }
}

// end of file
