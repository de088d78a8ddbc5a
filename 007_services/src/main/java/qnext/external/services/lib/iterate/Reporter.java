/*
 * Declares one callback, report, which takes an int type and the item concerned.
 */
package qnext.external.services.lib.iterate;

/**
 * Receives progress reports of an iteration.
 */
public interface Reporter
{
	void report(int type, Object item);
}
