package com.zalrelix.filescan;

import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

//
// each bank of meta data is loaded or stored to the bank storage as a whole
//
public final class MetaBank implements Serializable {
	// max number of java objects put in a single buffer
	private final static int CAPACITY = 50;

	private Serializable[] slots;
	private int bankId;
	private int count = 0;
	
	protected MetaBank(int bankId_p) {
		slots = new Serializable[CAPACITY];
		bankId = bankId_p;
	}
	protected boolean isFull() {
		return count == CAPACITY;
	}
	protected int getBankId() {
		return bankId;
	}
	
	/**
	 * When the bank is full, a reference with slot -1 comes back and the object is not stored.
	 */
	protected MetaReference store(Serializable obj) {
		if(isFull()) return new MetaReference(bankId,-1);
		slots[count++] = obj;
		return new MetaReference(bankId,count-1);
	}
	
	protected Serializable load(MetaReference ref) throws IOException {
		if(bankId!=ref.getBankId()) throw new IOException("Incorrect meta data bank");
		return slots[ref.getSlotIndex()];
	}
	
	protected byte[] toBytes() {
		return Toolbox.objectToBytes(slots);
	}
	
	/**
	 * The count is set to CAPACITY, so a bank read back from bytes reports full and is only read
	 * from.
	 */
	protected static MetaBank fromBytes(byte[] buf, ClassLoader loader_p, int bankId) {
		MetaBank bank = new MetaBank(bankId);
		bank.count = CAPACITY;
		try {
			MetaObjectReader in = new MetaObjectReader(loader_p, new ByteArrayInputStream(buf));
			Object obj = in.readObject();
			bank.slots = (Serializable[])obj; // casting while generating exception, if wrong type
		} catch (Throwable t) {
			t.printStackTrace();
		}		
		return bank;
	}
}
