package qnext.external.services.irc.qnext.gui.qnext.ignore;

/**
 * The ignore listener should be implemented by all classes that
 * need to receive the ignore list settings of the IRC client. 
 *
 */
public interface IgnoreListener
{
  
  /** 
   * <p>Applies the <code>IgnoreList</code> instance to the current target.
   * @param ignoreList The single parameter of this method is the 
   *                   ignore list  instance to be used by the listener.
   */
  public void applyIgnoreList(IgnoreList ignoreList);
  
}
