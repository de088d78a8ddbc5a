/*
 * Maps packet UIDs to TransferFilter handlers; ClientPool implements it for dispatch.
 */
package qnext.external.services.file.client;

import qnext.external.services.file.common.transfer.TransferFilter;

public interface PacketRegistry
{
	void register(Long packetUID, TransferFilter task);
	
	void unregister(Long packetUID);
}
