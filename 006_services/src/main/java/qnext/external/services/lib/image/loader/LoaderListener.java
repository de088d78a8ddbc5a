package qnext.external.services.lib.image.loader;

/**
 * Allows derived loaders access instance state
 * transitions.
 */
interface LoaderListener {

  /**
   * Method invoked to notify the observing
   * listener object of the occurrence of this
   * loaders data access.
   *
   * @param loader
   * @throws Exception
   */
  public void onLoad(Object loader) throws Exception;

}
