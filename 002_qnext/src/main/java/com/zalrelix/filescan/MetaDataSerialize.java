/*
 * Turns file metadata into bytes and back for collection write and read.
 */
package com.zalrelix.filescan;

public interface MetaDataSerialize {
	public byte[] serialize(Object obj);
	public Object deserialize(byte[] buffer);
}
