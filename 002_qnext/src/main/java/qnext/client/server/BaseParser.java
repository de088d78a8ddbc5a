/*
 * Holds what every peer data parser shares: the owning peer thread, kept in three fields, and an
 * ordered list of extensions. setParent hands the thread to every extension registered so far, and
 * registerExtension hands it to any later one if a thread is already set. Extensions therefore get
 * the thread whichever call comes first.
 */
package qnext.client.server;

import java.util.ArrayList;

import qnext.client.internal.ParserExtension;
import qnext.client.internal.PeerDataParser;
import qnext.services.api.BroadcastNode;

/**
 * Common part of the peer data parsers: the peer thread they read for, and the parser extensions
 * registered for them, which are asked first for each object read.
 */
public abstract class BaseParser implements PeerDataParser
{
	/**
	 * The peer thread this parser reads for; the subclasses know it as peer, peerThread or
	 * owner.
	 */
	protected PeerThread peer = null;
	protected PeerThread peerThread = null;
	protected PeerThread owner = null;

	/**
	 * The peer thread as the plug-ins see it, given to the peer data callbacks.
	 */
	protected BroadcastNode parser = null;

	/**
	 * Kept in registration order, which is also the order in which the extensions are asked.
	 */
	private ArrayList extensions = new ArrayList();

	public void initialize()
	{
	}

	public void setParent(PeerThread p)
	{
		peer = p;
		peerThread = p;
		owner = p;
		// A null thread also clears the plug-in view, so later callbacks get null instead of a
		// node wrapping the old thread.
		parser = (p == null) ? null : new BroadcastNode(p);
		for (int i = 0; i < extensions.size(); i++)
			((ParserExtension)extensions.get(i)).setParent(p);
	}

	protected QNextServer getServerLayer()
	{
		return peer.getContext();
	}

	public void registerExtension(ParserExtension extension)
	{
		extensions.add(extension);
		if (peer != null)
			extension.setParent(peer);
	}

	public boolean isParseable(Object o)
	{
		for (int i = 0; i < extensions.size(); i++)
		{
			if (((ParserExtension)extensions.get(i)).isParseable(o))
				return true;
		}
		return false;
	}

	public boolean parseData(Object o)
	{
		for (int i = 0; i < extensions.size(); i++)
		{
			ParserExtension extension = (ParserExtension)extensions.get(i);
			// The first extension that accepts the object decides the result, even when its
			// parseData returns false; later extensions are not asked.
			if (extension.isParseable(o))
				return extension.parseData(o);
		}
		return false;
	}

	public void close()
	{
	}
}
