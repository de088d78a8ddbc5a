/*
 * Single callback; FileClientService's RefreshAction implements it to reapply its configuration.
 */
package qnext.external.services.file.client;

public interface Refreshable
{
	public void refresh();
}
