/*
 * Pipeline that routes a data item by adding one step that starts the item's own state machine,
 * with that machine as the step's context.
 */
package qnext.external.services.common.data;

import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.Pipeline;

/**
 * Router of data. 
 */
public class DataRouter
  extends Pipeline
{
  public DataRouter(){}

  public void dispatch( LifecycleComponent item )
  {
    ExecutionContext context = item.getStateMachine();
    addStep( context.getStartHandler(), context );
  }
}
