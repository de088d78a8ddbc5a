/*
 * Looks up service objects by Class, adds them, and logs them.
 */
package qnext.external.services.lib.processing;

public interface ServiceLocator
{
   public Object getService(Class interface1);
   public void addService(Object service);
   public void logServices();
}
