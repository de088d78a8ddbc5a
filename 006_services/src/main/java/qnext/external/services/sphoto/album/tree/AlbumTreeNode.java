/*
 * Holds one album per tree node, with the album-less node serving as root, and builds a square
 * framed thumbnail icon from the album's cover photo. loadThumbnail finds the cover photo, gets
 * its loader from the image loader thread's cache and wraps it in a CachedImage. That
 * CachedImage's listener composes the icon once the image is loaded and posts a nodeChanged to the
 * Swing event thread. A missing cover, photo or loader, or a failed loader lookup, clears both
 * thumbnail fields instead. The loaded flag is set when loadThumbnail starts and is cleared only
 * through setLoaded.
 */
package qnext.external.services.sphoto.album.tree;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import qnext.external.services.common.data.Duid;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.TransformCache;
import qnext.external.services.lib.image.loader.AbstractImageLoader;
import qnext.external.services.lib.image.loader.LoaderCache;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.imageloader.CachedImage;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.imageloader.ImageLoaderThread;

/** 
 * Tree node for a single album; the root node has no album.
 */
public class AlbumTreeNode extends DefaultMutableTreeNode {
	
	private Album album;

	private ImageLoaderThread imageLoader;
	private ImageIcon thumbnail;
	private CachedImage thumbnailRenderer;
		
	/** Whether loading the thumbnail has been started. */
	private boolean loaded;



	/** Node without an album, used as root. */
	public AlbumTreeNode (ImageLoaderThread imgLoader) {
		imageLoader = imgLoader;
	}
	
	
	
	/** Node carrying an album. */
	public AlbumTreeNode (ImageLoaderThread imgLoader, Album costumer) {
		this(imgLoader);
		
		album = costumer;
	}
	
	
	
	/**	Get the album name, or null for the root. */
	public String getAlbumName () {
		return (null == album) ? null : album.getName();
	}
	
	
	
    @Override
	public String toString	() {
		return getAlbumName();
	}



	/** Build the thumbnail icon from the album cover, framed by the view's icons. */
	public void loadThumbnail (final int size, final DefaultTreeModel model, final AlbumTreeView view) {
		
		// This is set before any early return, so a node without a usable cover still reports
		// isLoaded() true until setLoaded(false) is called.
		loaded = true;
		// This needs a non-null album, so it must not be called on the root node.
		Duid cover = album.getCover();

		if (null == cover) {
			clearThumbnail();
			return;
		}

		Image2 ptm = (Image2) album.findPhotoByDuid(cover);

		if (null == ptm) {
			clearThumbnail();
			return;
		}

		LoaderCache cache = imageLoader.getImageCache();
		AbstractImageLoader loader;

		try {
			loader = cache.getLoader(ptm.getPath());
		} 
		catch (ImageLoadException h1) {
			DebugLog.log ("KPSAlbumTreeNode: " + h1.getMessage(), DebugLog.LogLevel.ERROR, false);

			clearThumbnail();
			return;
		}

		if (null == loader) {
			clearThumbnail();
			return;
	 	}

		// Each call replaces the previous renderer and listener, so only the newest renderer is
		// reachable through getThumbnailRenderer.
		thumbnailRenderer = new CachedImage(loader);
		thumbnailRenderer.setLoader(imageLoader);
		thumbnailRenderer.setListener(new CachedImage.ImageLoadListener() {

			public void onError(ImageLoadException h1) { 
			}

			public void onLoaded() {
				// The icon is composed in layers: the shared icon is scaled to size by size, the
				// photo is painted over it, and the normal icon is drawn on top.
				BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_4BYTE_ABGR);

				ImageIcon normalIcon = view.getPhotoIcon();
				ImageIcon sharedIcon = view.getSharedPhotoIcon();

				Graphics2D			gx = (Graphics2D)img.getGraphics();

				gx.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				gx.drawImage(sharedIcon.getImage(), 0, 0, size, size, null);

				gx.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

				int x = 2;
				int y = 2;
				int border = 2;
				// For example, size 32 with a 2-pixel border gives w = h = 28, the area passed to
				// the rotation transform at offset (2, 2).
				int w = size - 2 * border;
				int h = size - 2 * border;

				int rotation = ptm.getInt("RotationDegree", 0);
				int origWidth = loader.getWidth();
				int origHeight = loader.getHeight();
            	AffineTransform rotationTransform = TransformCache.getInstance().getTransform(
                        rotation, x, y, w, h, origWidth, origHeight);

                // previousTransform stays null when no rotation transform is returned, so the
                // restore below runs only after a rotated paint.
                AffineTransform previousTransform = null;
                if (null != rotationTransform) {
                    previousTransform = gx.getTransform();
                    gx.transform(rotationTransform);
                }
				
				thumbnailRenderer.paint (gx, 0, 0, w, h);
				
                if (null != previousTransform) {
                    gx.setTransform(previousTransform);
                }
                // Bicubic interpolation is switched back on so the overlay icon scales smoothly to
                // the full size.
                gx.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				gx.drawImage(normalIcon.getImage(), 0, 0, size, size, null);

				gx.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

				thumbnail = new ImageIcon(img);

				// The model is notified on the Swing event thread, because the tree repaints the
				// node from that notification.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						model.nodeChanged(AlbumTreeNode.this);
					}
				});
			}
		});

		thumbnailRenderer.paint(null, 0, 0, size, size);
	}

	private void clearThumbnail() {
		thumbnailRenderer = null;
		thumbnail = null;
	}
	
	public ImageIcon getThumbnail() {
		return thumbnail;
	}


	
	public CachedImage getThumbnailRenderer () {
		return thumbnailRenderer;
	}	
	
	
	
	public int getPhotoCount () {
		return album.getPhotos().size();
	}


	@Override
	public boolean isLeaf() {
		// Every node that carries an album is a leaf, so the tree shows a single level of albums
		// under the root.
		return !this.isRoot();
	}


	@Override
	public boolean isRoot() {
		// An album-less node counts as root, whether or not it has a parent in the tree.
		return null == album;
	}
	
	
	
	public Album getAlbum () {
		return album;
	}


	
	public boolean isLoaded() {
		return loaded;
	}


	
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
