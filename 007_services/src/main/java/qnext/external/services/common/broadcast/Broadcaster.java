/*
 * Sends an object, either generally or to one index, returning a success flag.
 */
package qnext.external.services.common.broadcast;

public interface Broadcaster
{
	public boolean broadcast( Object obj );
	public boolean broadcastTo( int index, Object obj );
}
