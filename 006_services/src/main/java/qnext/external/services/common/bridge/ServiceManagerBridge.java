/*
 * Reflectively loads a manager class by its fixed name, takes the manager from a static
 * getSingleton call, and looks up its initializePeer and closePeer methods that take one Object.
 * getInstance builds the bridge lazily under the class lock. Once construction has failed, the
 * static unavailable flag makes later getInstance calls return null and makes both peer methods
 * return at once. Both peer methods forward their argument to the manager and log access or
 * invocation failures instead of rethrowing them.
 */
package qnext.external.services.common.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import qnext.external.services.debuglog.DebugLog;

public class ServiceManagerBridge
{
  private static ServiceManagerBridge instance;
  private static final String CLASS_NAME = "qnext.external.services.common.test.bridge.KServiceManager";
  private static boolean unavailable;

  private Class bridgeClass;
  private Object manager;
  private Method initializeMethod;
  private Method closeMethod;




  private ServiceManagerBridge()
  {
    try
    {
      bridgeClass = Class.forName(CLASS_NAME);
      manager = bridgeClass.getMethod("getSingleton", new Class[] {}).invoke(null);
      Class objectClass = new Object().getClass();
      initializeMethod = bridgeClass.getMethod("initializePeer", new Class[] {objectClass});
      closeMethod = bridgeClass.getMethod("closePeer", new Class[] {objectClass});
    }
    catch (Throwable e)
    {
      // Catching Throwable also covers a missing class or method and errors raised while the class
      // initializes; nothing clears this flag afterwards.
      unavailable = true;
    }
  }




  public synchronized static ServiceManagerBridge getInstance()
  {
    if (true == unavailable) return null;
    if (null == instance) instance = new ServiceManagerBridge();
    return instance;
  }




  public void initializePeer(Object channelConfig)
  {
    if (unavailable) return;

    try
    {
      initializeMethod.invoke(manager, channelConfig);
    }
    catch (IllegalAccessException e)
    {
      DebugLog.logException(e);
    }
    catch (InvocationTargetException e)
    {
      DebugLog.logException(e);
    }
  }




  public void closePeer(Object channelConfig)
  {
    if (unavailable) return;

    try
    {
      closeMethod.invoke(manager, channelConfig);
    }
    catch (IllegalAccessException e)
    {
      DebugLog.logException(e);
    }
    catch (InvocationTargetException e)
    {
      DebugLog.logException(e);
    }
  }
}
