/*
 * Stores metadata objects in fixed-size banks, writing each full bank to a temporary file and
 * reading banks back on demand. A MetaReference holds a bank id, which indexes offsets, and a slot
 * within that bank. If the temporary file could not be opened, file stays null: store returns an
 * empty reference and load returns null.
 */
package com.zalrelix.filescan;

import com.zalrelix.utility.TempFile;
import com.zalrelix.utility.TempFileManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;

public class MetaBankManager {
	private RandomAccessFile file = null;
	private TempFile tempFile = null;
	private MetaBank currentBank = new MetaBank(0);
	private MetaBank cachedBank = null;
	private ArrayList offsets = new ArrayList();
	private ClassLoader loader = null;

	public MetaBankManager() {	
		try {
			tempFile = TempFileManager.getInstance().createTemporaryFile();
			file = tempFile.getRandomAccess("rw");
		} catch(IOException t) { }
	}
	protected synchronized void dispose() {
		tempFile.dispose();
	}
	protected synchronized void reset() {
		if(file==null) return;
		try {
			file.setLength(0);
			offsets.clear();
			currentBank = new MetaBank(0);
			cachedBank = null;
		} catch(Exception e) {}
	}
	protected synchronized MetaReference store(Serializable obj) throws IOException {
		if(file==null) return new MetaReference();
		// the class loader of the first stored object is used
		// when loading all banks back
		if(loader==null) loader = obj.getClass().getClassLoader();
		if(currentBank.isFull()) {
			byte[] buf = currentBank.toBytes();	
			// Each bank is appended as a length int followed by its bytes. For example, the 51st
			// store writes bank 0 at offset 0, starts bank 1, and returns reference (1,0).
			long index = file.length();
			file.seek(index);
			offsets.add(new Long(index));
			file.writeInt(buf.length);
			file.write(buf);
			currentBank = new MetaBank(offsets.size());
		}
		return currentBank.store(obj);
	}
	protected synchronized Object load(MetaReference ref) throws IOException {
		if(file==null) return null;
		if(ref.getSlotIndex() < 0) return null;
		// Only one bank read from the file is cached at a time.
		if(cachedBank!=null && ref.getBankId() == cachedBank.getBankId()) {
			return cachedBank.load(ref);
		}
		if(ref.getBankId() == currentBank.getBankId()) {
			return currentBank.load(ref);
		}
		long index = ((Long)offsets.get(ref.getBankId())).longValue();
		file.seek(index);
		byte[] buf = new byte[file.readInt()];
		file.read(buf);
		cachedBank = MetaBank.fromBytes(buf, loader, ref.getBankId());
		return cachedBank.load(ref);		
	}
}
