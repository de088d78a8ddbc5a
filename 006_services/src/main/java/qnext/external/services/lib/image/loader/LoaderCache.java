package qnext.external.services.lib.image.loader;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.ImageLoadException;
import qnext.external.services.lib.image.nipl.JniClass;

/**
 * Simple caching of loaded images. Loads the image through the
 * loader's <code>load()</code> and unloads loader's resources.
 * Whenever the number of loaded images exceeds the capacity,
 * the oldest loader is unloaded.
 */
public class LoaderCache implements LoaderConfig,LoaderListener {

	//supported file types

	protected static final String[] IMAGE_EXTENSIONS =
	        { "BMP", "GIF", "JPG", "JPEG", "PNG", "TIF", "TIFF", "TGA", "TARGA" };

	protected static final String[] MOVIE_EXTENSIONS = {"AVI", "MPG", "MPEG"};


	  public static final boolean ENABLED = false;

	  private final Hashtable loadTimes = new Hashtable();
	  // file names (String) mapped to soft references to the loaders (AbstractImageLoader)
	  private final Map softCache = new Hashtable();


	/**
	   * Records the loader's access time and loads it if needed. When the number
	   * of registered loaders exceeds MAX_LOADERS, the oldest loader is unregistered.
	   *
	   * @param loader
	   * @throws Exception
	   */
	  private void register(AbstractImageLoader loader) throws Exception {

	    // Every access refreshes the timestamp, so eviction picks the least recently accessed
	    // loader.
	    Long lastUse = new Long(System.currentTimeMillis());
	    loadTimes.put(loader, lastUse);

	    if (false == loader.isLoaded()) {
	      loader.load();


	      // Eviction runs only after a fresh load, and at most one loader is evicted per call.
	      if (loadTimes.size() > LoaderConfig.MAX_LOADERS) {
	        // delete the oldest image
	        evictIfNeeded(false);
	      }
	    }

	  }

	  /**
	   * Unregisters the oldest loader.
	   *
	   * @param force if false the oldest loader is removed unconditionally,
	   *              if true only when it is older than MAX_AGE_MS
	   */
	  private void evictIfNeeded(boolean force) {


	    AbstractImageLoader expired = null;

	    long maxAge = 0;
	    synchronized (this) {
	      Enumeration it = loadTimes.keys();
	      while (it.hasMoreElements()) {
	        AbstractImageLoader loader = (AbstractImageLoader) it.nextElement();
	        Long time = (Long) loadTimes.get(loader);
	        long diff = System.currentTimeMillis() - time.longValue();
	        // The largest elapsed time since last use marks the oldest loader.
	        if (maxAge < diff) {
	          maxAge = diff;
	          expired = loader;
	        }
	      }
	    }
	    // With force false the oldest is always removed; with force true only when older than
	    // MAX_AGE_MS.
	    if ((MAX_AGE_MS < maxAge || false == force) && expired != null) {
	      unregister(expired);
	    }
	  }

	  /**
	   * Releases all of the resources used by the loader.
	   *
	   * @param loader
	   */
	  private void unregister(AbstractImageLoader loader) {
	    loadTimes.remove(loader);
	    if (loader.isLoaded()) {
	      loader.unload();
	    }
	  }

	  /**
	   * Forces all the loaders to unload
	   */
	  public synchronized void clear() {
	    Enumeration it = loadTimes.keys();
	    while (it.hasMoreElements()) {
	      AbstractImageLoader loader = (AbstractImageLoader) it.nextElement();
	      if (loader.isLoaded()) {
	        loader.unload();
	      }
	    }
	    loadTimes.clear();
	  }

	  /**
	   * Notifies cache that the loader results have been accessed.
	   * @param loaderParam AbstractImageLoader
	   */
	  public void onLoad(Object loaderParam) throws Exception {

	      if (loaderParam instanceof AbstractImageLoader) {
	        AbstractImageLoader loader = (AbstractImageLoader) loaderParam;
	        register(loader);
	      }


	  }

	  /**
	   * Returns a cached loader or creates and loads a new one.
	   * The cache is set as the listener of a new image loader.
	   *
	   * @param fileName
	   * @return AbstractImageLoader
	   * @throws ImageLoadException if loader is unsupported
	   */
	  public synchronized AbstractImageLoader getLoader(String fileName) throws
	      ImageLoadException {
	    AbstractImageLoader loader = null;
	    // A cleared soft reference yields null and falls through to creating a new loader.
	    Reference ref = (Reference) softCache.get(fileName);
	    if (null != ref) {
	      loader = (AbstractImageLoader) ref.get();

	    }

	    // isMovieFile currently always returns false, so this branch never runs.
	    if(true == isMovieFile(fileName)){
	        loader = new MovieLoader(fileName);

	        try {
	          register(loader);
	        }
	        catch (Exception ex) {
	          DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
	          throw new ImageLoadException(
	              fileName);
	        }
	    }
	    // The order of attempts is native thumbnail, then BufferedImage, then ImageIO; a loader
	    // that fails to register is dropped.
	    if (null == loader) {
	      if (JniClass.isLibLoaded()) {
	      // using jni - thumbnail loader

	        loader = new ThumbnailImageLoader(fileName);
	        try {
	          register(loader);
	        }
	        catch (Exception ex) {
	          loader = new BufferedImageLoader(fileName);
	          try {
	            register(loader);
	          }
	          catch (Exception ex2) {
	            loader = null;
	          }
	        }
	      } // end if use JNI

	      if (null == loader) {
	        loader = new ImageIOLoader(fileName);
	        try {
	          register(loader);
	        }
	        catch (Exception ex) {
	          loader = null;
	        }
	      }

	      if (null == loader) {

	        // no loader could open the file
	        throw new ImageLoadException(
	            fileName);

	      }
	      loader.setListener(this);

	      // The soft reference lets the collector reclaim loaders under memory pressure; loadTimes
	      // still holds strong keys until they are unregistered.
	      softCache.put(fileName, new SoftReference(loader));
	    }



	    return loader;
	  }


	  /**
	   * Returns true if the file extension is one of the given extensions
	   *
	   * @param fileInfo
	   * @param filePath
	   * @return boolean
	   */
	  protected static boolean hasExtension(String[] fileInfo,
	                                        String filePath) {

	    // Without a dot, lastIndexOf gives -1 and the whole path is compared as the extension.
	    String extension = filePath.substring(filePath.lastIndexOf(".") + 1); //grab extension
	    for (int i = 0; i < fileInfo.length; i++) {
	      if (extension.equalsIgnoreCase(fileInfo[i])) {
	          return true;

	      }

	    }

	    return false;
	  }

	/**
	   * Test for image file extensions.
	   * @param filePath
	   * @return
	   */
	  public static boolean isImageFile(String filePath) {
	    return hasExtension(IMAGE_EXTENSIONS, filePath);
	  }

	  /**
	   * For now, no movie files supported.
	   *
	   * @param filePath
	   * @return boolean
	   */
	  public static boolean isMovieFile(String filePath) {
	    return false;
	  }

	  /**
	   * Returns true if image or movie type is supported.
	   *
	   * @param filePath
	   * @return boolean
	   */

	  public static boolean isSupported(String filePath) {
	    return isImageFile(filePath) || isMovieFile(filePath);

	  }



}
