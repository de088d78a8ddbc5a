/*
 * Callback for a DCC file transfer; transmitted gets the position capped at Integer.MAX_VALUE, and
 * failed also covers a transfer that was aborted.
 */
package qnext.external.services.irc.core.dcc;

/**
 * Receives the course of a DCC file transfer. transmitted gives the position reached in the file.
 */
public interface DCCFileListener {
	public void started(DccFileTransfer transfer);

	public void transmitted(Integer position, DccFileTransfer transfer);

	public void finished(DccFileTransfer transfer);

	public void failed(DccFileTransfer transfer);
}
