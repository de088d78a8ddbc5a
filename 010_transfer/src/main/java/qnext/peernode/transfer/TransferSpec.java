/*
 * Bundles one transfer request in one of four shapes: an array of FileEvents, a single FileEvent,
 * a File to send, or parallel arrays of event and wrapper objects. Each shape comes with a
 * TransferWrapper, a replace policy and, in three shapes, an extended-security monitor. Each
 * constructor fills only the fields of its shape and leaves the others null, so readers must check
 * which of event, file, events or eventObjects is set. destPath is copied from the wrapper when
 * one is given.
 */
package qnext.peernode.transfer;

import java.io.File;

/**
 * active starts true and no constructor changes it. replacePolicy has no default here and always
 * comes from the caller.
 */
public final class TransferSpec {
	// Kinds of transfer item
	protected static final int KIND_UNSPECIFIED = 0;
	/**
	 * These are plain integer kinds 0 to 5. Nothing in this class sets or reads them, so the shape
	 * of a spec is known only from which of its fields is non-null.
	 */
	protected static final int KIND_SINGLE_FILE = 1;
	protected static final int KIND_FILE_ARRAY = 2;
	protected static final int KIND_FOLDER = 3;
	protected static final int KIND_MONITORED = 4;
	protected static final int KIND_SENDING = 5;

	// The file event representing this object
	protected FileEvent event = null;
	// The wrapper object
	protected TransferWrapper wrapper = null;
	// The file being sent
	protected File file = null;
	// File replacement policy when destination file already exists
	protected int replacePolicy;
	// The extended security handler object
	protected FileTransferAPI.FileTransferMonitor monitor = null;
	// The destination path, taken from the wrapper
	protected String destPath = null;
	// Destination is still active
	protected boolean active = true;

	// Array of event objects
	protected Object[] eventObjects = null;
	// Array of wrapper objects
	protected Object[] wrapperObjects = null;
	// Array of file event objects
	protected FileEvent[] events = null;

	// Reference to an array of file events
	protected TransferSpec(
		FileEvent[] events,
		TransferWrapper wrapper,
		int replacePolicy
	) {
		// Store the array
		this.events = events;
		// Set the wrapper
		this.wrapper = wrapper;
		// The destination policy on overwrites
		this.replacePolicy = replacePolicy;
		// Store the destination path
		if (wrapper != null) {
			// destPath is copied at construction. A null wrapper leaves it null, and a later
			// reassignment of wrapper.destPath is not seen here.
			this.destPath = wrapper.destPath;
		}
	}

	// Reference to a FileEvent object.
	protected TransferSpec(
		FileEvent event,
		TransferWrapper wrapper,
		int replacePolicy,
		FileTransferAPI.FileTransferMonitor monitor
	) {
		// The file event object
		this.event = event;
		// Set the wrapper
		this.wrapper = wrapper;
		// The destination policy on overwrites
		this.replacePolicy = replacePolicy;
		// Assign the extended security monitor object
		this.monitor = monitor;
		// Store the destination path
		if (wrapper != null) {
			// This form stores the monitor, as do the File and object-array forms. The
			// FileEvent-array form has no monitor parameter and leaves it null.
			this.destPath = wrapper.destPath;
		}
	}

	// Reference to a File object.
	protected TransferSpec(
		File file,
		TransferWrapper wrapper,
		int replacePolicy,
		FileTransferAPI.FileTransferMonitor monitor
	) {
		// The file object
		this.file = file;
		// Set the wrapper
		this.wrapper = wrapper;
		// The destination policy on overwrites
		this.replacePolicy = replacePolicy;
		// Assign the extended security monitor object
		this.monitor = monitor;
		// Store the destination path
		if (wrapper != null) {
			// Of the payload fields, a File spec sets only file; event, events and both object
			// arrays stay null.
			this.destPath = wrapper.destPath;
		}
	}

	// Reference to an object array.
	protected TransferSpec(
		Object[] eventObjects,
		Object[] wrapperObjects,
		TransferWrapper wrapper,
		int replacePolicy,
		FileTransferAPI.FileTransferMonitor monitor
	) {
		// The event objects
		this.eventObjects = eventObjects;
		// Array of wrapper objects
		this.wrapperObjects = wrapperObjects;
		// Set the wrapper
		this.wrapper = wrapper;
		// The destination policy on overwrites
		this.replacePolicy = replacePolicy;
		// Assign the extended security monitor object
		this.monitor = monitor;
		// Store the destination path
		if (wrapper != null) {
			// Both arrays are stored as given. Nothing here checks that they are non-null or of
			// equal length.
			this.destPath = wrapper.destPath;
		}
	}
}
