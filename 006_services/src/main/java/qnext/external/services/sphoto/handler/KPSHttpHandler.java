/*
 * Serves a photo-sharing HTTP interface. Each request is classified by responseTypeOf into a
 * numeric response type, and createResponse dispatches it to a handler that returns a
 * PhotoDownload holding an XML listing, image bytes, a resource, an upload result or a streamed
 * download. Photo data is produced asynchronously: handlers put a tile task on the shared
 * SubscriptionQueue inside a Subscription, poll it in 20 ms waits until it is flagged, then read
 * its payload. Albums and photos are resolved through the album store, which must be set before
 * requests arrive, and uploads need the uid directory set first. Downloads write a header response
 * and then stream chunks straight onto the connection, and zip downloads are produced by a worker
 * thread writing into a pipe that the request thread drains.
 */
package qnext.external.services.sphoto.handler;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Part;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.queue.SubscriptionQueue;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.common.http.AbstractHttpServer;
import qnext.external.services.common.http.HttpResponse;
import qnext.external.services.common.http.RequestInfo;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.zip.ZipWriter;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.PyramidParam;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.image.codec.ImageCodec;
import qnext.external.services.lib.util.FileNameUtils;
import qnext.external.services.text.util.StringUtils;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.external.services.sphoto.KPSService;
import qnext.external.services.sphoto.core.PhotoConfig;
import qnext.external.services.sphoto.buffer.ImageBuffer;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.tile.TileContainer;
import qnext.external.services.sphoto.dialogs.KPSPropertiesDialog;
import qnext.external.services.sphoto.tile.task.ScaledTileSplitTask;
import qnext.external.services.sphoto.tile.task.TileLoadTask;
import qnext.external.services.sphoto.tile.task.TileSplitTask;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.sphoto.imagesave.PhotoDownloadView;
import qnext.external.services.sphoto.viewer.ViewMetrics;
import qnext.services.api.ResourceAPI;

/**
 * Overrides the request, response and resource hooks of AbstractHttpServer. Its handlers share the
 * queue, album store and flags below across requests.
 */
public final class KPSHttpHandler extends AbstractHttpServer implements
		ImageRequestCodes {

	/**
	 * Element and attribute names for the XML replies built by listAlbums, getAlbumXml,
	 * getPhotoXml and handleUpload.
	 */
	private static final String ALBUMS_TAG = "albums";

	private static final String ALBUM_TAG = "album";

	private static final String PHOTO_TAG = "photo";

	private static final String NAME_ATTR = "name";

	private static final String SIZE_ATTR = "size";

	private static final String DUID_ATTR = "duid";
	
	private static final String ASPECT_ATTR = "aspect";

	private static final String RESOLUTION_ATTR = "resolution";

	private static final String DATE_MODIFIED_ATTR = "dateModified";

	private static final String BIT_DEPTH_ATTR = "bitDepth";

	private static final String META_TAG = "meta";

	private static final String PYRAMID_TAG = "pyramid";

	private static final String DESCRIPTION_TAG = "description";

	private static final String TILE_TAG = "tile";

	private static final String LAYER_TAG = "layer";

	private static final String PYRAMID_DIMENSIONS_TAG = "pyramidDimensions";

	private static final String ORIGINAL_DIMENSIONS_TAG = "originalDimensions";

	private static final String WIDTH_ATTR = "width";

	private static final String HEIGHT_ATTR = "height";

	private static final String COUNT_ATTR = "count";

	private static final String UPLOAD_TAG = "upload";

	private static final String VALIDATED_ATTR = "validated";

	private static final String STATUS_ATTR = "status";

	private static final String SUCCESS = "success";

	private static final String FAIL = "fail";

	/**
	 * Written only on the album list of an init request, with the value ALLOW or FORBID taken from
	 * downloadForbidden.
	 */
	private static final String DOWNLOAD_ATTR = "download";

	private static final String ALLOW = "allow";

	private static final String FORBID = "forbid";

	private static final boolean debugEnabled = true;

	/** base directory for uploaded photos */
	private String uidDirectory = null;

	/** owning service */
	private KPSService kpsService;

	/** queue of photo data subscriptions */
	private SubscriptionQueue sendManager;

	/**
	 * Root album whose sub-albums are listed and searched. It is null until setAlbumStore runs, so
	 * every album or photo lookup needs it set first.
	 */
	private Album albumStore;
	
	/**
	 * When true, requests for original files, single or zipped, get type 12 with no body. Rendered
	 * JPEG downloads are still served.
	 */
	private boolean downloadForbidden;

	/**
	 * Placeholders in the index page that readIndexHtml replaces by position with the debug flag,
	 * trace mode, escaped location name and escaped zone name. The replacement array there must
	 * keep the same order.
	 */
	private static final String[] templateTokens = { "isDEBUG = false;",
			"TRACE_MODE = 'none';", "%TITLE_SERVICE%", "%ZONE_NAME%" };

	/**
	 * Set once in the constructor and inserted, escaped, into the index page.
	 */
	private final String zoneName;
	
	private static final boolean traceEnabled = true;

	/**
	 * The pattern is a slash, exactly 19 digits (a DuidGenerator duid), then any number of slashes.
	 */
	public static final String PHOTO_DUID_PATTERN_TEXT = "/[0-9]{19}/*";// 19
																			// digits

	public static final Pattern duidPattern = Pattern
			.compile(PHOTO_DUID_PATTERN_TEXT);

	/**
	 * Creates the handler for the given service and zone.
	 */
	public KPSHttpHandler(KPSService kpsService, String zoneName) {
		super();
		this.kpsService = kpsService;
		this.zoneName = zoneName;
		// Each handler owns one subscription queue. Every tile task created by this class is
		// enqueued on it and given it in its constructor.
		this.sendManager = new SubscriptionQueue();
	}

	public void setAlbumStore(Album albumStore) {
		this.albumStore = albumStore;
	}

	public void setDownloadForbidden(boolean downloadForbidden) {
		this.downloadForbidden = downloadForbidden;
	}
	
	/**
	 * Accepts the first value and afterwards only an equal one. A different value throws. Passing
	 * null while unset leaves the field null, so a later call can still set it. Passing null once
	 * a directory is set throws, because equals(null) is false.
	 */
	public void setUidDirectory(String uidDirectory) {
		if (null != this.uidDirectory) {
			if(!this.uidDirectory.equals(uidDirectory)) {
				throw new IllegalArgumentException("Try to set a new uid directoty in KPSHTTPServer");
			}
		}
		else {
			this.uidDirectory = uidDirectory;
		}
	}

	/**
	 * Looks the requested name up under the service's http/ resource folder and wraps whatever
	 * findServiceResource returns as type 108, the same code responseTypeOf gives image requests.
	 */
	public PhotoDownload serveResource(PhotoRequest request) {
		String resource = request.getImage();
		// here we support downloading resources
		byte[] content = ResourceAPI.findServiceResource(KPSService.class,
				"http/" + resource);

		return new PhotoDownload(108, content);
	}

	/**
	 * Returns a fixed markup fragment, a hidden div, a console div and the closing body and html
	 * tags, without reading the request.
	 */
	public String getHtmlPage(PhotoRequest request) {
		StringBuffer result = new StringBuffer();

		result
				.append("<div id='d1' visible='false' class='h2Bkgnd'></div><div id='console' style='margin-top: 600'></div>");

		result
				.append("</body>")
				.append("</html>");

		return result.toString();
	}

	/**
	 * Requests the tile holding the properties of the photo with the
	 * specified duid and waits until it is available.
	 * 
	 * @param snFactory
	 * @param duid
	 * @return tile with the photo properties
	 */
	public ImageRectUniTile fetchPhotoInfo(SendNodeFactory snFactory,
			Duid duid) {
		ImageRectUniTile result = null;

		// The load task reports back through the same queue it is enqueued on, and its payload is
		// read only after isFlagged turns true.
		TileLoadTask task = new TileLoadTask(sendManager, snFactory);

		Subscription sub = new Subscription(duid, task, true);
		sendManager.enqueue(snFactory, sub);

		// Polls instead of waiting indefinitely. Each pass waits at most 20 ms on the task
		// monitor, so a signal sent before the wait starts delays the loop by only one pass. An
		// interrupt is only logged and the loop goes on, so this call blocks until the task is
		// flagged, with no timeout.
		while (false == task.isFlagged()) {
			synchronized (task) {
				try {
					task.wait(20L);
				} catch (InterruptedException x) {
					DebugLog.logError(x);
				}

			}
		}

		// The cast is unchecked. getPhotoXml tests the result for null and for a non-zero error
		// code before using it.
		result = (ImageRectUniTile) task.getPayload();

		return result;
	}

	public PhotoDownload listAlbums(PhotoRequest request) {
		Element rootElement = XmlUtil.createDocument(ALBUMS_TAG);
		// add download status attribute to the root element
		if (null != request.getInit()) {
			// Only an init request carries the download permission, so later album-list requests
			// omit the attribute.
			String downloadAttrValue = downloadForbidden ? FORBID : ALLOW;
			rootElement.setAttribute(DOWNLOAD_ATTR, downloadAttrValue);

		}
		// list albums
		Element albumChild;
		List albums = this.albumStore.getAllSubAlbums();
		for (Iterator j = albums.iterator(); j.hasNext();) {
			Album record = (Album) j.next();
			albumChild = XmlUtil.addChild(rootElement, ALBUM_TAG);
			albumChild.setAttribute(NAME_ATTR, StringUtils.escape(record.getName()));
			albumChild.setAttribute(SIZE_ATTR, String.valueOf(record.getPhotos()
					.size()));

		}
		String payload = XmlUtil.toXmlString(rootElement.getOwnerDocument());

		return new PhotoDownload(3, payload);

	}
	
	/**
	 * Collects the photos of every sub-album whose name equals the argument, so duplicate album
	 * names contribute all their photos. An unknown name yields an empty Vector. equals is called
	 * on the argument, so it must not be null.
	 */
	public Vector getAlbumPhotos(String album) {
		Vector result = new Vector();
		List albums = this.albumStore.getAllSubAlbums();

		for(Iterator i = albums.iterator(); i.hasNext();) {
			Album record = (Album)i.next();
			if(album.equals(record.getName())) {
				 for(Iterator j = record.getPhotos().iterator(); j.hasNext();){
					 Image2 image = (Image2)j.next();
					 result.add(image);
				 }
			}
		}
		
		return result;
	}

	/**
	 * Lists the photos of the album named in the request as photo children with escaped name and
	 * duid. If several sub-albums share the name, all their photos land in one document, returned
	 * as type 3.
	 */
	public PhotoDownload getAlbumXml(PhotoRequest request) {
		String name = request.getAlbum();
		Element rootElement = XmlUtil.createDocument(ALBUM_TAG);
		rootElement.setAttribute(NAME_ATTR, StringUtils.escape(name));
		// list photos
		String value;
		// With the aspect flag set, every photo costs a blocking fetchPhotoInfo round trip, so the
		// reply time grows with the album size.
		boolean wantAspect = request.isRequireAspectRatio();

		Element photoChild;
		List albums = this.albumStore.getAllSubAlbums();
		for (Iterator i = albums.iterator(); i.hasNext();) {
			Album record = (Album) i.next();
			// The album record is the receiver of equals, so a null name in the request matches
			// nothing instead of throwing.
			if (record.getName().equals(name)) {
				for (Iterator j = record.getPhotos().iterator(); j.hasNext();) {
					Image2 image = (Image2) j.next();
					photoChild = XmlUtil.addChild(rootElement, PHOTO_TAG);
					photoChild
							.setAttribute(NAME_ATTR, StringUtils.escape(image.getName()));
					photoChild.setAttribute(DUID_ATTR, image.getDuid().toString());

					if (wantAspect) {
						SendNodeFactory snFactory = kpsService
								.getSendNodeSet();
						ImageRectUniTile imageTile = this
								.fetchPhotoInfo(snFactory, image.getDuid());
						
						ViewMetrics imageParam = new ViewMetrics();
						// A failed load is only logged. The aspect, resolution and size attributes
						// below are still written from whatever imageParam then holds.
						if (false == imageParam.load(imageTile.getProperty(), true)) {
                            DebugLog.log(
                                    "imageParam.init returned false",
                                    LogLevel.ERROR,
                                    false);
						}

						value = Double.toString(imageParam.getScale());
						photoChild.setAttribute(ASPECT_ATTR, value);
						
						// Resolution is the longer side: a 3000x2000 photo gets resolution 3000.
						value = Integer.toString(Math.max(imageParam.getResolutionWidth(), imageParam.getResolutionHeight()));
						photoChild.setAttribute(RESOLUTION_ATTR, value);
						
						// -1 is passed as the default when the byte size property is missing.
						value = String.valueOf(imageTile.getProperty().getLong("Size [Bytes]", -1L));
						photoChild.setAttribute(SIZE_ATTR, value);
					} // if(wantAspect)

				}
			}
		}

		String payload = XmlUtil.toXmlString(rootElement.getOwnerDocument());

		return new PhotoDownload(3, payload);

	}

	/**
	 * Returns null when the request carries no photo id. Otherwise it delegates to
	 * findPhotoByDuid, and null there also means not found.
	 */
	public Image2 findPhoto(PhotoRequest request) {
		Image2 result = null;
		String value = request.getPhotoId();
		if (null != value) {
			result = findPhotoByDuid(value);
		}
		return result;
	}
	
	private Image2 findPhotoByDuid(String strDuid) {
		Image2 result = null;
		
		// A non-numeric id makes Long.parseLong throw NumberFormatException, which propagates to
		// the caller.
		Duid duid = new Duid(Long.parseLong(strDuid));
        DebugLog.debug("Search for photo with duid: " + duid);

		result = (Image2)this.albumStore.findPhotoByDuid(duid);
		if(null == result) {
	        DebugLog.debug("Can't find photo with duid: " + duid);
		}
		return result;
	}

	/**
	 * Serves one tile's binary data. A TileSplitTask is queued for the photo's duid, optionally
	 * limited to the requested tile, and its payload bytes go out as type 102. A missing photo, or
	 * an Integer payload, gives type 11 with no body.
	 */
	public PhotoDownload getPhotoData(PhotoRequest request) {
		Image2 image = findPhoto(request);
		if (null == image) {
			return new PhotoDownload(11, null);
		}
		Duid duid = image.getDuid();
		
		SendNodeFactory snFactory = kpsService.getSendNodeSet();
		TileSplitTask tileSplitTask = new TileSplitTask(sendManager, snFactory);
		TileId tileId = request.getTile();

		// Without a tile id no pending tiles are set, and the task runs on its own defaults.
		if(null != tileId) {
            Collection pendingTiles = new LinkedList();

            pendingTiles.add(tileId);
            tileSplitTask.setPendingTiles(pendingTiles);
		}

		Subscription subscription = new Subscription(duid, tileSplitTask, true);
		sendManager.enqueue(snFactory, subscription);

		// Unlike fetchPhotoInfo, the monitor is held around the whole loop. Each wait releases it
		// for up to 20 ms so the task can be signalled.
		synchronized (tileSplitTask) {
			while (false == tileSplitTask.isFlagged()) {
				try {
					tileSplitTask.wait(20L);
				} catch (InterruptedException x) {
					DebugLog.logError(x);
				}
			} // while
		}

		// prepare payload and content type
		PhotoDownload result = null;
		Object payload = tileSplitTask.getPayload();
		
		// An Integer payload is the task's non-tile outcome and is answered like a missing photo.
		if(payload instanceof Integer) {
			return new PhotoDownload(11, null);
		}
		

		BinaryTileBase binaryTile = (BinaryTileBase)payload;
		byte[] bytePayload = binaryTile.getDataBuffer().toBytes();

		// Release order: a child task that already produced a leaf tile is forwarded first, and
		// then the parent is forwarded and destroyed. The bytes were taken from the tile before
		// this point.
		TileSplitTask childTask = tileSplitTask.getChildTask();
		if(null != childTask) {
            TileContainer childLeafTile = childTask.getResult();
            if(null != childLeafTile) {
                // detach child task from further update
                childTask.forward(childLeafTile.getDuid());
            }
		}
		
		
		// Forwarding to the photo's own duid and then destroying the task ends its part in the
		// queue for this request.
		tileSplitTask.forward(duid);
		tileSplitTask.destroy();

		result = new PhotoDownload(102,
				bytePayload);

		return result;
	}

	/**
	 * Serves a reduced JPEG as type 105. If the photo is missing, or a width or height is still
	 * null after the watermark check, the reply is type 11.
	 */
	public PhotoDownload getReducedJpeg(PhotoRequest request) {
		Image2 image = findPhoto(request);
		if (null == image) {
			return new PhotoDownload(11, null);
		}
		Duid duid = image.getDuid();
		 
		Integer imageWidth = request.getSizeX();
		Integer imageHeight = request.getSizeY();
		
		// With watermarking enabled, its configured size replaces the request's size, so a request
		// carrying only one dimension still succeeds.
		WatermarkSettings drmConfigurator = kpsService.getDRMConfiguration();
		if(drmConfigurator.isEnabled()) {
			Dimension configureDimensions = drmConfigurator.getSize();
			imageWidth = configureDimensions.width;
			imageHeight = configureDimensions.height;
		}

		if (null == imageWidth || null == imageHeight) {
			return new PhotoDownload(11, null);
		}

		// Example: watermarking off, sizeX=800 and sizeY=600 render the photo with a maximum size
		// of 800x600 and return its JPEG bytes.
		byte[] payload = renderPhoto(duid, imageWidth.intValue(), imageHeight.intValue());
		
		return new PhotoDownload(105, payload);
	}

	/**
	 * Queues a ScaledTileSplitTask bounded by the given size, blocks until it is flagged, and
	 * encodes the resulting image buffer as JPEG. It then releases the child and parent tasks in
	 * the same order as getPhotoData. It is called on request threads and on the zip worker thread
	 * alike.
	 */
	public byte[] renderPhoto(Duid duid, int maxSizeX, int maxSizeY) {
		SendNodeFactory snFactory = kpsService.getSendNodeSet();
		ScaledTileSplitTask scaledTask = new ScaledTileSplitTask(
				sendManager, snFactory);
		scaledTask.setDimension(new Dimension(maxSizeX, maxSizeY));

		Subscription subscription = new Subscription(duid, scaledTask, true);
		sendManager.enqueue(snFactory, subscription);

		// The monitor is taken afresh on each pass. The bounded 20 ms wait means a notification
		// sent between passes costs at most one extra pass.
		while (false == scaledTask.isFlagged()) {
			synchronized (scaledTask) {
				try {
					scaledTask.wait(20L);
				} catch (InterruptedException x) {
					DebugLog.logError(x);
				}
			}

		}
		ImageBuffer imageBuffer = (ImageBuffer) scaledTask.getPayload();

		ByteArrayOutputStream payloadStream = ImageCodec.encodeJpeg(imageBuffer
				.getTarget().getBufferedImage());

		TileSplitTask childTask = scaledTask.getChildTask();

		if(null != childTask) {
			TileContainer childLeafTile = childTask.getResult();
			if(null != childLeafTile) {
				// detach child task from further update
				childTask.forward(childLeafTile.getDuid());
			}
		}
		
		scaledTask.forward(duid);
		scaledTask.destroy();

		return payloadStream.toByteArray();
	}

	/**
	 * Builds the pyramid description of one photo from its info tile: top-layer size, original
	 * pixel size from the properties, tile size and layer count, plus an optional description
	 * block. The reply is type 106, or type 11 for a missing photo, a null tile or a non-zero
	 * error code.
	 */
	public PhotoDownload getPhotoXml(PhotoRequest request) {
		Element rootElement;
		Element element;
		String value;

		Image2 image = findPhoto(request);
		if (null == image) {
			return new PhotoDownload(11, null);
		}
		ImagePyramid source;

		SendNodeFactory snFactory = kpsService.getSendNodeSet();
		ImageRectUniTile imageTile = fetchPhotoInfo(snFactory, image.getDuid());
		
		// Both checks are needed: fetchPhotoInfo returns the raw payload, which may be null, and a
		// tile can carry an error code instead of data.
		if(null != imageTile && 0 == imageTile.getErrorCode()) {

			source = imageTile.getTileSet();
			PyramidParam imageParam = source.getParams();
	
			PhotoDownload result;
	
			ViewMetrics target = new ViewMetrics();
			PropertyBag bag = imageTile.getProperty();
			target.load(bag, false);
	
			rootElement = XmlUtil.createDocument(PYRAMID_TAG);
			element = XmlUtil.addChild(rootElement, PYRAMID_DIMENSIONS_TAG);
	
			// The last layer index is layers - 1, cast to byte: for 5 layers the dimensions of
			// layer 4 are written.
			int layers = source.getLayerCount();
	
			element.setAttribute(WIDTH_ATTR, String.valueOf(imageParam
					.getLayerWidth((byte) (layers - 1))));
	
			element.setAttribute(HEIGHT_ATTR, String.valueOf(imageParam
					.getLayerHeight((byte) (layers - 1))));
	
			element = XmlUtil.addChild(rootElement, ORIGINAL_DIMENSIONS_TAG);
	
			element.setAttribute(WIDTH_ATTR, bag.getString("Width [Pixels]"));
	
			element.setAttribute(HEIGHT_ATTR, bag.getString("Height [Pixels]"));
	
			element = XmlUtil.addChild(rootElement, TILE_TAG);
			element.setAttribute(WIDTH_ATTR, String.valueOf(imageParam
					.getSizeX()));
			element.setAttribute(HEIGHT_ATTR, String.valueOf(imageParam
					.getSizeY()));
	
			element = XmlUtil.addChild(rootElement, LAYER_TAG);
			element.setAttribute(COUNT_ATTR,
					String.valueOf(source.getLayerCount()));
	
			// Only the exact string true adds the description block. Any other value, or none,
			// omits it.
			value = request.getDescription();
			if ((null != value) && value.equals("true")) {
	
				Element metaChild;
	
				Element descriptionChild = XmlUtil.addChild(rootElement,
						DESCRIPTION_TAG);
	
				descriptionChild
						.setAttribute(NAME_ATTR, StringUtils
								.escape(bag.getString("Name")));
	
				descriptionChild.setAttribute(SIZE_ATTR, bag.getString("Size [Bytes]"));
				descriptionChild.setAttribute(DUID_ATTR, image.getDuid().toString());
				
				// The timestamp goes straight into Date, whose toString formats it in the default
				// time zone.
				long timestamp = bag.getLongOrZero("DateModified");
				
				descriptionChild.setAttribute(DATE_MODIFIED_ATTR, new Date(timestamp).toString());
				descriptionChild.setAttribute(BIT_DEPTH_ATTR, bag.getString("BitDepth"));
	
				// Each property with a non-null key and value, whose key is not in the dialog's
				// exclude list, becomes a meta child. Its key and value are set as they are,
				// unlike the escaped name above.
				for (Iterator i = bag.iterator(); i.hasNext();) {
					String key, val;
					Map.Entry nextEntry = (Map.Entry) i.next();
					key = (String) nextEntry.getKey();
					val = (String) nextEntry.getValue();
					if ((null != val) & (null != key)) {
						if (false == KPSPropertiesDialog.alExclude.contains(key)) {
							metaChild = XmlUtil.addChild(descriptionChild,
									META_TAG);
							metaChild.setAttribute("key", key);
							metaChild.setAttribute("value", val);
						}// exclude invalid
					}// exclude invalid
				}// iterator over metadata
	
			}// description expected
	
			String payload = XmlUtil.toXmlString(rootElement.getOwnerDocument());
			result = new PhotoDownload(
					106, payload);
			return result;
		}
		else {
			return new PhotoDownload(11, null);
		}

	}

	/**
	 * called when client validates uploaded files or uploads a file
	 * 
	 * @param request
	 */
	public PhotoDownload handleUpload(PhotoRequest request) {
		// upon validation, divide request to single file names
		String validation = request.getUploadValidate();
		// Validation and upload are exclusive. A request with a validation list is answered here,
		// and any file part it carries is ignored.
		if (null != validation) {
			// file names are delimited by |
			String[] paths = validation.split("\\|");

			// Example: "a/x.jpg|b/y.png" tries to delete photos/x.jpg and photos/y.png under the
			// uid directory. validated is the number of deletes that succeeded, so names with no
			// file are not counted.
			int count = 0;
			// uidDirectory must be set before this runs, because new File(null) throws
			// NullPointerException.
			File imgDir = new File(new File(uidDirectory), "photos");
			// delete every path in array
			for (int i = 0; i < paths.length; ++i) {
				// only the name is used, the upload path is fixed
				File f = new File(paths[i]);
				File live = new File(imgDir, f.getName());
				if (live.delete()) {
					count++;
				}
			}
			// reply with a XML having the number

			Element rootElement = XmlUtil.createDocument(UPLOAD_TAG);
			rootElement.setAttribute(VALIDATED_ATTR, Integer.toString(count));
			String payload = XmlUtil.toXmlString(rootElement
					.getOwnerDocument());
			return new PhotoDownload(130, payload);

		}

		// The reply is wrapped as html, body, upload, unlike the bare upload element of the
		// validation reply. Both replies use type 130.
		Part part = (Part) request.getUploadFile();
		if (null != part) {
			Element rootElement = XmlUtil
					.addChild(XmlUtil.addChild(XmlUtil
							.createDocument("html"), "body"), UPLOAD_TAG);

			// Stays false unless an image/ content type is written successfully, so other content
			// types are reported as fail.
			boolean writeStatus = false;
			// assert file is image
			if (part.getContentType().startsWith("image/")) {
				// upload path is fixed
				File targetDir = new File(this.uidDirectory);
				File imgDir = new File(targetDir, "photos");
				// create directory "photos", if not present
				if (false == imgDir.exists()) {
					imgDir.mkdirs();
				}
				// only the name is used, so the file stays in the upload directory
				File live = new File(imgDir, new File(part.getFilename()).getName());
				// write file in binary mode
				writeStatus = writeFile(live, request.getBinaryQuery(),
						part.getStart(), part.getLength());
			}
			if (writeStatus) {
				// the file is defined correctly
				rootElement.setAttribute(STATUS_ATTR, "success");
			} else {
				rootElement.setAttribute(STATUS_ATTR, "fail");
			}
			String payload = XmlUtil.toXmlString(rootElement
					.getOwnerDocument());

			return new PhotoDownload(130,
					payload);
		}
		// Reached only when the request has neither a validation list nor a file part.
		return null; // default
	}

	/**
	 * helper method for photo upload
	 * 
	 * @param file
	 *            destination file
	 * @param data
	 *            photo
	 * @param offset
	 *            offset of the photo data in byte array
	 * @param length
	 *            length of data in byte array
	 * @return status
	 */
	private static boolean writeFile(File file, byte[] data, int offset,
			int length) {
		// Null arguments are a programming error and throw, while a bad range or an I/O failure
		// only returns false.
		if ((file == null) || (data == null)) {
			throw new IllegalArgumentException(
					"File name or bytes is null - not allowed!");
		}
		// Rejects a range that runs past the array: offset 100 with length 950 on a 1000-byte
		// array returns false without creating the file.
		if (offset + length > data.length) {
			return false;
		}
		FileOutputStream outputStream = null;
		try {
			// An existing file of the same name is truncated and overwritten.
			outputStream = new FileOutputStream(file);
			outputStream.write(data, offset, length);
			outputStream.flush();
			return true;
		} catch (FileNotFoundException fnfe) {
            DebugLog.logError(fnfe, LogLevel.ERROR);
			return false;
		} catch (IOException ioex) {
			DebugLog.logError(ioex, LogLevel.ERROR);
			return false;
		} finally {
			// close runs on every path, including the returns inside the catch blocks. A close
			// failure is logged but does not change the returned status.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ioex) {
                    DebugLog.logError(ioex,
                            LogLevel.ERROR);
				}
			}
		}
	}

	/**
	 * called when client requests download of single file
	 * 
	 * @param request
	 */
	public PhotoDownload handleDownload(PhotoRequest request) {
		// Only originals are subject to the download ban, and that check comes before the photo
		// lookup.
		final boolean original = request.isOriginals();
		
		if (original && downloadForbidden) {
			return new PhotoDownload(12,
					null);
		}
		if (null == findPhoto(request)) {
			return new PhotoDownload(11, null);
		}

		// A non-original download is a rendered JPEG at the watermark size, or at the download
		// view's default size when watermarking is off.
		if (!original) {
			Image2 image2 = findPhoto(request);
			Duid duid = image2.getDuid();

			int sizeX = 0;
			int sizeY = 0;
			WatermarkSettings drmConfigurator = kpsService.getDRMConfiguration();
			if(drmConfigurator.isEnabled()) {
				Dimension configureDimensions = drmConfigurator.getSize();
				sizeX = configureDimensions.width;
				sizeY = configureDimensions.height;
			}
			else {
				sizeX = PhotoDownloadView.DEFAULT_SIZE.width;
				sizeY = PhotoDownloadView.DEFAULT_SIZE.height;
			}
			
			byte[] byteArray = renderPhoto(duid, sizeX, sizeY);

			// The header response carries the byte count and photo name. The body then goes out
			// unchunked in pieces of up to 8192 bytes. Type 112 is returned after the data has
			// been written straight to the connection, and also after a send error, which is only
			// logged.
			Object[] responseBreif = {new Integer(byteArray.length),
					image2.getName()};
			PhotoDownload result = new PhotoDownload(
					110,
					responseBreif);

			result.send(request.getConnection());

			try {
				sendStream(request.getConnection(), new ByteArrayInputStream(
						byteArray), false);
			} catch (IOException iox) {
                DebugLog.logError(iox);
			}

			return new PhotoDownload(
					112,
					null);
		}

		// Originals are read from the photo's path on disk and streamed by sendFile.
		String uri = findPhoto(request).getPath();

		File f = new File(uri);
		return sendFile(request.getConnection(), f);
	}

	/**
	 * The photo id holds comma-separated duids. For originals, every duid must resolve to a photo,
	 * or the whole request gets type 11. Otherwise the ids are parsed into Duid values, and each
	 * one is rendered later on the zip thread.
	 */
	public PhotoDownload handleZipRequest(PhotoRequest request) {
		String csvDuids = request.getPhotoId();
        DebugLog.debug("-> Request Zip: " + csvDuids);
		final boolean wgetRequest = request.isOriginals();

		if (wgetRequest && downloadForbidden) {
			return new PhotoDownload(12,
					null);
		}

		if (null == csvDuids) {
			return new PhotoDownload(11, null);
		}
		// Trailing empty strings are dropped by split: an id of "," yields an empty array, so
		// paths stays empty and type 11 is returned below.
		String[] duids = csvDuids.split(",");

		List paths = new ArrayList(duids.length);
		for (int i = 0; i < duids.length; i++) {
			if (wgetRequest) {
				Image2 data = findPhotoByDuid(duids[i]);
				if (null == data) {
					return new PhotoDownload(11, null);
				}
				String path = data.getPath();
				paths.add(new File(path));
			} else {
				paths.add(Duid.fromString(duids[i]));
			}
		}

		// The millisecond timestamp only labels the log lines and the worker thread. The client
		// receives the fixed name from ZipSource.
		String zipName = String.valueOf(new java.util.Date().getTime());

		if (paths.isEmpty()) {
			return new PhotoDownload(
					11, null);
		} else {
			ZipSource zipSource = new ZipSource(paths, wgetRequest);
            DebugLog.debug("<- Response Zip: zipped " +
                    paths.size() + " items");
			return sendZip(request, zipName, zipSource);
		}
	}

	/**
	 * Streams a zip built concurrently. The worker writes stored entries into a PipedOutputStream,
	 * while this thread sends a type 113 header and relays the connected PipedInputStream as type
	 * 114 chunks. The worker must close pout, or the read loop never reaches end of stream.
	 */
	private PhotoDownload sendZip(PhotoRequest request,
			final String zipName, final ZipSource source) {

		if (null == source) {
			String msg = "Could not find an entry for the zipped file: "
					+ zipName;
			DebugLog.log(msg, LogLevel.WARNING, true);
			
			return new PhotoDownload(116, msg);
		}

		final PipedInputStream pin;
		final PipedOutputStream pout;
		try {
			pin = new PipedInputStream();
			pout = new PipedOutputStream(pin);
		} catch (IOException x) {
            DebugLog.logError(x, LogLevel.ERROR);
			return new PhotoDownload(116, x.getMessage());
		}
		// Shared between the two threads. It is set when the client stops accepting chunks and
		// checked by the worker before each entry, so it stops producing data nobody reads.
		final AtomicBoolean cancelled = new AtomicBoolean(false);

		Runnable r = new Runnable() {
			public void run() {
				try {
					// Everything the worker writes passes through the pipe, so it blocks whenever
					// the sending thread falls behind.
					ZipWriter writer = ZipWriter.createStored(pout);

					for (int i = 0, n = source.entries.size(); i < n; i++) {
						if (cancelled.get()) {
							return;
						}

						InputStream in = null;
						if (source.isFromFiles()) {
							writer.addFileUnique((File) source.entries.get(i));
						} else {
							// A duid entry costs a blocking info fetch and a full render on this
							// worker thread, using the same size rules as handleDownload. It is
							// stored under the photo's name with a .jpg extension.
							Duid duid = (Duid) source.entries.get(i);

							SendNodeFactory snFactory = kpsService
									.getSendNodeSet();
							ImageRectUniTile tile = fetchPhotoInfo(snFactory,
									duid);

							PropertyBag bag = tile.getProperty();
							String label = bag.getString("Name");
							// The current time is the default when the photo has no modification
							// date.
							Long lastModified = bag.getLong("DateModified",
									System.currentTimeMillis());

							int sizeX = 0;
							int sizeY = 0;
							WatermarkSettings drmConfigurator = kpsService.getDRMConfiguration();
							if(drmConfigurator.isEnabled()) {
								Dimension configureDimensions = drmConfigurator.getSize();
								sizeX = configureDimensions.width;
								sizeY = configureDimensions.height;
							}
							else {
								sizeX = PhotoDownloadView.DEFAULT_SIZE.width;
								sizeY = PhotoDownloadView.DEFAULT_SIZE.height;
							}
							byte[] fileBytes = renderPhoto(duid, sizeX, sizeY);
							
							in = new ByteArrayInputStream(fileBytes);
							writer.addStreamUnique(FileNameUtils
									.withExtension(label, ".jpg"), in, lastModified
									.longValue());
						}

					}
					writer.finish();

                    DebugLog.debug("<- Response Donwload zipped file: " +
                            zipName + " finished zipping.");

				} catch (IOException iox) {
					// log only if not requested by the client 
					if(false == cancelled.get()) {
						// Once cancelled, the sending side has closed pin, which makes further
						// pipe writes fail. Those expected failures are not logged.
						DebugLog.logError(iox, LogLevel.WARNING);
					}
				} finally {
					// pout is closed on every path, so the reader's loop ends even when zipping
					// fails part way.
					try {
						pout.close();
					} catch (IOException x) {
                        DebugLog.logError(x, LogLevel.ERROR);
					}
				}
			}
		};

		// Started before the header is sent. From here on both threads run, and they meet only
		// through the pipe and the cancelled flag.
		Thread t = new Thread(r, "Qnext zipping " + "zip- " + zipName
				+ " thread");
		t.start();

		// The header gets ZipSource's size hint of -1, because the total length is not known
		// before zipping ends.
		Object[] responseBreif = {source.getSizeHint(), source.getZipName()};
		PhotoDownload result = new PhotoDownload(
				113, responseBreif);

		result.send(request.getConnection());

		try {
			// sendStream returns false when a chunk cannot be sent. The worker is then told to
			// stop and type 112 is returned, otherwise type 115. An IOException while reading also
			// gives 115. In every case pin is closed, which makes any later worker write fail.
			boolean success = sendStream(request.getConnection(), pin, true);
            DebugLog.debug("<- Response Donwload zipped file: " +
                    zipName + " finished sending.  isSuccess: " + success);
			if (false == success) {
				cancelled.set(true);
				result = new PhotoDownload(
						112, null);
			} else {
				result = new PhotoDownload(115, null);
			}
		} catch (IOException iox) {
            DebugLog.logError(iox, LogLevel.ERROR);
			result = new PhotoDownload(115,
					null);
		} finally {
			try {
				pin.close();
			} catch (IOException x) {
                DebugLog.logError(x, LogLevel.ERROR);
			}
		}
		return result;
	}

	/**
	 * Sends a type 110 header with the file's length and name, then streams the file unchunked and
	 * returns type 112. A file that cannot be opened gives type 116 with the exception message
	 * instead.
	 */
	private PhotoDownload sendFile(HTTPConnect connection, File f) {

		FileInputStream in;
		try {
			in = new FileInputStream(f);
		} catch (FileNotFoundException x) {
            DebugLog.logError(x, LogLevel.ERROR);
			return new PhotoDownload(116, x.getMessage());
		}
		long total = f.length();

		if (total > Long.MAX_VALUE) {
			String msg = "Cannot transfer so big file: " + f + " [" + total
					+ ']';
			DebugLog.log(msg,
					LogLevel.ERROR, true);
			return new PhotoDownload(116, msg);
		}

		Object[] responseBreif = {new Integer((int) total), f.getName()};
		PhotoDownload result = new PhotoDownload(
				110, responseBreif);

		result.send(connection);

		try {
			// An empty file sends only the header.
			if (total > 0) {
				sendStream(connection, in, false);
			}
		} catch (IOException iox) {
            DebugLog.logError(iox, LogLevel.ERROR);
		} finally {
			// A failure to close the input is ignored, because the transfer has already ended.
			try {
				in.close();
			} catch (IOException x) {
			}
		}
        DebugLog.debug("<- Response Donwload: " + f + " total length=" +
                total);
		return new PhotoDownload(112, null);
	}

	/**
	 * sends the bytes of the stream to the connection in chunks
	 * 
	 * @param connection
	 * @param pin
	 * @param chunked
	 * @return true on success, false upon client request
	 * @throws IOException
	 */
	private boolean sendStream(HTTPConnect connection, InputStream pin,
			boolean chunked) throws IOException {
		// Reads up to 8192 bytes at a time. A short read is copied into an exact-size array, while
		// a full read sends the buffer itself, which the next read overwrites after send returns.
		// An 18000-byte stream read in full buffers goes out as 8192, 8192 and 1616 bytes.
		byte[] buffer = new byte[8192];
		int bcount;
		PhotoDownload result;

		while ((bcount = pin.read(buffer)) != -1) {
			byte[] chunk;
			if (bcount < buffer.length) {
				chunk = new byte[bcount];
				System.arraycopy(buffer, 0, chunk, 0, chunk.length);
			} else {
				chunk = buffer;
			}
			
			// Chunked type 114 is used by sendZip, plain type 111 by single-file downloads.
			if(chunked) {
				result = new PhotoDownload(114,
						chunk);
			}
			else {
				result = new PhotoDownload(111,
						chunk);
			}
			
			boolean success = result.send(connection);
			// A failed send ends the transfer at once and leaves the rest of the stream unread.
			if (false == success) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Holds the zip entries: File objects for originals, or Duid values for rendered photos, as
	 * chosen by fromFiles. sendZip's worker casts each entry according to that flag, so the list
	 * must hold only one kind.
	 */
	private static class ZipSource {

		private static final String ZIP_NAME = "QnextPhotoShare.zip";

		private final List entries;

		private final boolean fromFiles;

		public ZipSource(List paths, boolean wgetRequest) {
			this.entries = paths;
			this.fromFiles = wgetRequest;
		}

		public Integer getSizeHint() {
			// -1 is passed on as the header's size.
			return -1;
		}

		public String getZipName() {
			return ZIP_NAME;
		}

		public boolean isFromFiles() {
			return fromFiles;
		}
	}

	/**
	 * Checks the request's parameters in a fixed priority order and returns on the first match, so
	 * a request with both pyramid and size parameters counts as a pyramid request. Examples: no
	 * parameters gives 100, only an album gives 101, and an album plus a photo name without an id
	 * gives 102.
	 */
	@Override
	protected int responseTypeOf(RequestInfo request) {

		int returnValue = -1;
		PhotoRequest photoRequest = (PhotoRequest) request;

		String pyramid = photoRequest.getPyramid();
		if (null != pyramid) {
			returnValue = 106;
			return returnValue;
		}

		Integer sizeX = photoRequest.getSizeX();
		Integer sizeY = photoRequest.getSizeY();
		if ((null != sizeX) || (null != sizeY)) {
			returnValue = 105;
			return returnValue;
		}

		String htmlParam = photoRequest.getHtmlParam();
		if (null != htmlParam) {
			returnValue = 0;
			return returnValue;
		} 
		
		String image = photoRequest.getImage();
		if (null != image) {
			returnValue = 108;
			return returnValue;
		} 
		
		if (null != photoRequest.getScriptParam()) {
			returnValue = 2;
			return returnValue;
		} 
		
		String styleParam = photoRequest.getStyleParam();
		// The style parameter must be exactly true. Any other value falls through to the checks
		// below.
		if ((null != styleParam) && "true".equals(styleParam)) {
			returnValue = 1;
			return returnValue;
		} 
		
		if (null != photoRequest.getZip()) {
			returnValue = 120;
			return returnValue;
		} 
		
		if (null != photoRequest.getDownload()) {
			returnValue = 110;
			return returnValue;
		} 
		
		if (photoRequest.isUpload()) {
			returnValue = 130;
			return returnValue;
		}

		String album = photoRequest.getAlbum();
		String photo = photoRequest.getPhoto();
		String photoId = photoRequest.getPhotoId();

		// A photo id alone, with no album, skips both checks and ends up as tile data, type 102.
		if ((null == album) && (null == photoId)) {
			returnValue = 100;
			return returnValue;
		}

		if ((null == photo) && (null != album) && (null == photoId)) {
			returnValue = 101;
			return returnValue;
		}

		TileId tileId = photoRequest.getTile();
		if(null != tileId) {
			returnValue = 102;
			return returnValue;
		}
		
		
		returnValue = 102;
		return returnValue;
	}

	/**
	 * Every connection becomes a PhotoRequest regardless of requestSource. The casts in
	 * responseTypeOf, createResponse and resourceFor depend on this.
	 */
	@Override
	public RequestInfo createRequest(HTTPConnect connection, int requestSource) {
		return new PhotoRequest(connection);
	}

	@Override
	public HttpResponse createResponseFor(int responseType, Object responseBrief) {
		return new PhotoDownload(responseType, responseBrief);
	}

	/**
	 * Types 0, 1 and 2, for html, script and style requests, have no case here, so this method
	 * returns null for them, as it does for an upload request that handleUpload answers with null.
	 */
	@Override
	public HttpResponse createResponse(RequestInfo request) {

		PhotoRequest photoRequest = (PhotoRequest) request;

		HttpResponse response = null;

		int responseType = responseTypeOf(photoRequest);
		switch (responseType) {
		case 108:
			response = serveResource(photoRequest);
			break;
		case 100:
			response = listAlbums(photoRequest);
			break;
		case 101:
			response = getAlbumXml(photoRequest);
			break;
		case 106:
			response = getPhotoXml(photoRequest);
			break;
		case 105:
			response = getReducedJpeg(photoRequest);
			break;
		case 102:
			response = getPhotoData(photoRequest);
			break;

		case 120:
			response = handleZipRequest(photoRequest);			
			break;

		case 110:
			response = handleDownload(photoRequest);
			break;

		case 130:
			response = handleUpload(photoRequest);
			break;
		default:
			break;
		}
		return response;
	}

	/**
	 * Settings come from the PhotoConfig singleton.
	 */
	@Override
	protected BaseService getSettings() {
		return PhotoConfig.getInstance();
	}

	/**
	 * Resources are looked up relative to KPSService, the same base serveResource uses.
	 */
	@Override
	protected Class getResourceBase() {
		return KPSService.class;
	}

	/**
	 * Paths containing a duid are answered by the photo handlers, and all other paths by the base
	 * class resource lookup.
	 */
	@Override
	protected HttpResponse resourceFor(RequestInfo request) {
		String resource = request.getResource();

		HttpResponse result;
		
		// find() accepts the pattern anywhere in the path, not only as the whole path. A slash
		// followed by 19 digits, as in "/1234567890123456789/x.xml", makes this a photo request.
		Matcher m = duidPattern.matcher(resource);
		boolean isDuidRequest = m.find();
		if(isDuidRequest) {
			// a photo request, not a resource request
			
			PhotoRequest photoRequest = (PhotoRequest) request;
			
			// The path suffix picks the handler, ignoring case: a path ending in xml gets
			// getPhotoXml, one ending in reduced.jpg gets getReducedJpeg, and anything else gets
			// tile data. The photo itself is found through the request's photo id.
			if (resource.toUpperCase().endsWith("XML")) {
				result = getPhotoXml(photoRequest);
			} else if (resource.toUpperCase().endsWith("REDUCED.JPG")) {
				result = getReducedJpeg(photoRequest);
			} else {
				result = getPhotoData(photoRequest);
			}
		}
		else {
			result = super.resourceFor(request);
		}
		
		return result;
	}

	/**
	 * Fills the service's index page template: the debug flag becomes false, the trace mode none,
	 * and the escaped location name and zone name are inserted.
	 */
	@Override
	protected String readIndexHtml() {
		String result = super.readIndexHtml();

		String traceMode = "none";
		// template tokens to be replaced for this service
		String templateDebug = "isDEBUG = false;";
		String templateTrace = "TRACE_MODE = '" + traceMode + "';";
		String deviceName = StringUtils
				.escape(PhotoConfig.getInstance()
						.getLocationName(6));
		String zoneName = StringUtils.escape(this.zoneName);

		// The replacement values must line up by index with templateTokens: debug, trace, device
		// name, zone name.
		return StringUtils.replaceTokens(result, templateTokens,
				new String[] { templateDebug, templateTrace, deviceName, zoneName });
	}

}
