/*
 * Keeps transfer ids unique and in insertion order: adding an id already present neither
 * duplicates nor moves it. Each method locks the queue.
 */
package qnext.external.services.file.client.logic;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ids (Long) of queued transfers, in the order they were added.
 */
public class IdQueue
{
	private final Set ids = new LinkedHashSet();

	public synchronized void addItem(Long id)
	{
		ids.add(id);
	}

	public synchronized boolean containsItem(Long id)
	{
		return ids.contains(id);
	}

	public synchronized int size()
	{
		return ids.size();
	}
}
