/*
 * Fixed set of eleven lifecycle states. The private constructor allows no others, so code compares
 * states with == and uses them as HashMap keys by identity. The name is only returned by toString,
 * for logs.
 */
package qnext.external.services.lib.processing;

public class State
{
    public final static State undefined = new State("Undefined");
    public final static State initializing = new State("Initializing");
    public final static State initialized = new State("Initialized");
    public final static State connecting = new State("Connecting");
    public final static State connected = new State("Connected");
    public final static State running = new State("Running");
    public final static State stopping = new State("Stopping");
    public final static State stopped = new State("Stopped");
    public final static State halted = new State("Halted");
    public final static State disconnected = new State("Disconnected");
    public final static State destroyed = new State("Destroyed");

    private String name;

    private State(String theName)
    {
          name = theName;
    }

    public String toString()
    {
          return name;
    }
}
