package qnext.peernode.video.rtp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushSourceStream;
import javax.media.protocol.SourceTransferHandler;

import qnext.external.services.debuglog.DebugLog;
import qnext.peernode.video.log.AvcLog;

/**
 * The class realized PushSourceStream interface for RTPConnector.
 * It has an internal queue, which can be added to
 * while the one can be read from.
 * The class calls a transfer handler if available, on data is added.
 */
public final class QueuedInputStream implements PushSourceStream {

	/**
	 * A handler for data transfer for this stream.
	 */
    private SourceTransferHandler transferHandler = null;


    /**
     * The minimum byte array size to return.
     */
	private static final int DEFAULT_TRANSFER_SIZE = 2048;

	private boolean debugMode;

	QueuedInputStream(boolean debugMode) {
		this.debugMode = debugMode;
		// The thread set exists only when stream logging is on, and it is only touched under the
		// same flag.
		threadIds = DEBUG ? new HashSet() : null;
	}


    /**
     * The list of data to read
     */
    private final ArrayList queue = new ArrayList();

    private final static boolean DEBUG = AvcLog.logStreamIn;
    private final Set threadIds;
    
    /**
     * Add the data. If someone is listening, given data will be added to internal queue
     * and ready to read.
     * If someone is listening but the data parameter is null, {@link NullPointerException} is thrown;
     * an empty chunk is logged and ignored.
     * Otherwise, data is ignored (there is no listeners).
     * @param data data to read
     */
    public void addData(byte [] data) {
    	// Without a handler, data is dropped before the null check, so null input then passes
    	// silently.
    	if (null == transferHandler) {
    		return;
    	}

    	if (null == data) {
    		String message1 = "Null data in video input stream";
			throw new NullPointerException(message1);
    	} else if (data.length == 0) {
    		AvcLog.logMessage(16, "Add data chunk has 0 length");
    		return;
    	}
    	
    	// The handler is called while the queue lock is held, so a handler that reads at once sees
    	// the chunk just added.
    	synchronized(queue) {
        	if (DEBUG) {
        		final long id = Thread.currentThread().getId();
        		// The id is autoboxed to Long here, so the lookup matches the Long stored below;
        		// the warning is logged only once per new writer thread.
        		if (false == threadIds.contains(id)) {
        			if (threadIds.size() > 0) {
        				AvcLog.logMessage(16,
        						"Write in input stream "  + hashCode()
        						+ " from new thread: " + id
        						+ DebugLog.collectionToString("; Current", threadIds, 1));
        			}
        			threadIds.add(new Long(id));
        		}
        	}    		
    		queue.add(data);
    		if (DEBUG) {
    			logPacket("Add", data);
    		}
            transferHandler.transferData(this);
        }
    }


	@Override
	public int read(byte[] buffer, int offset, int length) {
		// Only offset plus length is checked against the buffer size; a null buffer throws before
		// any chunk leaves the queue.
		if (length + offset > buffer.length) {
			final String message = "Buffer is too small or offset/length is invalid : " + length + "/" + offset + "/" + buffer.length;
			AvcLog.logDirect(16, message);
			throw new IllegalArgumentException(message);
		}
		
        byte [] data = null;
        int amountRead = 0;
        synchronized(queue) {
	        if(queue.size() > 0) {
	        	data = (byte[])queue.remove(0);
				if (DEBUG) {
					logPacket("Remove", data);
				}

				if (null == data) {
					throw new NullPointerException("Null data in the queue");
				}
				// A chunk that fits is returned whole, so one read hands over at most one queued
				// chunk and never joins two.
				if (length >= data.length) {
					amountRead = data.length;
	            } else {
	            	AvcLog.logMessage(16, "Data length is higher that requested: " + data.length + ">" + length);
	            	// Example: a 3000-byte chunk read with length 2048 returns 2048 bytes and puts
	            	// the remaining 952 back at the head, keeping the byte order.
	            	byte [] newData = new byte[data.length - length];
	            	System.arraycopy(data, length, newData, 0, newData.length);
	            	if (DEBUG) {
	            		logPacket("Add Ex (" + length + "/" + ")", newData);
	            	}
	            	queue.add(0, newData);
	            	amountRead = length;
	            	// don't clear data variable to fill the buffer with the first part of the chunk
	            }
	        }
        }
        
        // The copy runs outside the lock because the chunk already left the queue and no other
        // reader can see it.
        if ((null != data) && (amountRead > 0)) {
            System.arraycopy(data, 0, buffer, offset, amountRead);
        }

		return amountRead;
	}

	@Override
	public int getMinimumTransferSize() {
		int result = DEFAULT_TRANSFER_SIZE;
		synchronized(queue) {
        	if (queue.size() > 0) {
        		// Reporting the head chunk's length asks the handler for a buffer large enough to
        		// take that chunk whole.
        		result = ((byte [])queue.get(0)).length;
        	}
        }
		return result;
	}

	@Override
	public void setTransferHandler(SourceTransferHandler transferHandler) {
		this.transferHandler = transferHandler;
		// If data is added before handler was opened, it will be ignored.
	}

	@Override
	public ContentDescriptor getContentDescriptor() {

		return null;
	}

	@Override
	public long getContentLength() {

		return -1L;
	}

	@Override
	public boolean endOfStream() {

		return false;
	}

	@Override
	public Object[] getControls() {

		return new Object[0];
	}

	@Override
	public Object getControl(String type) {

		return null;
	}

    private void logPacket(String action, byte [] data) {
        if (DEBUG) {
            AvcLog.logMessageDirect(16,
                    action + " tid=" + Thread.currentThread().getId()
                    + " cid=" + this.hashCode()
                    + " hash=" + data.hashCode() + " queue=" + queue.size()
                    + " len=" + data.length);
        }
	}
}
