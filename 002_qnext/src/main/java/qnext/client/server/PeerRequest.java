/*
 * Carries one request made on behalf of a peer thread. It holds a type, a random id that is unique
 * within a ChannelList at creation, optional object, int and string arguments, an enabled flag,
 * and a callback that is told whether a connection succeeded. notifyCallback reports that outcome
 * to the callback.
 */
package qnext.client.server;

/**
 * This class represents an action which has occured in a peer thread
 * which can be used by other classes to reference a request.
 */
public class PeerRequest 
{
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    public static final int KIND_FIVE = 5;

    private int type;
    private int uniqueId;
    private Object[] arguments = null;
    private int[] intArguments = null;
    private String[] stringArguments = null;
    /**
     * Read only by the constructor, to check which ids are already taken.
     */
    private ChannelList registry = null;
    private RequestCallback callback = null;
    private PeerThread thread = null;
    private boolean enabled = true;

    
    
    public static interface RequestCallback
    {
        public void connectCallback(PeerRequest request, boolean connected);
    }

    
    
    /**
     * Math.random() is below 1, so the id falls in 1 to 2147483646 and is never 0 or negative. The
     * loop retries until findById finds no entry, so registry must be non-null. Uniqueness is only
     * checked against entries present at construction, because the constructor does not add this
     * request to the registry.
     */
    public PeerRequest(ChannelList registry, int type) {
        this.type = type;
        this.registry = registry;

        // pick a random positive id not yet used by the registry
        do {
            uniqueId = (int) (Math.random() * 2147483646) + 1;
        } while (registry.findById(uniqueId) != null);
    }
    
    
    
    public int getType() {
        return type;
    }
    
    
    
    public int getUniqueId() {
        return uniqueId;
    }
    
    
    
    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }
    
    
    
    public boolean isEnabled() {
        return enabled;
    }
    
    
    
    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
    
    
    
    /**
     * Returns the stored RequestCallback typed as Object, so callers must cast it to use it.
     */
    public Object getCallback() {
        return callback;
    }
    
    
    
    public void setThread(PeerThread peerThread) {
        this.thread = peerThread;
    }
    
    
    
    public PeerThread getThread() {
        return thread;
    }
    
    
        
    /**
     * Always returns true, whether or not a callback was set. With no callback the result is
     * dropped.
     */
    public boolean notifyCallback(boolean successful) {
        if (callback != null) { callback.connectCallback(this, successful); }
        return true;
    }
    
    
    
    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }
    
    
    
    public Object[] getArguments() {
        return arguments;
    }
    
    
    
    public void setIntArguments(int[] args) {
        this.intArguments = args;
    }
    
    
    
    public int[] getIntArguments() {
        return intArguments;
    }
    
    
    
    public void setStringArguments(String[] args) {
        this.stringArguments = args;
    }
    
    
    
    public String[] getStringArguments() {
        return stringArguments;
    }
}
