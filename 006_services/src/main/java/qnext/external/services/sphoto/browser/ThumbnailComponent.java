/*
 * Thumbnail cell for one Image2 photo, drawn with its file name and a rotatable image. The first
 * paint only subscribes the page's data listener and the model listener to the item. Each later
 * model change looks up a loader for the photo's path, creates the CachedImage once, and rotates
 * when the RotationDegree value changes. A failed load or paint removes the thumbnail from its
 * page through selectInParent. destroy marks the component finished, which the model listener
 * checks, and unsubscribes only if the first paint had subscribed.
 */
package qnext.external.services.sphoto.browser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.interf.EdtDispatcher;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.develop.measure.CallProfiler;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.loader.AbstractImageLoader;
import qnext.external.services.lib.image.loader.LoaderCache;
import qnext.external.services.sphoto.core.selection.RotatableThumbnail;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.album.tree.AlbumTreeView;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.imageloader.CachedImage;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.imageloader.ImageLoaderThread;
import qnext.external.services.sphoto.imageloader.ImageLoaderThreadProvider;

public class ThumbnailComponent extends RotatableThumbnail
{
  private CachedImage cachedImage;
  private boolean loaded = false;
  private boolean highlighted = false;
  private File file;
  private ImageLoaderThread imageLoader;
  private static final CallProfiler profiler = null;

  private int state = 0;
  /**
   * Stops early once the component is destroyed, when the loader thread is stopped, or when no
   * cache exists. When the image is first created, the current and target angles are set straight
   * to the item's angle, so it starts there without rotateTo. Afterwards a changed angle, for
   * example 0 to 90, goes through rotateTo. A repaint follows every call that gets this far.
   */
  private EdtDispatcher modelListener = new EdtDispatcher()
  {
    public void handle(Object o)
    {
      if (1 == ThumbnailComponent.this.state) {
        return;
      }

      String path = ((Image2)ThumbnailComponent.this.photoItem).getPath();
      int targetAngle = ThumbnailComponent.this.photoItem.getInt("RotationDegree", 0);

      if (ThumbnailComponent.this.imageLoader.isStopped())
      {
        return;
      }

      LoaderCache cache = ThumbnailComponent.this.imageLoader.getImageCache();
      if (null == cache) {
        return;
      }
      if (null == cache) {
        return;
      }
      AbstractImageLoader loader;
      try {
        loader = cache.getLoader(path);
      }
      catch (ImageLoadException ofe)
      {
        DebugLog.log("SharerThumbnailComponent: " + ofe.getMessage(), DebugLog.LogLevel.ERROR, false);
        return;
      }
      if ((ThumbnailComponent.this.cachedImage == null) && (loader != null))
      {
        ThumbnailComponent.this.cachedImage = new CachedImage(loader);

        ThumbnailComponent.this.cachedImage.setListener(new CachedImage.ImageLoadListener()
        {
          // A load error removes this thumbnail from the page.
          public void onError(ImageLoadException e)
          {
            ThumbnailComponent.this.selectInParent();
          }

          // Does nothing while imageSettings is null; otherwise it reloads the settings from the
          // item and repaints.
          public void onLoaded() {
            if (null == ThumbnailComponent.this.imageSettings) {
              return;
            }
            ThumbnailComponent.this.imageSettings.load(ThumbnailComponent.this.photoItem, false);

            ThumbnailComponent.this.getComponent().repaint();
          }
        });
        ThumbnailComponent.this.cachedImage.setLoader(ThumbnailComponent.this.imageLoader);

        ThumbnailComponent.this.currentAngle = ThumbnailComponent.this.targetAngle = targetAngle;
      }

      if (targetAngle != ThumbnailComponent.this.targetAngle)
      {
        ThumbnailComponent.this.rotateTo(targetAngle);
      }
      ThumbnailComponent.this.getComponent().repaint();
    }
  };

  /**
   * The panel's skin must be an ImageLoaderThreadProvider. Album tree views show no check box.
   */
  public ThumbnailComponent(PhotoBrowseView browseView, ThumbnailPanel parent, File f, Image2 item)
  {
    super(browseView, parent, item);
    file = f;
    if ((browseView instanceof AlbumTreeView))
    {
      setCheckBoxShown(false);
    }

    imageLoader = ((ImageLoaderThreadProvider)parent.getSkin()).getImageLoaderThread();
  }

  public String getTitle() {
    return file.getName();
  }

  /**
   * Background and label are drawn on every paint. The first paint only subscribes the listeners,
   * so loading starts when the thumbnail is first shown, and the image appears from the next paint
   * on. Movies get their icon drawn over the image.
   */
  public void paintContent(Graphics g)
  {
    Rectangle bounds = null;
    Graphics2D g2d = (Graphics2D)g;

    paintBackground(g);
    paintLabel(g, file.getName());
    if (!loaded) {
      loaded = true;
      Image2 imageModel = (Image2)photoItem;
      imageModel.addListener(imageLoader, page.getDataListener());
      imageModel.addListener(imageLoader, modelListener);
      return;
    }

    bounds = getContentBounds();
    paintRotated(g2d, bounds.x, bounds.y, bounds.width, bounds.height);
    if (true == isMovie())
    {
      paintIcon(g);
    }
  }

  /**
   * Draws nothing until an image exists. Any paint failure is printed and the thumbnail is
   * removed.
   */
  public void paintContent(Graphics2D g, int x, int y, int w, int h)
  {
    try {
      if (cachedImage != null) {
        cachedImage.paint(g, 0, 0, w, h);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      selectInParent();
    }
  }

  /**
   * Off the event dispatch thread, the method reposts itself with invokeLater and returns. On that
   * thread, it passes this component's position among its parent's children to page.removeIndex,
   * which relies on child order matching the page's order. A component with no parent is left
   * alone.
   */
  private void selectInParent() {
    if (false == SwingUtilities.isEventDispatchThread())
    {
      try {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run() {
            try {
              ThumbnailComponent.this.selectInParent();
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
      catch (Exception ee) {
        ee.printStackTrace();
      }
      return;
    }

    JComponent component = getComponent();
    Container parent = component.getParent();
    if (null == parent) {
      return;
    }

    Component[] components = parent.getComponents();
    for (int i = 0; i < components.length; i++)
    {
      if (component == components[i]) {
        page.removeIndex(i);
        return;
      }
    }
  }

  public void onReady() {
  }

  /**
   * Repaints only when the value actually changes.
   */
  public void setHighlighted(boolean highlighted) {
    boolean repaint = highlighted != this.highlighted;
    this.highlighted = highlighted;
    if (repaint) {
      getComponent().repaint();
    }
  }

  public void setImageHolder(ImageHolder image)
  {
  }

  /**
   * The first call sets state to 1 and carries on; any later call returns at once. Listeners are
   * removed only if paintContent added them, and the superclass is destroyed after that.
   */
  public void destroy()
  {
    if (state == 0)
    {
      synchronized (this) {
        if (state == 0) {
          state = 1;
        }
      }
    }
    else {
      if (state == 1) {
        return;
      }
    }
    if (loaded) {
      Image2 imageModel = (Image2)photoItem;
      imageModel.removeListener(page.getDataListener());

      imageModel.removeListener(modelListener);
    }

    super.destroy();
  }
}
