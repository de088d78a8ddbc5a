/*
 * Serves one photo of an album to tile-based consumers. connectItem walks the album tree to find
 * the matching photo and records its path, and connectImage opens a loader for that path on first
 * use and fits the viewing area maxSize to the image's aspect ratio. handleAdd replies with one
 * node reference per pyramid tile, or five plus one combined tile when there are more than five.
 * handleRemove answers attribute queries, and the inner RegionRequestHandler extracts pixel
 * regions and passes them to the registered PhotoEventListener. Each entry point calls
 * connectImage first, so connectItem must already have set path and imageSource, otherwise
 * connectImage throws IllegalStateException.
 */
package qnext.external.services.sphoto.connector;

import java.awt.Dimension;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.DuidRecord;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.client.NodeRef;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.send.AbstractNodeSender;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.loader.AbstractImageLoader;
import qnext.external.services.lib.image.loader.LoaderCache;
import qnext.external.services.lib.image.loader.MovieLoader;
import qnext.external.services.sphoto.attributes.AttributeLoader;
import qnext.external.services.sphoto.transfer2.TileImageLoader;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.imageloader.ImageLoaderThread;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.album.model.AlbumItem;
import qnext.external.services.sphoto.listener.PhotoActionListener;
import qnext.external.services.sphoto.listener.PhotoEventListener;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.external.services.sphoto.tile.TileContainer;

public class ImageItemConnector extends AlbumItemProvider {

	/**
	 * Created on first call to getSubTreeHandler and reused after that.
	 */
	private RegionRequestHandler itemInterface;

	/**
	 * Stays null until connectImage succeeds, and stays null after a failed load, so every reader
	 * checks it for null.
	 */
	private AbstractImageLoader image;
	
	private LoaderCache imageSource; 
	 	
	private String path;
	private File file;
	/**
	 * Set once a load throws ImageLoadException; after that connectImage returns at once and never
	 * retries.
	 */
	private boolean failed;

	/**
	 * Starts as the size from the settings and is overwritten in place by connectImage, so after
	 * connection it holds the fitted viewing size.
	 */
	private final Dimension maxSize; // maxSize: the maximum viewing area expected for this image
	/**
	 * May be null, as connectItem checks; passed to extractRoi for every region request.
	 */
	private final WatermarkSettings.WatermarkRenderer imageSettings;
	
	private PhotoEventListener callback;

	private ImageLoaderThread sourceFactory;

	public ImageItemConnector(ImageLoaderThread sourceFactory, Album context, WatermarkSettings options) { 

		super(context);
		this.imageSettings = options.createRenderer(); 
		this.maxSize = options.getSize(); 
		this.sourceFactory = sourceFactory;  
	}

	/**
	 * Replies through the update handler with a DuidRecord; the reference array stays null when
	 * the image could not be loaded.
	 */
	@Override
	protected void handleAdd(Message msg) {

		connectImage();

		NodeRef[] references = null;
		if (null != image) {

			// The pyramid is built from the fitted viewing size, not the full image, so the tile
			// count follows what will actually be shown.
			ImagePyramid pyramid = ImagePyramid.createForSize(maxSize.width, maxSize.height);
			List tiles = (List) pyramid.getAllTiles();

			// Example: 9 tiles gives n = 6, five binary tiles and a sixth TileContainer grouping
			// the rest; a request coming from that container gets n = 9 - 5 = 4 binary tiles.
			boolean combineTiles = tiles.size() > 5;
			int n = tiles.size();
			if (combineTiles)
				n = 6; // five tiles plus one combined tile
			
			if (msg.getPayload() instanceof TileContainer) {
				n = tiles.size() - 5;
				combineTiles = false;
			}
						
			references = new NodeRef[n];
			int i = 0;
			while (i < n) {
				TreeItem item = null;
			
				if (combineTiles && i == n - 1)
					// group of tiles together
					item = new TreeItem(TileContainer.tuid4);
				else
					item = new TreeItem(BinaryTileBase.tuid3);
				
				// Each reference carries its index and the total count n.
				references[i] = new NodeRef(null, item, i, n);
				i++;
			}
			
			// LATER optimize this
		}

		// The record is addressed to the container when the request came from a combined tile,
		// otherwise to the current photo.
		Image2 current = (Image2) getCurrentItem();
		Duid requestor;
		if(msg.getPayload() instanceof TileContainer)
			requestor = ((TileContainer) msg.getPayload()).getDuid();
		else
			requestor = current.getDuid();
		
		DuidRecord record = new DuidRecord(requestor, references);
		Message outMsg = new Message(record);			
		getUpdateHandler().onClose(outMsg);
	}

	/**
	 * Payload is a String array of attribute keys; unknown keys are ignored. Name, size and date
	 * read the File set by connectItem, size-like values fall back to 0 without a loader, and
	 * Type, Encoding and FrameRate are left out when they have no value.
	 */
	@Override
	protected void handleRemove(Message msg) {

		String[] keys = (String[]) msg.getPayload();
		long start = 0;
		// Timing covers connectImage plus the key loop and is logged with the photo's Duid only
		// when the measurement flag is on.
		if(true == TileImageLoader.measureImageLoad) {
			start = NativeCpuMeasure.currentTicksMillis();
		}
		connectImage();

		PropertyBag bag = new PropertyBag();

		for (int i = 0; i < keys.length; i++) {

			String key = keys[i];

			if (key.equals("Name"))
				bag.setString("Name", file.getName());
			else if (key.equals("Width [Pixels]"))
				bag.setInt("Width [Pixels]", (null != image ? image.getWidth() : Integer.parseInt("0")));
			else if (key.equals("Height [Pixels]"))
				bag.setInt ("Height [Pixels]", (null != image ? image.getHeight() : Integer.parseInt("0")));
			else if (key.equals("Size [Bytes]"))
				bag.setLong("Size [Bytes]", file.length());
			else if (key.equals("DateModified"))
				bag.setLong("DateModified", file.lastModified());
			else if (key.equals("BitDepth"))
				bag.setInt("BitDepth", (null != image ? image.getBitDepth() : Integer.parseInt("0")));
			else if (key.equals("RotationDegree"))
				bag.setInt("RotationDegree", getCurrentItem().getInt("RotationDegree", 0));
			else if (key.equals("Type")) {
				String type = null;
				if (null != image)
					type = image.getMediaType();

				if (null != type)
					bag.setString("Type", type);
			}
			else if (key.equals("Encoding")) {
				String encoding = null;
				if (null != image)
					encoding = image.getFormatName();

				if (null != encoding)
					bag.setString("Encoding", encoding);
			} 
			else if (key.equals("FrameRate")) {
				float frameRate = 0;
				if (null != image && image instanceof MovieLoader)
					frameRate = ((MovieLoader)image).getFrameRate();
					
				// do not return a frameRate of 0 for non-video assets.
				if (0 != frameRate) {
					bag.setFloat("FrameRate", frameRate);
				}								
			}
		}
		if(true == TileImageLoader.measureImageLoad){
			Duid uuid = ((Image2) getCurrentItem()).getDuid();
			long end = NativeCpuMeasure.currentTicksMillis();
			DebugLog.log("MeasurePhotoImageLoad", "" + uuid + ", " + start + ", " + end);
		}
		// Further attributes come from the loader itself, only when one exists.
		if (null != image)
			AttributeLoader.loadImageAttributes(image, bag);
		
		// set max viewing resolution
		bag.setInt("MaxAllowedHorizontalResolution", maxSize.width);
		bag.setInt("MaxAllowedVerticalResolution", maxSize.height);
		
		getChangeHandler().onShow(new Message(bag));
	}

	/**
	 * Synchronized so that concurrent callers cannot both open a loader or both adjust maxSize.
	 */
	protected synchronized void connectImage() {

		if (null == image) {
			
			if(true == failed)
				return;

			try {
				if (null == path)
					throw new IllegalStateException("SharerPhotoImage has not been connected.");

				// May throw ImageLoadException, handled below by marking the connector as failed.
				this.image = imageSource.getLoader(path);
			
				ImagePyramid pyramid = ImagePyramid.createForSize(image.getWidth(),
						image.getHeight());
				byte topLayer = pyramid.getTopLayerIndex();
				int fullWidth = pyramid.getParams().getLayerWidth(topLayer);
				int fullHeight = pyramid.getParams().getLayerHeight(topLayer);
	
				// portrait image: swap the axes of the viewing area
				if (fullWidth < fullHeight) {
					// flip width / height
					int switchHelper = maxSize.width;
					// Turns the viewing area to match a portrait image, e.g. 1024x768 becomes
					// 768x1024 for a 2000x3000 image.
					maxSize.width = maxSize.height;
					maxSize.height = switchHelper;
				}
				
				/* make sure the viewing area is a best fit for this image */
				if ((maxSize.width >= fullWidth) && (maxSize.height >= fullHeight)) /* If both axis are bigger */
				{
					/* just load the real image as it's smaller than the viewing region */
					maxSize.width = fullWidth;
					// The image fits completely, so the view shrinks to its real size and nothing
					// is scaled up, e.g. 800x600 inside 1024x768 gives 800x600.
					maxSize.height = fullHeight;
				} else {
					/* else, we need to adjust the view width and height to match the precise ratio */
					int xAspect = maxSize.width * fullHeight;
					// Cross-multiplying compares the two aspect ratios without division. Example:
					// area 1024x768, image 4000x2000 gives 2,048,000 against 3,072,000, so width
					// limits and height becomes round(1024*2000/4000) = 512.
					int yAspect = maxSize.height * fullWidth;
	
					if (xAspect != yAspect) {
						/* scale the image down in view, but keep ratio of image */ 
						if (xAspect < yAspect)
							/* x is limiting factor, scale y appropriate amount */
							maxSize.height = (int) Math.round((double) (maxSize.width * fullHeight) / fullWidth);
						else
							/* y is limiting factor, scale x appropriate amount */
							maxSize.width = (int) Math.round((double) (maxSize.height * fullWidth) / fullHeight);
					}
				}
			} catch (ImageLoadException e) {
				// The failure is logged and remembered; image stays null so callers fall back to
				// defaults.
				DebugLog.log("ImageItemConnector: " + e.getMessage(), DebugLog.LogLevel.ERROR, false);
				this.image = null;
				failed = true;
			}
		}
	}

	/**
	 * A PhotoEventListener registered here also becomes the callback that receives extracted
	 * regions.
	 */
	@Override
	public void registerListener(Marked w) {
		super.registerListener(w);
		if (w instanceof PhotoEventListener)
			setCallback((PhotoEventListener) w);
	}

	public void setCallback(PhotoEventListener listener) {
		callback = listener;
	} 

	@Override
	public JobListener getSubTreeHandler() {

		if (null == itemInterface)
			itemInterface = new RegionRequestHandler();
		return itemInterface;
	}

	/**
	 * Searches depth first: sub-albums before this album's own photos, stopping at the first
	 * match. On a match it records the image cache, path and File, and sets the renderer's angle
	 * from RotationDegree, default 0.
	 */
	@Override
	protected boolean connectItem(AlbumItem item) {

		boolean success = false;

		Album album = (Album) item;
		Iterator i = album.getSubAlbums().iterator();
		while (i.hasNext()) {

			Album subAlbum = (Album) i.next();
			if (connectItem(subAlbum)) {
				success = true;
				break;
			}
		}

		if (false == success) {

			i = album.getPhotos().iterator();
			while (i.hasNext()) {

				Image2 photo = (Image2) i.next();
				if (matchItem(photo)) {
					// TODO make it better...
					imageSource = sourceFactory.getImageCache();
					path = photo.getPath();
					file = new File(path);
					if(null != imageSettings)
						imageSettings.setAngle(photo.getInt("RotationDegree", 0));
					success = true;
					break;
				}
			}
		}

		return success;
	}

	private class RegionRequestHandler extends AbstractNodeSender.SubTreeHandler implements PhotoActionListener {
		
		/**
		 * A field, so the same one-element array is handed to extractRoi on every request and its
		 * value carries across calls.
		 */
		private int[] counter = new int[1];

		/**
		 * Payload is a ScaledRect array; the callback gets one ImageHolder per rectangle.
		 */
		public void onPhotoAction(Message intput) {

			if (null == intput)
				return;

			connectImage();

			ImageBuffer[] buffers = null;
			Message outMsg = null;

			ScaledRect[] rects = (ScaledRect[]) intput.getPayload();

			if (null != image)
				buffers = image.extractRoi(rects, counter, imageSettings); // LATER consider catching exception per tile 
				
			// Without a loader, or when extraction yields null, each rectangle gets an empty byte
			// buffer so the consumer still receives one holder per rectangle.
			if (null == buffers) {

				buffers = new ImageBuffer[rects.length];
				for (int i = 0; i < buffers.length; i++) {
					ImageBuffer buf = new ImageBuffer();
					buf.setBuffer(new byte[0]);
					buffers[i] = buf;
				}
			}			

			ImageHolder[] result = new ImageHolder[buffers.length];
			for (int i = 0; i < buffers.length; i++) {
				ImageHolder img = new ImageHolder();
				img.setLayer(rects[i]);
				img.setImageBuffer(buffers[i]);
				result[i] = img;
				// LATER move to loader 
			}
			outMsg = new Message(result);
			// The callback must have been set through registerListener or setCallback before any
			// region request arrives.
			callback.onImageEvent(outMsg); // LATER notify in the case of failed extraction
		}
	}
}
