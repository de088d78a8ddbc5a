package qnext.external.services.lib.image.loader;

/**
 * Defines constants to manage the file caches.
 */
public interface LoaderConfig {

  /**
   * JPEG compression quality used by every writer, in the range 0 to 1.
   */
  public static final float DEFAULT_QUALITY = 0.7f;

  /**
   *  Maximum number of images to have loaded.
   */
  public static final int MAX_LOADERS = 10;

  /**
   * Maximum image age
   */
  public static final long MAX_AGE_MS = 60000;

  /**
   * Not read by any class in these files.
   */
  public static final long CLEANUP_INTERVAL_MS = 30000;

}
