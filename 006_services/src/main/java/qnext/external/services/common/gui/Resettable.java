package qnext.external.services.common.gui;

/**
 * An object which needs to have a reset() method call.
 */
public interface Resettable
{
  /**
   * Reset the contents of this object.
   */
  public void reset();
  
  
	/**
	 * Update the size of the resettable recursively through all its components so its size
	 * centers around the components it contains.
	 */
	public void updateSize();
}
