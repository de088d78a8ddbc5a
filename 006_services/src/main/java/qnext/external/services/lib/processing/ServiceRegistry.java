package qnext.external.services.lib.processing;

import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

/**
 * Holds two service lists. Each accessor looks services up in one list
 * and adds services to the other one.
 */
public class ServiceRegistry implements Destroyable
{
  private ServiceList primaryServices;

  private ServiceList secondaryServices;

  private ServiceLocator forwardAccessor;

  private ServiceLocator reverseAccessor;

  public ServiceRegistry()
  {
    primaryServices   = new ServiceList();
    secondaryServices = new ServiceList();

    // Reads the primary list, writes the secondary list.
    forwardAccessor = new ServiceLocator()
    {
      public Object getService( Class resourceType )
      {
        return primaryServices.findService( resourceType );
      }

      public void addService ( Object resource )
      {
        // Adding through one accessor makes the service visible only to lookups through the other
        // accessor.
        secondaryServices.replaceService( resource );
      }

      public void logServices()
      {
        for ( int ii = 0; ii < primaryServices.size(); ++ii )
        {
          DebugLog.trace( primaryServices.get( ii ).toString() );
        }
      }
    };

    // Reads the secondary list, writes the primary list.
    reverseAccessor = new ServiceLocator()
    {
      public Object getService( Class resourceType )
      {
        return secondaryServices.findService( resourceType );
      }
  
      public void addService ( Object resource )
      {
        primaryServices.replaceService( resource );
      }

      public void logServices()
      {
      }
    };
  }

  // Provides access to the resource methods.
  public ServiceLocator getForwardAccessor()
  {
    return forwardAccessor;
  }

  // Provides access to the resource methods.
  public ServiceLocator getReverseAccessor()
  {
    return reverseAccessor;
  }

  private int destroyState = 0;

  public void destroy()
  {
    if ( destroyState == 0 )
    {
      synchronized ( this )
      {
        if ( destroyState == 0 )
        {
          destroyState = 1;
        }
      }
    }
    else if ( destroyState == 1 )
    {
      return;
    }

    // After destroy, any accessor call throws NullPointerException.
    primaryServices.clear();
    primaryServices = null;

    secondaryServices.clear();
    secondaryServices = null;

    MemoryUtil.release
    (
      new Object[] { forwardAccessor, reverseAccessor }
    );

    forwardAccessor   = null;
    reverseAccessor   = null;
  }

  // A list of service instances, at most one per class.
  private static final class ServiceList extends Vector
  {
    // Replace prevents collisions.
    public void replaceService( Object resource )
    {
        // Fails with NullPointerException on a null resource.
        Class resourceType = resource.getClass();

      synchronized ( this )
      {
        // Search the entire list, if necessary, to delete the old one.
        Iterator listItems = iterator();
        while ( true == listItems.hasNext() )
        {
          Object listItem = listItems.next();

          // Exact class match only; a subclass instance is kept alongside an instance of its
          // superclass.
          if ( resourceType == listItem.getClass() )
          {
            // Found it, so skip search and delete it.
            listItems.remove();
            break;
          }
        }

        // Replace it at the end as the latest one.
        add( resource );
      }
    }

    // Find one instance of this type.
    public Object findService( Class resourceType )
    {
      synchronized( this )
      {
        Object result = null;

        Iterator listItems = iterator();
        while ( true == listItems.hasNext() )
        {
          Object listItem = listItems.next();

          // Matches subclasses as well, returning the earliest added match.
          if ( resourceType.isInstance( listItem ) )
          {
            // found it, so break and return it.
            result = listItem;
            break;
          }
        }

        return result;
      }
    }
  }
}
