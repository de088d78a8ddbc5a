/*
 * Tracks one component's lifecycle State and moves it through commands. Each command first looks
 * up, in a static table keyed by command and current state, a command that must run before it;
 * these can chain, so start from undefined runs connect, which runs init. The command then sets
 * its transitional state, asks the machine's get...State callback for the result, stores it, and
 * runs the listeners registered for that state. Disconnect registers a listener that destroys the
 * component once, so a successful disconnect also destroys it. Listeners are kept in two maps: one
 * by state, and one by listener for removal.
 */
package qnext.external.services.lib.processing;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.debuglog.DebugLog;

public class StateMachine implements ExecutionContext, Destroyable {
    /**
     * The component whose register() runs on init, whose debug name prefixes error logs, and which
     * getDestroyState destroys.
     */
    private final BaseComponent component;
    /**
     * Commands are shared static instances. The transition table uses them as keys, so a command
     * finds its prerequisites only when it is one of these objects.
     */
    private final static BaseCommand initCommand = new InitCommand();
    private final static BaseCommand connectCommand = new ConnectCommand();
    private final static BaseCommand startCommand = new StartCommand();
    private final static BaseCommand stopCommand = new StopCommand();
    private final static BaseCommand haltCommand = new HaltCommand();
    private final static BaseCommand disconnectCommand = new DisconnectCommand();
    private final static BaseCommand destroyCommand = new DestroyCommand();
    private final static BaseCommand errorCommand = new ErrorCommand();
    /**
     * Maps each command to a map from every State to the command that must run before it.
     */
    protected static final HashMap commandTransitions = new HashMap();
    /**
     * Written only by BaseCommand.execute; it starts at undefined.
     */
    private State state = State.undefined;
    /**
     * Maps each State to a LinkedList of listeners in the order they were added; null until the
     * first addListener and again after destroy().
     */
    private HashMap listeners;
    /**
     * Maps each listener to the list that holds it, so removeListener can find the list without
     * knowing the state; a listener added under two states maps only to the last list.
     */
    private HashMap listenerToList;
    /**
     * Set by the first getDestroyState, so the component is destroyed at most once.
     */
    private boolean componentDestroyed;

    public BaseComponent getRootFilter() {
        return component;
    }

    /**
     * Runs on the thread that completed the transition, holding the machine's lock when the
     * transition came through LifecycleComponent.
     */
    public static interface Listener {
        public void run();
    }

    // For each command: current state -> command to run before it
    // (null: nothing to run first, errorCommand: command not allowed in that state)
    static {
        HashMap map_initCommand;
        HashMap map_connectCommand;
        HashMap map_startCommand;
        HashMap map_stopCommand;
        HashMap map_haltCommand;
        HashMap map_disconnectCommand;
        HashMap map_destroyCommand;
        HashMap map_errorCommand;

        map_initCommand = new HashMap();
        commandTransitions.put(initCommand, map_initCommand);
        map_connectCommand = new HashMap();
        commandTransitions.put(connectCommand, map_connectCommand);
        map_startCommand = new HashMap();
        commandTransitions.put(startCommand, map_startCommand);
        map_stopCommand = new HashMap();
        commandTransitions.put(stopCommand, map_stopCommand);
        map_haltCommand = new HashMap();
        commandTransitions.put(haltCommand, map_haltCommand);
        map_disconnectCommand = new HashMap();
        commandTransitions.put(disconnectCommand, map_disconnectCommand);
        map_destroyCommand = new HashMap();
        commandTransitions.put(destroyCommand, map_destroyCommand);
        map_errorCommand = new HashMap();
        commandTransitions.put(errorCommand, map_errorCommand);

        // Init is allowed only from undefined and from destroyed.
        map_initCommand.put(State.undefined, null);
        map_initCommand.put(State.initialized, errorCommand);
        map_initCommand.put(State.initializing, errorCommand);
        map_initCommand.put(State.connected, errorCommand);
        map_initCommand.put(State.connecting, errorCommand);
        map_initCommand.put(State.running, errorCommand);
        map_initCommand.put(State.halted, errorCommand);
        map_initCommand.put(State.stopped, errorCommand);
        map_initCommand.put(State.stopping, errorCommand);
        map_initCommand.put(State.disconnected, errorCommand);
        map_initCommand.put(State.destroyed, null);

        // Connect from undefined runs init first; from initialized or disconnected it runs
        // directly.
        map_connectCommand.put(State.undefined, initCommand);
        map_connectCommand.put(State.initialized, null);
        map_connectCommand.put(State.initializing, errorCommand);
        map_connectCommand.put(State.connected, errorCommand);
        map_connectCommand.put(State.connecting, errorCommand);
        map_connectCommand.put(State.running, errorCommand);
        map_connectCommand.put(State.halted, errorCommand);
        map_connectCommand.put(State.stopped, errorCommand);
        map_connectCommand.put(State.stopping, errorCommand);
        map_connectCommand.put(State.disconnected, null);
        map_connectCommand.put(State.destroyed, errorCommand);

        // Start from undefined or initialized runs connect first, which from undefined also runs
        // init; from connected, halted or stopped it runs directly.
        map_startCommand.put(State.undefined, connectCommand);
        map_startCommand.put(State.initialized, connectCommand);
        map_startCommand.put(State.initializing, errorCommand);
        map_startCommand.put(State.connected, null);
        map_startCommand.put(State.connecting, errorCommand);
        map_startCommand.put(State.running, errorCommand);
        map_startCommand.put(State.halted, null);
        map_startCommand.put(State.stopped, null);
        map_startCommand.put(State.stopping, errorCommand);
        map_startCommand.put(State.disconnected, errorCommand);
        map_startCommand.put(State.destroyed, errorCommand);

        // Stop runs from running, halted, stopped or stopping; from stopped, execute returns at
        // once because stopped is its success state.
        map_stopCommand.put(State.undefined, errorCommand);
        map_stopCommand.put(State.initialized, errorCommand);
        map_stopCommand.put(State.initializing, errorCommand);
        map_stopCommand.put(State.connected, errorCommand);
        map_stopCommand.put(State.connecting, errorCommand);
        map_stopCommand.put(State.running, null);
        map_stopCommand.put(State.halted, null);
        map_stopCommand.put(State.stopped, null);
        map_stopCommand.put(State.stopping, null);
        map_stopCommand.put(State.disconnected, errorCommand);
        map_stopCommand.put(State.destroyed, errorCommand);

        // Halt runs only from running or stopped.
        map_haltCommand.put(State.undefined, errorCommand);
        map_haltCommand.put(State.initialized, errorCommand);
        map_haltCommand.put(State.initializing, errorCommand);
        map_haltCommand.put(State.connected, errorCommand);
        map_haltCommand.put(State.connecting, errorCommand);
        map_haltCommand.put(State.running, null);
        map_haltCommand.put(State.halted, errorCommand);
        map_haltCommand.put(State.stopped, null);
        map_haltCommand.put(State.stopping, errorCommand);
        map_haltCommand.put(State.disconnected, errorCommand);
        map_haltCommand.put(State.destroyed, errorCommand);

        // Disconnect from running or halted runs stop first; from connected, stopped or
        // disconnected it runs directly.
        map_disconnectCommand.put(State.undefined, errorCommand);
        map_disconnectCommand.put(State.initialized, errorCommand);
        map_disconnectCommand.put(State.initializing, errorCommand);
        map_disconnectCommand.put(State.connected, null);
        map_disconnectCommand.put(State.connecting, errorCommand);
        map_disconnectCommand.put(State.running, stopCommand);
        map_disconnectCommand.put(State.halted, stopCommand);
        map_disconnectCommand.put(State.stopped, null);
        map_disconnectCommand.put(State.stopping, errorCommand);
        map_disconnectCommand.put(State.disconnected, null);
        map_disconnectCommand.put(State.destroyed, errorCommand);

        // Destroy from connected or stopped runs disconnect first, and from running or halted that
        // disconnect in turn runs stop.
        map_destroyCommand.put(State.undefined, errorCommand);
        map_destroyCommand.put(State.initialized, null);
        map_destroyCommand.put(State.initializing, errorCommand);
        map_destroyCommand.put(State.connected, disconnectCommand);
        map_destroyCommand.put(State.connecting, errorCommand);
        map_destroyCommand.put(State.running, disconnectCommand);
        map_destroyCommand.put(State.halted, disconnectCommand);
        map_destroyCommand.put(State.stopped, disconnectCommand);
        map_destroyCommand.put(State.stopping, errorCommand);
        map_destroyCommand.put(State.disconnected, null);
        map_destroyCommand.put(State.destroyed, null);
    }

    public StateMachine(BaseComponent theComponent) {
        component = theComponent;
    }

    public final State getState() {
        return state;
    }

    public static class InitCommand extends BaseCommand {
        protected State getTransitionalState() {
            return State.initializing;
        }

        protected State getSuccessState() {
            return State.initialized;
        }

        /**
         * Each perform delegates to the context's matching get...State callback, which a
         * StateMachine subclass can override.
         */
        protected State perform(ExecutionContext context) {
            return context.getInitState();
        }

        public String toString() {
            return "Init";
        }

    }

    /**
     * Adds the component to its build graph. register() returns false when there is none, and that
     * result is ignored, so init still reports initialized.
     */
    public synchronized State getInitState() {
        component.register();
        return State.initialized;
    }

    public static class ConnectCommand extends BaseCommand {
        protected State getTransitionalState() {
            return State.connecting;
        }

        protected State getSuccessState() {
            return State.connected;
        }

        protected State perform(ExecutionContext context) {
            return context.getConnectState();
        }

        public String toString() {
            return "Connect";
        }
    }

    /**
     * This callback, like those for start, stop and halt, only returns the success state. A
     * subclass override that returns another state has that state stored as is and logged as a
     * mismatch.
     */
    public synchronized State getConnectState() {
        return State.connected;
    }

    public static class StartCommand extends BaseCommand {
        protected State getTransitionalState() {
            // With no transitional state, the machine keeps its previous state while perform runs.
            return null;
        }

        protected State getSuccessState() {
            return State.running;
        }

        protected State perform(ExecutionContext context) {
            return context.getStartState();
        }

        public String toString() {
            return "Start";
        }
    }

    public synchronized State getStartState() {
        return State.running;
    }

    public static class StopCommand extends BaseCommand {
        protected State getTransitionalState() {
            return State.stopping;
        }

        protected State getSuccessState() {
            return State.stopped;
        }

        protected State perform(ExecutionContext context) {
            return context.getStopState();
        }

        public String toString() {
            return "Stop";
        }
    }

    public synchronized State getStopState() {
        return State.stopped;
    }

    public static class HaltCommand extends BaseCommand {
        protected State getTransitionalState() {
            return null;
        }

        protected State getSuccessState() {
            return State.halted;
        }

        protected State perform(ExecutionContext context) {
            return context.getHaltState();
        }

        public String toString() {
            return "Halt";
        }
    }

    public synchronized State getHaltState() {
        return State.halted;
    }

    public static class DisconnectCommand extends BaseCommand {
        protected State getTransitionalState() {
            return null;
        }

        protected State getSuccessState() {
            return State.disconnected;
        }

        protected State perform(ExecutionContext context) {
            return context.getDisconnectState();
        }

        public String toString() {
            return "Disconnect";
        }
    }

    /**
     * Each disconnect adds another listener that destroys the component once the machine reaches
     * disconnected; the listeners are never removed here, so repeated disconnects stack them, but
     * the component is destroyed only once.
     */
    public synchronized State getDisconnectState() {
        // The listener calls this machine's synchronized getDestroyState, so it runs under this
        // machine's lock.
        Listener listener = new Listener() {
            public void run() {
                getDestroyState();
            }
        };

        addListener(State.disconnected, listener);
        return State.disconnected;
    }

    public static class DestroyCommand extends BaseCommand {
        protected State getTransitionalState() {
            return null;
        }

        protected State getSuccessState() {
            return State.destroyed;
        }

        protected State perform(ExecutionContext context) {
            return context.getDestroyState();
        }

        public String toString() {
            return "Destroy";
        }
    }

    /**
     * The component is destroyed once, though both the disconnect listener and the destroy
     * command come here.
     */
    public final synchronized State getDestroyState() {
        if (false == componentDestroyed) {
            componentDestroyed = true;
            // For a LifecycleComponent, destroy() either returns at its guard, when destroy()
            // itself started the disconnect, or, when disconnect() was called directly, finds the
            // state already disconnected, skips disconnecting, and unregisters.
            component.destroy();
        }
        return State.destroyed;
    }

    public void destroy() {
        // After this, the next addListener rebuilds both maps. notifyListeners treats null maps as
        // having no listeners, and removeListener reports any listener as not added.
        MemoryUtil.release(listeners);
        listeners = null;
        MemoryUtil.release(listenerToList);
        listenerToList = null;
    }

    /**
     * Handlers return the shared static commands, which LifecycleComponent runs against this
     * machine.
     */
    public Command getInitHandler() {
        return initCommand;
    }

    public Command getConnectHandler() {
        return connectCommand;
    }

    public final Command getStartHandler() {
        return startCommand;
    }

    public final Command getStopHandler() {
        return stopCommand;
    }

    public final Command getHaltHandler() {
        return haltCommand;
    }

    public final Command getDisconnectHandler() {
        return disconnectCommand;
    }

    public final Command getDestroyHandler() {
        return destroyCommand;
    }

    public abstract static class BaseCommand implements Command {
        protected abstract State getTransitionalState();

        protected abstract State getSuccessState();

        protected abstract State perform(ExecutionContext context);

        public State execute(ExecutionContext context) {
            // The cast means execute works only with a StateMachine context; any other
            // ExecutionContext throws ClassCastException here.
            StateMachine stateMachine = (StateMachine) context;
            // Captured before prerequisites run, so the checks below compare against the state the
            // caller started from.
            State initialState = context.getState();

            // Prerequisites run first and change the state: start from undefined leaves the
            // machine at connected before start's own step.
            dispatchCommand(context);
            State successSate = getSuccessState();
            State transitionalState = getTransitionalState();

            // When the machine is already at the success state, the prerequisite step has run but
            // nothing is performed and no listeners fire; stop from stopped returns stopped here.
            if (successSate == initialState) {
                return successSate;
            }

            if (null != transitionalState) {
                stateMachine.state = transitionalState;
            }
            State stateAfter = perform(context);
            // The result is stored even when it differs from the success state; the mismatch is
            // only logged.
            stateMachine.state = stateAfter;
            if (successSate != stateAfter) {
                DebugLog.log(context.getRootFilter().getDbgName() + ".stateAfter=" + stateAfter
                                + " != successSate=" + successSate, DebugLog.LogLevel.ERROR, true);
            }
            // Listeners fire only when the state differs from the starting one. Connect from
            // undefined fires the initialized listeners inside the nested init, then the connected
            // listeners here.
            if (initialState != stateAfter) {
                stateMachine.notifyListeners(stateAfter);
            }
            // Read again because listeners may have run further commands and moved the state.
            return context.getState();
        }

        private void dispatchCommand(ExecutionContext context) {
            Command command;
            // Looked up by command identity, so an instance not held in this class's static fields
            // finds no map.
            HashMap map = (HashMap) commandTransitions.get(this);

            if (null != map) {
                Object obj = map.get(context.getState());

                // Every command map lists all eleven states, so null here always means nothing
                // runs first. When errorCommand is the prerequisite it only logs the state, and
                // the command itself still proceeds afterwards.
                if (null != obj) {
                    command = (Command) obj;
                    try {
                        // The prerequisite's returned state is not checked, and any Exception it
                        // throws is printed and swallowed, so the command continues either way.
                        command.execute(context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else
            {
                try
                {
                   // An unknown command is reported by printing a stack trace, and execute still
                   // goes on to perform it.
                   throw new IllegalAccessException("Unsupported command " + this);
                }
                catch(IllegalAccessException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static class ErrorCommand extends BaseCommand {
        protected State getTransitionalState() {
            return null;
        }

        protected State getSuccessState() {
            return null;
        }

        protected State perform(ExecutionContext context) {
            DebugLog.log(context.getRootFilter().getDbgName() + ".state=" + context.getState(), DebugLog.LogLevel.ERROR, true);
            return context.getState();
        }

        /**
         * Skips the prerequisite lookup and all state writes: it logs the current state and
         * returns it unchanged.
         */
        public State execute(ExecutionContext context) {
            return perform(context);
        }

        public String toString() {
            return "ERROR";
        }

    }

    /**
     * Null listeners are rejected, and the maps are created on first use. Adding the same listener
     * twice under one state makes it run twice.
     */
    public final void addListener(State state, Listener listener) {
        if (null == listener) {
            throw new IllegalArgumentException("listener could not be null");
        }
        LinkedList listeners_i;

        if (null == listeners) {
            listeners = new HashMap();
            listenerToList = new HashMap();
        }
        boolean containsKey = listeners.containsKey(state);

        if (false == containsKey) {
            listeners_i = new LinkedList();
            listeners.put(state, listeners_i);
        } else {
            listeners_i = (LinkedList) listeners.get(state);
        }

        listeners_i.add(listener);
        // Overwrites any earlier entry, so removeListener finds only the list from the latest add
        // of this listener.
        listenerToList.put(listener, listeners_i);
    }

    /** @param listener the listener to remove
     * @return true if the listener was removed and false if it had not been added */
    public final boolean removeListener(Listener listener) {
        if (null == listener) {
            throw new IllegalArgumentException("listener could not be null");
        }
        boolean result = true;

        if (null == listeners) {
            result = false;
        } else if (true == listenerToList.containsKey(listener)) {
            LinkedList listeners_i = (LinkedList) listenerToList.get(listener);

            // LinkedList.remove drops only the first matching entry.
            result = listeners_i.remove(listener);
            if (true == result) {
                listenerToList.remove(listener);
                // An emptied list is removed from listeners by scanning for the state whose value
                // is this very list object.
                if (0 == listeners_i.size()) {
                    Iterator iter = listeners.keySet().iterator();
                    boolean found = false;

                    while (false == found && true == iter.hasNext()) {
                        Object stateCurrent = iter.next();

                        if (listeners.get(stateCurrent) == listeners_i) {
                            listeners.remove(stateCurrent);
                            found = true;
                        }
                    }
                    // Reached only when the two maps disagree; it is reported by printing, and the
                    // empty list stays.
                    if (false == found) {
                        Exception e = new Exception("listenerToList contains a list that is not added in listeners");

                        e.printStackTrace();
                    }
                }
            }
        } else {
            result = false;
        }
        // A listener that was never added, or maps cleared by destroy(), yields false with a
        // printed stack trace rather than a thrown exception.
        if (false == result) {
            IllegalArgumentException e = new IllegalArgumentException("It has not been added listener " + listener);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs the listeners for stateAfter in the order they were added, on the calling thread. A
     * running listener must not add or remove a listener for that same state, since the LinkedList
     * iterator would then throw ConcurrentModificationException.
     */
    protected void notifyListeners(State stateAfter) {
        if (null != listeners) {
            Object obj = listeners.get(stateAfter);

            if (null != obj) {
                LinkedList listeners_i = (LinkedList) obj;

                Iterator iterator = listeners_i.iterator();
                while (true == iterator.hasNext()) {
                    Object obj2 = iterator.next();
                    Listener listener_i = (Listener) obj2;
                    listener_i.run();
                }
            }
        }
    }
}
