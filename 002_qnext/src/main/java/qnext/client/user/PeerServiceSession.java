package qnext.client.user;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.Toolbox;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.implement.HTTPService;
import qnext.client.implement.PeerService;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.zone.ServiceConnector;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;
import qnext.services.proxy.PeerServiceCalls;

/**
 * Holds one peer service's layout, data and state within a zone, and tracks the peer threads bound
 * to it; it listens for their shutdown so it can drop them from its list.
 */
public class PeerServiceSession implements PeerThread.ShutdownListener
{
	private String name = "";
	private int width = 0;
	private int height = 0;
	private int top = 0;
	private int left = 0;
	private Rectangle anchor = new Rectangle(0, 0, 100, 100);
	private String data = "";
	private String serverData = "";
	private String clientName = "";
	private String clientVersion = "";
	private PeerService service = null;
	private String tag = "";
	private String ownerId = "";
	private int localId = 0;
	/**
	 * Synchronized list because threads are added and removed from other threads; iteration still
	 * needs an explicit lock on the list, as getThreadById does.
	 */
	private List threads = Collections.synchronizedList(new ArrayList());
	/**
	 * Created at field initialization, so the constructor can wire it to the parent zone and
	 * server before anything else uses it.
	 */
	private ServiceAPI serviceApi = new ServiceAPI(this);
	private Zone parent;
	private String jarVersion = "0.0.0.0";
	/**
	 * Null means no hash has been assigned yet; connect passes it to registerService and stores
	 * whatever comes back.
	 */
	private String hash=null;
	private QNextServer server;

	public PeerServiceSession(QNextServer server, Zone parent)
	{
		this.parent = parent;
		this.server=server;

		serviceApi.setParent(parent);
		serviceApi.setServer(server);
		serviceApi.setSkin();
	}

	/**
	 * Gets the name2 attribute of the PeerServiceSession object
	 *
	 * @return The name2 value
	 */
	public String getName2()
	{
		return name;
	}

	/**
	 * Sets the name2 attribute of the PeerServiceSession object
	 *
	 * @param s The new name2 value
	 */
	public void setName2(String s)
	{
		name = s;
	}

	/**
	 * Gets the clientName attribute of the PeerServiceSession object
	 *
	 * @return The clientName value
	 */
	public String getClientName()
	{
		return clientName;
	}

	/**
	 * Sets the clientName attribute of the PeerServiceSession object
	 *
	 * @param s The new clientName value
	 */
	public void setClientName(String s)
	{
		clientName = s;
	}

	/**
	 * Gets the hash attribute of the PeerServiceSession object
	 *
	 * @return The hash value
	 */
	public String getHash()
	{
		return hash;
	}

	/**
	 * Sets the hash attribute of the PeerServiceSession object
	 *
	 * @param s The new hash value
	 */
	public void setHash(String s)
	{
		// A literal "null" string, in any case, is read as no hash, so a stored
		// "<hash>null</hash>" line round-trips to null instead of the text "null".
		if(s!=null && s.equalsIgnoreCase("null"))
			s=null;
		hash = s;
	}

	/**
	 * Gets the clientVersion attribute of the PeerServiceSession object
	 *
	 * @return The clientVersion value
	 */
	public String getClientVersion()
	{
		return clientVersion;
	}

	/**
	 * Sets the clientVersion attribute of the PeerServiceSession object
	 *
	 * @param s The new clientVersion value
	 */
	public void setClientVersion(String s)
	{
		clientVersion = s;
	}

	/**
	 * Gets the jarVersion attribute of the PeerServiceSession object
	 *
	 * @return The jarVersion value
	 */
	public String getJarVersion()
	{
		return jarVersion;
	}

	/**
	 * Sets the jarVersion attribute of the PeerServiceSession object
	 *
	 * @param s The new jarVersion value
	 */
	public void setJarVersion(String s)
	{
		jarVersion = s;
	}

	/**
	 * Gets the tag attribute of the PeerServiceSession object
	 *
	 * @return The tag value
	 */
	public String getTag()
	{
		return tag;
	}

	/**
	 * Sets the tag attribute of the PeerServiceSession object
	 *
	 * @param s The new tag value
	 */
	public void setTag(String s)
	{
		tag = s;
	}

	/**
	 * Gets the ownerId attribute of the PeerServiceSession object
	 *
	 * @return The ownerId value
	 */
	public String getOwnerId()
	{
		return ownerId;
	}

	/**
	 * Sets the ownerId attribute of the PeerServiceSession object
	 *
	 * @param s The new ownerId value
	 */
	public void setOwnerId(String s)
	{
		ownerId = s;
	}

	/**
	 * Gets the anchor attribute of the PeerServiceSession object
	 *
	 * @return The anchor value
	 */
	public Rectangle getAnchor()
	{
		return anchor;
	}

	/**
	 * Sets the anchor attribute of the PeerServiceSession object
	 *
	 * @param r The new anchor value
	 */
	public void setAnchor(Rectangle r)
	{
		anchor = r;
	}

	/**
	 * Gets the data attribute of the PeerServiceSession object
	 *
	 * @return The data value
	 */
	public String getData()
	{
		return data;
	}

	/**
	 * Sets the data attribute of the PeerServiceSession object
	 *
	 * @param s The new data value
	 */
	public void setData(String s)
	{
		data = s;
	}

	/**
	 * Gets the serverData attribute of the PeerServiceSession object
	 *
	 * @return The serverData value
	 */
	public String getServerData()
	{
		return serverData;
	}

	/**
	 * Sets the serverData attribute of the PeerServiceSession object
	 *
	 * @param s The new serverData value
	 */
	public void setServerData(String s)
	{
		serverData = s;
	}

	/**
	 * Gets the width attribute of the PeerServiceSession object
	 *
	 * @return The width value
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Sets the width attribute of the PeerServiceSession object
	 *
	 * @param i The new width value
	 */
	public void setWidth(int i)
	{
		width = i;
	}

	/**
	 * Gets the height attribute of the PeerServiceSession object
	 *
	 * @return The height value
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * Sets the height attribute of the PeerServiceSession object
	 *
	 * @param i The new height value
	 */
	public void setHeight(int i)
	{
		height = i;
	}

	/**
	 * Gets the top attribute of the PeerServiceSession object
	 *
	 * @return The top value
	 */
	public int getTop()
	{
		return top;
	}

	/**
	 * Sets the top attribute of the PeerServiceSession object
	 *
	 * @param i The new top value
	 */
	public void setTop(int i)
	{
		top = i;
	}

	/**
	 * Gets the left attribute of the PeerServiceSession object
	 *
	 * @return The left value
	 */
	public int getLeft()
	{
		return left;
	}

	/**
	 * Sets the left attribute of the PeerServiceSession object
	 *
	 * @param i The new left value
	 */
	public void setLeft(int i)
	{
		left = i;
	}

	/**
	 * Gets the localId attribute of the PeerServiceSession object
	 *
	 * @return The localId value
	 */
	public int getLocalId()
	{
		return localId;
	}

	/**
	 * Sets the localId attribute of the PeerServiceSession object
	 *
	 * @param i The new localId value
	 */
	public void setLocalId(int i)
	{
		localId = i;
	}

	/**
	 * Snapshot of the session layout and data; the anchor Rectangle is handed over as the same
	 * object, not a copy, so later changes to it show in both.
	 */
	public PeerServiceDescriptor createDescriptor()
	{
		PeerServiceDescriptor psd = new PeerServiceDescriptor();
		psd.setAnchor(anchor);
		psd.setClientName(clientName);
		psd.setClientVersion(clientVersion);
		psd.setJarVersion(jarVersion);
		psd.setData(data);
		psd.setServerData(serverData);
		psd.setHeight(height);
		psd.setLocalID(localId);
		psd.setName(name);
		psd.setWidth(width);
		psd.setTop(top);
		psd.setLeft(left);
		return(psd);
	}


	/**
	 * Gets the service attribute of the PeerServiceSession object
	 *
	 * @return The service value
	 */
	public PeerService getService()
	{
		return service;
	}

	/**
	 * Sets the service attribute of the PeerServiceSession object
	 *
	 * @param ps The new service value
	 */
	public void setService(PeerService ps)
	{
		service = ps;
	}

	/**
	 * Does nothing without a service. Registers the service for HTTP first, keeping the returned
	 * hash, then hands it the API and its stored data and server data.
	 */
	public void connect()
	{
		if(service == null)
			return;

		// The cast assumes every PeerService set here is also an HTTPService; any other type
		// throws ClassCastException here, outside the try block.
		hash = server.getHttpClient().register(getHash(), (HTTPService)service);

		// Errors as well as exceptions from service code are caught and printed, so a failing
		// service cannot stop the caller.
		try
		{
			PeerServiceCalls.setServiceAPI(service, serviceApi);
			PeerServiceCalls.initializeService(service, data, serverData);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters and closes the service; shouldClose also deletes it. Skipped entirely when no
	 * service is set.
	 */
	public void disconnect(boolean shouldClose)
	{
		try
		{
			if(service != null)
			{
				server.getHttpClient().unregister(getHash());
				PeerServiceCalls.closeService(service);
				if(shouldClose)
					PeerServiceCalls.deleteService(service);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Acts only for threads this session added. The broadcast node is passed only when the
	 * thread's parser is a ServiceConnector, otherwise null.
	 */
	public void threadShutDownCallback(PeerThread pt)
	{
		if(threads.contains(pt))
		{
			BroadcastNode bn = null;
			if(pt.getDataParser() instanceof ServiceConnector)
			{
				bn = ((ServiceConnector)pt.getDataParser()).getBroadcastNode();
			}

			try
			{
				PeerServiceCalls.serviceThreadRemoved(service, bn, pt.getUid());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Error e)
			{
				e.printStackTrace();
			}
			// Removed after the service is told, so the service still sees the thread as present
			// during its callback.
			threads.remove(pt);
		}
	}

	/**
	 * Returns false without a service. Otherwise names the thread from the
	 * "status.server.connection" string, filling %1 with the thread uid, %2 with the zone name and
	 * %3 with the service name.
	 */
	public boolean addThread(PeerThread pt)
	{
		if(service == null)
			return(false);

		pt.setName(Toolbox.replaceAll(Toolbox.replaceAll(Toolbox.replaceAll(server.skin.findStringTableEntry(
			"status.server.connection"), "%1", Integer.toString(pt.getUid())), "%2", parent.getName()), "%3", service.getName()));

		ServiceConnector sc = new ServiceConnector(service);
		sc.setParent(pt);
		sc.setServiceAPI(serviceApi);

		// Thread uses the service's own class loader, so classes the service loads resolve through
		// it.
		pt.setClassLoader(service.getClass().getClassLoader());

		pt.setDataParser(sc);
		// Registered as listener before being listed and announced, so a shutdown at any later
		// point reaches threadShutDownCallback.
		pt.addListener(this);
		threads.add(pt);

		try
		{
			PeerServiceCalls.serviceThreadAdded(service, sc.getBroadcastNode(), pt.getUid());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
		return(true);
	}

	public int getThreadCount()
	{
		return threads.size();
	}

	/**
	 * Linear search under the list lock; returns null when no thread has that uid.
	 */
	public PeerThread getThreadById(int uid)
	{
		synchronized(threads){
			for(int i = 0 ; i < threads.size() ; i++)
			{
				PeerThread pt = (PeerThread)threads.get(i);
				if(pt.getUid() == uid)
					return(pt);
			}
		}
		return(null);
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getThreadCount() - 1.
	 */
	public PeerThread getThread(int index)
	{
		return (PeerThread)threads.get(index);
	}

	/**
	 * Writes this session as a <service> block; whitespaceTabs is the indent depth, raised inside
	 * each element and lowered before its closing tag.
	 */
	public void writeXml(QNextServer peerNodeServer, OutputStreamWriter writer, int whitespaceTabs, int uid) throws IOException
	{
		peerNodeServer.writeConfigLine(writer, whitespaceTabs++, "<service>");

		peerNodeServer.writeConfigLine(writer, whitespaceTabs++, "<anchor>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<x>" + getAnchor().x + "</x>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<y>" + getAnchor().y + "</y>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<w>" + getAnchor().width + "</w>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<h>" + getAnchor().height + "</h>");
		peerNodeServer.writeConfigLine(writer, --whitespaceTabs, "</anchor>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<left>" + getLeft() + "</left>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<top>" + getTop() + "</top>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<width>" + getWidth() + "</width>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<height>" + getHeight() + "</height>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<name>" + Utility.xmlEncode(getName2()) + "</name>");
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<uid>" + uid + "</uid>");
		// Written unencoded, so a null hash appears as the text "null", which setHash reads back
		// as null.
		peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<hash>" + getHash() + "</hash>");

		// Data and server data are written only when non-empty; a null value would throw here.
		if(getData().length() > 0)
			peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<data>" + Utility.xmlEncode(getData()) + "</data>");

		if(getServerData().length() > 0)
			peerNodeServer.writeConfigLine(writer, whitespaceTabs, "<sdata>" + Utility.xmlEncode(getServerData()) + "</sdata>");

		peerNodeServer.writeConfigLine(writer, --whitespaceTabs, "</service>");
	}
}
