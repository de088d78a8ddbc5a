package qnext.services.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import qnext.client.server.BroadcastListenerHub;
import qnext.client.server.PeerThread;
import qnext.client.user.ClientTreeNode;
import qnext.client.zone.ServiceConnector;

/**
 * Represents a network connection to a specific endpoint; provides the core
 * features needed for applications to send and receive data. Strings, objects
 * and byte blocks can be sent directly or collected in a buffer and flushed
 * together.
 */
public final class BroadcastNode
{
    /**
     * The mode records which kind of data is buffered. Strings and objects are queued in
     * pendingItems, while bytes go to byteBuffer. Each send of a different kind flushes first, so
     * only the current mode's store ever holds data.
     */
    private static final int MODE_STRING = 0;
    private static final int MODE_BYTES = 1;
    private static final int MODE_OBJECT = 2;
    /**
     * A new node starts in string mode with buffering off.
     */
    private int bufferMode = MODE_STRING;
    protected PeerThread thread = null;
    private boolean buffering = false;
    private ArrayList pendingItems = new ArrayList();
    private ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
    private BroadcastListenerHub listenerManager = null;

    public BroadcastNode(PeerThread thread)
    {
        this.thread = thread;
        this.listenerManager = new BroadcastListenerHub(this, thread);
    }

    /**
     * Returns the buffering flag, not the buffered contents.
     */
    public synchronized boolean getBuffer()
    {
        return buffering;
    }

    public synchronized void setBuffer(boolean doBuffer)
    {
        // Setting the current value again is a no-op. Turning buffering off flushes while the flag
        // is still true; flushBuffer returns immediately when buffering is false, so reversing
        // these steps would drop the pending data.
        if(buffering == doBuffer)
            return;
        if(!doBuffer)
        {
            flushBuffer();
        }
        buffering = doBuffer;
    }

    public synchronized void clearBuffer()
    {
        // Only the store for the current mode is cleared, because the other store is empty
        // whenever the mode changes.
        if(bufferMode == MODE_BYTES)
            byteBuffer.reset();
        else
            pendingItems.clear();
    }

    public synchronized boolean flushBuffer()
    {
        boolean success = true;
        // When not buffering there is nothing to flush, so false here means "not buffering" rather
        // than a failed send.
        if(!buffering)
            return (false);
        // Cleared during the flush so the broadcast calls below send directly instead of
        // re-queuing into pendingItems.
        buffering = false;
        try
        {
            if(bufferMode == MODE_BYTES)
                success = thread.sendStream(byteBuffer);
            // Stops at the first failed send. Items after it are dropped by clearBuffer below.
            for(int ii = 0; ii < pendingItems.size() && success; ii++)
            {
                // There is no bytes case, because pendingItems is empty in bytes mode.
                switch(bufferMode)
                {
                    case MODE_STRING:
                        success = broadcast((String)pendingItems.get(ii));
                        break;
                    case MODE_OBJECT:
                        success = broadcast(pendingItems.get(ii));
                        break;
                }
            }
            // buffered data has either been sent or is dropped
            clearBuffer();
        }
        finally
        {
            // Buffering is restored even if a send throws, so flushing never switches buffering
            // off; only setBuffer(false) does.
            buffering = true;
        }
        return (success);
    }

    /**
     * Send a block of bytes.
     * 
     * @param message the complete message to send, or null.
     * @param off the index to begin reading from.
     * @param len the number of bytes to write.
     * @return true if the data was buffered or sent; false on invalid
     * arguments, a missing or dead thread, or a failed send.
     */
    public synchronized boolean broadcast(byte[] message, int off, int len)
    {
        if(thread == null)
            return (false);
        if(!thread.isAlive())
            return (false);
        else if(message == null)
            return (false);
        else if(off < 0 || len < 0)
            return (false);
        else if(off + len > message.length)
            return (false);
        else
        {
            // Queued strings or objects are flushed before bytes are added, so data of different
            // kinds goes out in call order.
            if(bufferMode != MODE_BYTES)
                flushBuffer();
            bufferMode = MODE_BYTES;
            if(buffering)
            {
                byteBuffer.write(message, off, len);
                return (true);
            }
            else
                return (thread.sendBytes(message, off, len));
        }
    }

    /**
     * Sends the first len bytes of the buffer.
     * 
     * @param message the message to write; must be at least len bytes long.
     * @param len the number of bytes to write.
     * @return true if the data was buffered or sent.
     */
    public synchronized boolean broadcast(byte[] message, int len)
    {
        return (broadcast(message, 0, len));
    }

    /**
     * Sends an entire buffer as a set of bytes.
     * 
     * @param message the message to write.
     * @return true if the data was buffered or sent.
     */
    public synchronized boolean broadcast(byte[] message)
    {
        // A null message throws NullPointerException here, before the three-argument overload's
        // null check runs.
        return (broadcast(message, 0, message.length));
    }

    /**
     * Transfers an entire file with the help of a temporary byte buffer.
     * 
     * @param file the file to transfer
     * @param chunkSize the maximum chunk length to send.
     * @return true if the file was read to its end; false if it could not be
     * opened or read.
     */
    public synchronized boolean broadcast(File file, int chunkSize)
    {
        byte[] message = null;
        FileInputStream in;

        int numBytes = 0;
        try
        {
            // A negative chunkSize throws NegativeArraySizeException, which is not caught here.
            message = new byte[chunkSize];
            in = new FileInputStream(file);
            while(true)
            {
                numBytes = in.read(message);
                if(numBytes < 0)
                    break;
                // The result of each chunk send is ignored, so a failed send does not stop the
                // loop or change the return value.
                broadcast(message, 0, numBytes);
            }
            in.close();
        }
        catch(FileNotFoundException fnfe)
        {
            return (false);
        }
        catch(IOException ioe)
        {
            return (false);
        }
        return (true);
    }

    /**
     * Sends an arbitrary object.
     * 
     * @param o the object to send, or null.
     * @return true if the object was buffered or sent; false if it is null.
     */
    public synchronized boolean broadcast(Object o)
    {
        if(thread == null)
            return (false);
        else if(!thread.isAlive())
            return (false);
        else if(o == null)
            return (false);
        else
        {
            // Queued strings or bytes are flushed before objects are added, which keeps call order
            // across kinds.
            if(bufferMode != MODE_OBJECT)
                flushBuffer();
            bufferMode = MODE_OBJECT;
            if(buffering)
            {
                pendingItems.add(o);
                return (true);
            }
            else
                return (thread.sendObject(o));
        }
    }

    /**
     * Sends a string message.
     * 
     * @param message the string to send, or null.
     * @return true if the string was buffered or sent; false if it is null.
     */
    public synchronized boolean broadcast(String message)
    {
        if(thread == null)
            return (false);
        else if(!thread.isAlive())
            return (false);
        else if(message == null)
            return (false);
        else
        {
            // Queued objects or bytes are flushed before strings are added, which keeps call order
            // across kinds.
            if(bufferMode != MODE_STRING)
                flushBuffer();
            bufferMode = MODE_STRING;
            if(buffering)
            {
                pendingItems.add(message);
                return (true);
            }
            else
                return (thread.sendString(message));
        }
    }

    /**
     * Wait for the next message and return its content.
     * 
     * @return the next message, or null if called from the connection's own thread.
     */
    public Object waitForResponse()
    {
        if(Thread.currentThread() == thread)
        {
            return (null); // calling this in the receive thread is not allowed
        }
        else
        {
            // The thread's data parser must be a ServiceConnector; otherwise this throws
            // ClassCastException.
            return (((ServiceConnector)(thread.getDataParser())).nextMessage());
         }
    }

    /**
     * Request that this connections' active thread terminate.
     */
    public synchronized void terminate()
    {
        thread.closeAndAbort();
    }

    /**
     * Encrypt a string into bytes for future use.
     * 
     * @param str the string to be encrypted and returned as bytes
     * @exception Exception an exception may be thrown on encryption failure
     * @return the destination byte array
     */
    public byte[] encryptToBytes(String str) throws Exception
    {
        return (thread.outbox.encryptToBytes(str));
    }

    /**
     * Encrypts a list of bytes into other bytes.
     * 
     * @param source the source byte list to encrypt
     * @exception Exception an exception may be thrown on encryption failure
     * @return the destination byte array
     */
    public byte[] encryptToBytes(byte[] source) throws Exception
    {
        return (thread.outbox.encryptToBytes(source));
    }

    /**
     * Encrypt a string into a string for future use.
     * 
     * @param source the source string to encrypt
     * @exception Exception an exception may be thrown on encryption failure
     * @return the encrypted string
     */
    public String encryptToString(String source) throws Exception
    {
        return (thread.outbox.encryptToString(source));
    }

    /**
     * Encrypts a block of memory into a string
     * 
     * @param source the source byte list to encrypt
     * @exception Exception an exception may be thrown on encryption failure
     * @return the encrypted string
     */
    public String encryptToString(byte[] source) throws Exception
    {
        return (thread.outbox.encryptToString(source));
    }

    /**
     * Decrypts a block of memory into a string.
     * 
     * @param source the source byte list to decrypt
     * @exception Exception an exception may be thrown on decryption failure
     * @return the decrypted string
     */
    public String decryptToString(byte[] source) throws Exception
    {
        return (thread.outbox.decryptToString(source));
    }

    /**
     * Decrypts a string into a string.
     * 
     * @param source the String to decrypt
     * @return the decrypted string
     * @exception Exception an exception may be thrown on decryption failure
     */
    public String decryptToString(String source) throws Exception
    {
        return (thread.outbox.decryptToString(source));
    }

    /**
     * Decrypts a source array into a destination array.
     * 
     * @param source the source byte array
     * @exception Exception an exception may be thrown on decryption failure
     * @return the destination byte array
     */
    public byte[] decryptToBytes(byte[] source) throws Exception
    {
        return (thread.outbox.decryptToBytes(source));
    }

    /**
     * Decrypts a string into bytes.
     * 
     * @param source the String to decrypt
     * @return the decrypted byte array
     * @exception Exception an exception may be thrown on decryption failure
     */
    public byte[] decryptToBytes(String source) throws Exception
    {
        return (thread.outbox.decryptToBytes(source));
    }

    /**
     * Fetch the unique identifier that this broadcast node has been performing
     * the active thread with or -1.
     * 
     * @return the unique identifier that this broadcast node has been
     * performing the active thread with or -1.
     */
    public int getActiveThreadID()
    {
        // -1 is returned only when there is no thread; otherwise the value is the thread's uid.
        if(thread == null)
            return (-1);
        return (thread.getUid());
    }

    /**
     * Fetch the descriptor associated with the active thread.
     * 
     * @return the descriptor associated with the active thread.
     */
    public String getActiveThreadName()
    {
        if(thread == null)
            return (null);
        // The description comes from the user's tree. Null is returned when the thread's uid is
        // not found there.
        ClientTreeNode item = thread.getContext().getUserAccounts().getSelectedSession()
                .getPeers().findNodeByType(thread.getUid());
        if(item != null)
            return (item.getDescription());
        else
            return (null);
    }

    /**
     * Fetch the user-defined object associated with this broadcast node.
     * 
     * @return the user-defined object associated with this broadcast node.
     */
    public Object getUserObject()
    {
        return (thread.getPrivateData());
    }

    /**
     * Set the object to be associated with this broadcast node.
     * 
     * @param userObject the object to associate with this broadcast node
     */
    public void setUserObject(Object userObject)
    {
        thread.setPrivateData(userObject);
    }

    /**
     * Add a listener for this broadcast node to the listener queue.
     * 
     * @param listener the listener to add to the BroadcastListenerHub
     */
    public void addListener(BroadcastNodeListener listener)
    {
        listenerManager.addListener(listener);
    }

    /**
     * Remove a listener from this broadcast node from the listener queue.
     * 
     * @param listener the listener to remove from the BroadcastListenerHub
     */
    public void removeListener(BroadcastNodeListener listener)
    {
        listenerManager.removeListener(listener);
    }

    /**
     * Returns true iff an abort is in progress.
     * 
     * @return true iff an abort is in progress
     */
    public boolean isAborting()
    {
        return (thread.isAborted());
    }

    /**
     * Returns true iff an error condition has closed the connection.
     * 
     * @return true iff an error condition has closed the connection
     */
    public boolean isClosed()
    {
        return (thread.isClosed());
    }

    /**
     * Enable or disable pings on this session.
     * 
     * @param enablePings true iff pings are enabled on this object
     */
    public void setPingEnabled(boolean enablePings)
    {
        thread.getReadState().setPingEnabled(enablePings);
    }

    /**
     * Set the name to use with this thread.
     * 
     * @param name the name to describe this broadcast node
     */
    public void setName(String name)
    {
        thread.setName(name);
    }

    /**
     * Attempt to change the send buffer size in TCP/IP.
     * 
     * @param bufferSize the new size of the transmission buffer
     * @return true iff the buffer size could be set.
     */
    public boolean setSendBufferSize(int bufferSize)
    {
        return (thread.getSocketHandler().setSendBufferSize(bufferSize));
    }

    /**
     * Attempt to change the receive buffer size in TCP/IP.
     * 
     * @param bufferSize the new size of the receive buffer
     * @return true iff the buffer size could be set.
     */
    public boolean setReceiveBufferSize(int bufferSize)
    {
        return (thread.getSocketHandler().setReceiveBufferSize(bufferSize));
    }
}
