/*
 * Combines Readable and Writable for types that load and save themselves.
 */
package qnext.external.services.lib.serial;

public interface Persistent extends Readable, Writable
{
}
