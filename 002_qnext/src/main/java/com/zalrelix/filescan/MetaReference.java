/*
 * Points at a stored object by bank id and slot. The no-argument form (-1,-1) makes
 * MetaBankManager.load return null.
 */
package com.zalrelix.filescan;

public final class MetaReference {
	protected int bankId, slotIndex;	
	
	public MetaReference(int bankId, int slotIndex) {
		this.bankId = bankId;
		this.slotIndex = slotIndex;
	}
	@Override
	public String toString() {
		return "B:" + bankId + "-O:"+ slotIndex;
	}
	public MetaReference() { this(-1,-1); }

	protected int getBankId() { return bankId; }
	protected int getSlotIndex() { return slotIndex; }
}
