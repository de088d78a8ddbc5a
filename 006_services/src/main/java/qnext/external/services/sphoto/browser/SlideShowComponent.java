/*
 * Slide view that shows one Image2 at a time. bindItem subscribes a model listener to the item. On
 * each change that listener fetches a loader for the item's path from the image loader's cache,
 * wraps it in a CachedImage once, and notifies the registered SlideShowListeners, which are
 * notified again when the image finishes loading. Painting goes through the custom PanelUI, which
 * draws the cached image rotated by the item's RotationDegree value. destroy releases the image
 * and unsubscribes from the bound item.
 */
package qnext.external.services.sphoto.browser;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

import qnext.external.services.common.data.interf.EdtDispatcher;
import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.TransformCache;
import qnext.external.services.lib.image.loader.AbstractImageLoader;
import qnext.external.services.lib.image.loader.LoaderCache;
import qnext.external.services.sphoto.ui.slideshow.SlideItem;
import qnext.external.services.sphoto.ui.slideshow.SlideView;
import qnext.external.services.sphoto.ui.slideshow.ViewHost;
import qnext.external.services.sphoto.imageloader.CachedImage;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.imageloader.ImageLoaderThread;
import qnext.external.services.sphoto.imageloader.ImageLoaderThreadProvider;

public class SlideShowComponent extends SlideView
{
  private CachedImage slideShowImage;
  private Image2 slideShowModel;
  private ImageLoaderThread imageLoader;
  /**
   * Paints nothing until an image exists. The item's RotationDegree, for example 90, becomes a
   * rotation whose bounds over the component size are worked out by TransformCache. The centred
   * transform is applied, and later restored, only when the loaded size has a non-zero scale. The
   * image is drawn at the origin to the size of those bounds.
   */
  private PanelUI panelUI = new PanelUI()
  {
    public void paint(Graphics g, JComponent component)
    {
      if (SlideShowComponent.this.slideShowImage == null) {
        return;
      }
      Graphics2D g2d = (Graphics2D)g;
      AffineTransform originalTransform = g2d.getTransform();
      ScaledRect lastRect = SlideShowComponent.this.slideShowImage.getLoadedSize();
      
      AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(SlideShowComponent.this.slideShowModel.getInt("RotationDegree", 0)));
      
      
      Rectangle rect = TransformCache.transformBounds(transform, component.getWidth(), component.getHeight());
      if (0 != lastRect.getScale()) {
        g2d.transform(TransformCache.centeredTransform(transform, true, (int)rect.getWidth(), (int)rect.getHeight()));
      }
      SlideShowComponent.this.slideShowImage.paint(g, 0, 0, (int)rect.getWidth(), (int)rect.getHeight());
      if (0 != lastRect.getScale()) {
        g2d.setTransform(originalTransform);
      }
    }
  };
  /**
   * The set is synchronized, but iterating it still needs the explicit lock on it, as
   * Collections.synchronizedSet requires.
   */
  private Set listeners = Collections.synchronizedSet(new HashSet());
  /**
   * Returns quietly when there is no cache, and logs and returns when the loader lookup throws.
   * The CachedImage is created only while none exists, and listeners are notified on every call
   * that reaches the end.
   */
  private EdtDispatcher modelListener = new EdtDispatcher()
  {
    public void handle(Object o)
    {
      String path = SlideShowComponent.this.slideShowModel.getPath();
      LoaderCache cache = SlideShowComponent.this.imageLoader.getImageCache();
      if (null == cache) {
        return;
      }
      AbstractImageLoader loader;
      try
      {
        loader = cache.getLoader(path);
      }
      catch (ImageLoadException iofe) {
        DebugLog.log("SharerSlideShowImage: " + iofe.getMessage(), DebugLog.LogLevel.ERROR, false);
        return;
      }
      if ((SlideShowComponent.this.slideShowImage == null) && (loader != null))
      {
        SlideShowComponent.this.slideShowImage = new CachedImage(loader);
        
        SlideShowComponent.this.slideShowImage.setListener(new CachedImage.ImageLoadListener()
        {
          public void onError(ImageLoadException e) {
            e.printStackTrace();
          }
          
          public void onLoaded() {
            SlideShowComponent.this.notifyListeners();
          }
        });
        SlideShowComponent.this.slideShowImage.setLoader(SlideShowComponent.this.imageLoader);
        
        SlideShowComponent.this.notifyListeners();
      } else {
        SlideShowComponent.this.notifyListeners();
      }
    }
  };
  
  /**
   * The GuiHost must also be an ImageLoaderThreadProvider; its loader thread is used for every
   * load and listener subscription.
   */
  public SlideShowComponent(GuiHost gui, ViewHost host) { super(host);
    imageLoader = ((ImageLoaderThreadProvider)gui).getImageLoaderThread();
  }
  
  /**
   * Moves the model listener from the previous item, if there is one, to the new item, so only one
   * item drives this view at a time. The model must be an Image2.
   */
  public void bindItem(SlideItem model) {
    if (slideShowModel != null) {
      slideShowModel.removeListener(modelListener);
    }
    slideShowModel = ((Image2)model);
    slideShowModel.addListener(imageLoader, modelListener);
  }
  
  public SlideItem getItem()
  {
    return slideShowModel;
  }
  
  public void addListener(SlideShowListener listener)
  {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }
  
  public void removeListener(SlideShowListener listener)
  {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }
  
  public void notifyListeners() {
    synchronized (listeners) {
      Iterator iterator = listeners.iterator();
      while (iterator.hasNext()) {
        ((SlideShowListener)iterator.next()).onChange();
      }
    }
  }
  
  public PanelUI getPanelUI()
  {
    return panelUI;
  }
  
  /**
   * An item must have been bound, since the model is unsubscribed without a null check. Afterwards
   * getPanelUI returns null.
   */
  public void destroy() {
    MemoryUtil.release(slideShowImage);
    slideShowModel.removeListener(modelListener);
    slideShowImage = null;
    panelUI = null;
    imageLoader = null;
  }
  
  public static abstract interface SlideShowListener
  {
    public abstract void onChange();
  }
}
