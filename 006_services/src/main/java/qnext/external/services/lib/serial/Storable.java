/*
 * Same read and write pair as Persistent, under another name.
 */
package qnext.external.services.lib.serial;

public interface Storable extends Readable, Writable
{
	
}
