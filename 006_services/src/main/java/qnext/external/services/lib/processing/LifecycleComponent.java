/*
 * Gives a component the six lifecycle calls. Each call fetches this component's ExecutionContext,
 * locks it, and runs the matching handler command, so transitions on one component run one at a
 * time. The context is built lazily by createStateMachine, which makes a StateMachine unless a
 * subclass overrides it. destroy disconnects the component if its state allows, removes it from
 * its build graph, and then clears its references. The state queries read the current State from
 * the same context.
 */
package qnext.external.services.lib.processing;

import qnext.external.services.debuglog.DebugLog;

public abstract class LifecycleComponent extends BaseComponent implements Lifecycle
{
    private int destroyState = 0;
    private ExecutionContext stateMachine;

    static
    {
        DebugLog.log("FLS", System.out, 0);
    }

    public final State init()
    {
        State state;
        // Every transition locks this same context object, and destroy() locks it too, so they
        // cannot interleave.
        ExecutionContext stateMachine = getStateMachine();

        synchronized (stateMachine)
        {
            Command command = stateMachine.getInitHandler();
            state = command.execute(stateMachine);
        }

        return state;
    }
    
    public final State connect()
    {
        State state;
        ExecutionContext stateMachine = getStateMachine();

        synchronized (stateMachine)
        {
            Command command = stateMachine.getConnectHandler();
            state =  command.execute(stateMachine);
        }

        return state;
    }    
    
    public final State stop()
    {
        State state;
        ExecutionContext stateMachine = getStateMachine();

        synchronized (stateMachine)
        {
            Command command = stateMachine.getStopHandler();
            state = command.execute(stateMachine);
        }

        return state;
    }    
    
    public final State start()
    {
        State state;
        ExecutionContext stateMachine = getStateMachine();

        synchronized (stateMachine)
        {
            Command command = stateMachine.getStartHandler();
            state = command.execute(stateMachine);
        }

        return state;

    }    
    
    public final State halt()
    {
        State state;
        ExecutionContext stateMachine = getStateMachine();

        synchronized (stateMachine)
        {
            Command command = stateMachine.getHaltHandler();
            state = command.execute(stateMachine);
        }

        return state;
    }    
    
    public final State disconnect()
    {
        State state;
        ExecutionContext stateMachine = getStateMachine();

        synchronized (stateMachine)
        {
            Command command = stateMachine.getDisconnectHandler();
            state = command.execute(stateMachine);
        }
        return state;
    }

    public final void addListener(State state, StateMachine.Listener listener)
    {
        ExecutionContext stateMachine = getStateMachine();

        // Only a StateMachine keeps listeners; with any other context the call does nothing.
        if(stateMachine instanceof StateMachine)
        {
            ((StateMachine)stateMachine).addListener(state, listener);
        }
    }

    public void destroy()
    {
        synchronized (this)
        {
            // Under this object's lock the first call sets destroyState to 1 and continues. Any
            // later call returns here, including the one re-entered from the state machine's
            // destroy listener during a disconnect.
            if (destroyState == 0)
            {
                if (destroyState == 0)
                {
                    destroyState = 1;
                }
            }
            else if (destroyState == 1)
            {
           	    return;
            }
        }
        
        // The field is read directly, so a component whose context was never created skips
        // disconnect and unregister.
        if(null != stateMachine)
        {
            synchronized(stateMachine)
            {
                // Disconnecting first runs stop when the state is running or halted. The
                // disconnect also fires the state machine's listener, which calls destroy() again;
                // that call returns at the guard above.
                if(canDisconnect())
                {
                    disconnect();
                }
                // Unregister runs before super.destroy() because it needs buildGraph, which
                // super.destroy() clears.
                unregister();
            }
        }
        
        super.destroy();
    }

    protected ExecutionContext createStateMachine()
    {
        return new StateMachine(this);
    }

    /**
     * Synchronized on this object so that two threads cannot each create a context.
     */
    public final synchronized ExecutionContext getStateMachine()
    {
        if(null == stateMachine)
        {
            this.stateMachine = createStateMachine();
        }
        
        return stateMachine;
    }
 
    public boolean isActive()
    {
        ExecutionContext stateMachine = getStateMachine();
        State state = stateMachine.getState();
        // Every state except undefined and disconnected counts as active, destroyed included.
        return State.undefined != state && State.disconnected != state;
    }
       
    public boolean canDisconnect()
    {
        ExecutionContext stateMachine = getStateMachine();
        State state = stateMachine.getState();
        // These are the states whose disconnect table entry is not errorCommand, leaving out
        // disconnected itself.
        return State.connected == state || State.stopped == state || isRunningOrHalted();
    }    
    
    public boolean isRunningOrHalted()
    {
        ExecutionContext stateMachine = getStateMachine();
        State state = stateMachine.getState();
        return State.running == state || State.halted == state;
    }  
}
