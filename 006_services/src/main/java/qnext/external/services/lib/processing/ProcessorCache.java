/*
 * Shares one SampleProcessor per name among callers and keeps a reference count per name. Acquire
 * creates the processor on first use and raises the count. Release lowers the count and, at zero,
 * removes the entry, then waits for its workers and destroys it. Both methods lock the cache.
 */
package qnext.external.services.lib.processing;

import java.util.HashMap;

import qnext.external.services.debuglog.DebugLog;

/**
 * Maintains a cache of SampleProcessors for a filter graph.
 */
public class ProcessorCache
{
  private HashMap processors = new HashMap();
  private HashMap refCounts = new HashMap();

  public final synchronized SampleProcessor acquire( int threadCount, String name )
  {
    SampleProcessor processor = (SampleProcessor)processors.get( name );
    if ( null == processor )
    {

      // The thread count matters only on the first acquire of a name; later callers get the
      // existing processor.
      processor = new SampleProcessor( threadCount, name );
      processors.put( name, processor );
    }

    // Increment reference count
    Integer rc = (Integer)refCounts.get( name );

    // E.g. two acquires of one name store counts 1 then 2.
    int count = 1;
    if ( null == rc )
    {
      rc = new Integer( count );
      refCounts.put( name, rc );
    }
    else
    {
      count =  rc.intValue() + 1;
      rc = new Integer( count );
      refCounts.put( name, rc );
    }

    return processor;
  }

  public final synchronized void release( String name )
  {
    SampleProcessor processor = (SampleProcessor)processors.get( name );
    if ( null == processor )
    {
      DebugLog.error( "Error trying to release invalid SampleProcessor " + name + " " + processor );
      return;
    }

    Integer rc = (Integer)refCounts.get( name );
    if ( null == rc )
    {
      DebugLog.error( "Error trying to get reference count of SampleProcessor " + name + " " + processor );
      return;
    }

    int count = rc.intValue() - 1;

    // E.g. count 2 becomes 1 and is kept; count 1 becomes 0, so the entry goes and a later acquire
    // builds a new processor.
    if ( 0 < count )
    {
      rc = new Integer( count );
      refCounts.put( name, rc );
    }
    else
    {
      refCounts.remove( name );
      processors.remove( name );

      // Runs with the cache lock held, so other acquire and release calls block until the workers
      // return.
      processor.awaitIdle();
      processor.destroy();
    }
  }
}
