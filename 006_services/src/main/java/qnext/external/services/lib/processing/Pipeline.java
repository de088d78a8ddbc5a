package qnext.external.services.lib.processing;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

/**
 * Holds a series of commands to be executed sequentially.
 * Each command has an ExecutionContext that supplies necessary data for the command execution.
 *
 * Pipeline is implemented as a list in which each Command is followed
 * by its ExecutionContext.
 */
public class Pipeline implements Destroyable
{
  private LinkedList steps = new LinkedList();

  /**
   * The command and its context are stored as adjacent entries; the list length is always even.
   */
  public synchronized void addStep( Command doalCommand, ExecutionContext context )
  {
    steps.add( doalCommand );
    steps.add( context );
  }

  public synchronized State runForward()
  {
    // Return undefined for a mixed mode.
    State pipeStates = null;

    Iterator stepIter = steps.iterator();
    while ( true == stepIter.hasNext() )
    {
      Command StepCommand = (Command)stepIter.next();
      // Each step consumes two entries: the command and then its context.
      State stepStates = StepCommand.execute( (ExecutionContext)stepIter.next() );

      // Get the first result.
      if ( null == pipeStates )
      {
        pipeStates = stepStates;
      }
      else if ( pipeStates != stepStates )
      {
        // Mixed results are undefined.
        pipeStates = State.undefined;
      }
    }
  
    return pipeStates;
  }

  public synchronized State runReverse()
  {
    // The results of the reverse run are not combined; this stays null.
    State pipeStates = null;

    int count = steps.size();
    // Starts after the last entry, so each backward step reads the context first, then its
    // command.
    ListIterator stepIter = steps.listIterator( count );
    while ( true == stepIter.hasPrevious() )
    {
      ExecutionContext context = (ExecutionContext)stepIter.previous();
      Command stepCommand = (Command)stepIter.previous();

      stepCommand.execute( context );
    }

    return pipeStates;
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

    MemoryUtil.release( steps );

    steps = null;
  }
}
