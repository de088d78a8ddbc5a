package qnext.external.services.base;

/**
 * Interface describing a thread's state.
 */
public interface ThreadState
{
    /***********************************
     * Get the server thread id.
     ************************************/
    public int getServerCount();
    /***********************************
     * Get the identification number of the thread.
     *
     @return the identification number
     ************************************/
    public int getThreadId();

    /**
     * Get the data object for this connection.
     *
     * @return the data object
     */
    public Object getPayload();

}
