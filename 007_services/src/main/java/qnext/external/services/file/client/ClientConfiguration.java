/*
 * Stores the file client's settings as XML and reads them back: the GUI layout (view states,
 * divider locations, local folder), one server UID, and the unfinished transfers for that server.
 * save makes a root element and fills it through writeXml; load parses a string and hands the
 * document to parseDocument, which overwrites the guiState object, serverUID and
 * unfinishedTransfers in place. setServerTransfers supplies the server UID and transfer list
 * before saving, and getServerTransfers returns that list only to a caller with the same positive
 * UID.
 */
package qnext.external.services.file.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.timing.StopWatch;
import qnext.external.services.file.client.gui.ClientGuiState;
import qnext.external.services.file.client.logic.transferqueue.KFSPersistentPairInfo;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.xml.XmlWritable;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

/**
 * The raw List holds KFSPersistentPairInfo objects; writeXml casts each element to that type.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class ClientConfiguration implements XmlWritable
{
	// getServerTransfers only answers a UID above zero, so for this value it always returns null.
	public static final int NO_SERVER = -1;

	// Only save writes this name; parseDocument looks up its tags anywhere in the document with
	// getElementsByTagName and just logs the root name, so loading does not depend on it.
	private static final String ROOT_TAG					= "clientConfiguraion";

	// The tag and attribute names are the stored format: parsing looks each value up by its exact
	// string, so renaming a constant leaves that value unread in XML stored under the old name.
	private static final String GUI_STATE_TAG				= "guiState";
	private static final String QUEUE_TAG					= "queue";
	private static final String SHARER_UID_TAG				= "sharerUID";

	private static final String VALUE_ATTR					= "value";
	private static final String DEST_PATH_ATTR				= "utDestpath";
	private static final String SRC_PATH_ATTR				= "utSrcpath";
	private static final String IS_DOWNLOAD_ATTR			= "utIsDownload";
	private static final String FILE_LENGTH_ATTR			= "utFileLength";
	private static final String FILE_IS_FILE_ATTR			= "utFileIsFile";
	private static final String FILE_LAST_MODIFIED_ATTR		= "utFileLastModified";
	private static final String QUEUE_DIVIDER_LOC_ATTR		= "queueDividerLoc";
	private static final String LOCAL_REMOTE_DIVIDER_LOC_ATTR	= "localRemoteDividerLoc";
	private static final String LOCAL_VIEW_STATE_ATTR		= "localViewState";
	private static final String REMOTE_VIEW_STATE_ATTR		= "remoteViewState";
	private static final String PATH_LOCAL_ATTR				= "pathlocal";

	private ClientGuiState guiState = new ClientGuiState();

	// Evaluated once, when the class loads.
	private static final boolean logAvailable = (null != DebugFlags.parseLog);

	// Zero until setServerTransfers, which requires a value above zero, or a load, which accepts
	// any integer the XML holds.
	private int serverUID;
	// Null until setServerTransfers or a load with a parsed document; buildXml writes no queue entries while null.
	private List unfinishedTransfers;

	// Leaves serverUID at 0 and unfinishedTransfers null, so getServerTransfers returns null until
	// state is set.
	public ClientConfiguration()
	{
	}

	/**
	 * Loads configuration from an XML string
	 */
	public ClientConfiguration (String xmlSpec)
	{
		this();
		load(xmlSpec);
	}

	public ClientGuiState getGuiState()
	{
		// Returns the live object, so GUI changes made through it appear in the next writeXml.
		return guiState;
	}

	/**
	 * Generates a String of XML and returns it.
	 */
	public String save()
	{
		Element el = XmlUtil.newDocumentElement(ROOT_TAG);
		writeXml(el);
		return XmlUtil.serialize(el.getOwnerDocument());
	}

	public void writeXml (Element el)
	{
		Document document = el.getOwnerDocument();

		Element guiStateNode = document.createElement(GUI_STATE_TAG);

		int localViewState = guiState.getLocalViewState();
		guiStateNode.setAttribute(LOCAL_VIEW_STATE_ATTR, Integer.toString(localViewState));

		int remoteViewState = guiState.getRemoteViewState();
		guiStateNode.setAttribute(REMOTE_VIEW_STATE_ATTR, Integer.toString(remoteViewState));

		int mdiv = guiState.getMainDividerLocation();
		guiStateNode.setAttribute(QUEUE_DIVIDER_LOC_ATTR, Integer.toString(mdiv));

		int ldiv = guiState.getLocalRemoteDividerLocation();
		guiStateNode.setAttribute(LOCAL_REMOTE_DIVIDER_LOC_ATTR, Integer.toString(ldiv));

		// The local folder is optional; it is written only when it has a non-empty path string,
		// and an empty one is logged instead.
		LocalPath localPath = guiState.getPath();
		if (null != localPath)
		{
			String path = localPath.getPath();
			if (null != path && path.length() > 0)
			{
				guiStateNode.setAttribute(PATH_LOCAL_ATTR, path);
			}
			else
			{
				DebugLog.log("Cannot serialize path: " + localPath, LogLevel.ERROR, false);
			}
		}

		el.appendChild(guiStateNode);

		// Exactly one sharerUID element is written, holding 0 when no server was set.
		Element sharerNode = document.createElement(SHARER_UID_TAG);

		sharerNode.setAttribute(VALUE_ATTR, Integer.toString(serverUID));

		el.appendChild(sharerNode);

		// The null test sits in the loop condition, so a configuration with no transfer list
		// writes no queue elements.
		for (int i = 0; null != unfinishedTransfers && i < unfinishedTransfers.size(); i++)
		{			
			// The element is created before the item is checked but attached only at the end of
			// the try, so a failed item leaves no partial entry.
			Element queue = document.createElement(QUEUE_TAG);

			KFSPersistentPairInfo pi = (KFSPersistentPairInfo)unfinishedTransfers.get(i);
			if (null != pi)
			{
				try
				{
					KPath srcPath	= pi.getSrcTagFullName();
					KPath dstPath	= pi.getDestTagFullName();
					boolean isDownload	= pi.isDownload();

					PersistentFile file = pi.getRemotePersistentFile();

					queue.setAttribute (SRC_PATH_ATTR, srcPath.getFullName());
					queue.setAttribute (DEST_PATH_ATTR, dstPath.getFullName());
					queue.setAttribute (IS_DOWNLOAD_ATTR, Boolean.toString(isDownload));


					// Only downloads store the remote file's length, modification time and file
					// flag, because parsing needs them to rebuild a PersistentFile; uploads are
					// rebuilt from the two paths alone.
					if (isDownload)
					{
						queue.setAttribute (FILE_LENGTH_ATTR, Long.toString(file.length()));
						queue.setAttribute (FILE_LAST_MODIFIED_ATTR, Long.toString(file.lastModified()));
						queue.setAttribute (FILE_IS_FILE_ATTR, Boolean.toString(file.isFile()));
					}

					el.appendChild(queue);
				}
				catch (NullPointerException npe)
				{
					// A failure on one item is logged and the loop goes on with the next item.
					DebugLog.logError("ClientConfiguration:buildXml NPE for item " + i + " while exporting");
				}
			}
		}
	}

	/**
	 * Loads configuration from an XML string.
	 */
	public int load (String str)
	{
		// Null or empty input returns 0 and leaves the current settings unchanged.
		if (null == str || str.length() <= 0)
		{
			if (logAvailable) DebugLog.log(DebugFlags.parseLog, "String for parse is empty!");
			return 0;
		}

		StopWatch sw = null;

		// The stopwatch exists only while timing is enabled, and each use below is guarded by the
		// same flag.
		if (DebugFlags.timingEnabled)
			sw = new StopWatch(true);

		Document document = XmlUtil.parse(str);

		if (DebugFlags.timingEnabled)
			sw.stopAndRestart(DebugFlags.timingLog, "\tRead XML");

		// When XmlUtil.parse yields no document, the method returns 0 and the existing state is
		// kept.
		if (null == document)
			return 0;

		int restored = parseDocument(document);

		if (DebugFlags.timingEnabled)
			sw.stopAndLog(DebugFlags.timingLog, "\tExtract XML");

		return restored;
	}

	/**
	 * Extract and parse XML
	 */
	private int parseDocument (Document document)
	{
		int size = 0;

		// Any failure not caught further in ends the whole parse; for example a guiState element
		// without localViewState makes Integer.parseInt(null) throw, so serverUID and the transfer
		// list are not read, while GUI values set before the failure stay set.
		try
		{
			if (null != DebugFlags.configLog)
				DebugLog.log(DebugFlags.configLog, "Load Virtual Config; root=" + document.getDocumentElement().getNodeName());

			// Extract GUI state flags
			NodeList mainNodes = document.getElementsByTagName (GUI_STATE_TAG);
			int nodeCount = mainNodes.getLength();
			// When several guiState elements exist, each applies its values in turn and the last
			// one wins.
			for (int i = 0; i < nodeCount; i++)
			{
				Node node = mainNodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					NamedNodeMap attrs = node.getAttributes();

					String stateStr = XmlUtil.getAttribute(attrs, LOCAL_VIEW_STATE_ATTR, null);
					int state = Integer.parseInt(stateStr);
					guiState.setLocalViewState(state);

					String remoteStateStr = XmlUtil.getAttribute(attrs, REMOTE_VIEW_STATE_ATTR, null);
					int remoteState = Integer.parseInt(remoteStateStr);
					guiState.setRemoteViewState(remoteState);

					String ldivStr = XmlUtil.getAttribute(attrs, LOCAL_REMOTE_DIVIDER_LOC_ATTR, null);
					int ldiv = Integer.parseInt(ldivStr);
					guiState.setLocalRemoteDividerLocation(ldiv);

					String mdivStr = XmlUtil.getAttribute(attrs, QUEUE_DIVIDER_LOC_ATTR, null);
					int mdiv = Integer.parseInt(mdivStr);
					guiState.setMainDividerLocation(mdiv);

					String pathStr = XmlUtil.getAttribute(attrs, PATH_LOCAL_ATTR, null);
					if (null != pathStr && pathStr.length() > 0)
					{
						LocalPath path = LocalPath.parse(pathStr);
						if (null == path)
						{
							DebugLog.log("Cannot deserialize path: " + pathStr, LogLevel.ERROR, false);
						}
						else
						{
							guiState.setPath(path);
						}
					}
				}
			}

			// A bad sharer number is caught here, so the transfer entries are still read.
			try
			{
				// Extract sharer state
				NodeList sharerNodes = document.getElementsByTagName (SHARER_UID_TAG);
				int sharerCount = sharerNodes.getLength();
				for (int i = 0; i < sharerCount; i++)
				{
					Node node = sharerNodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						NamedNodeMap attrs = node.getAttributes();

						String value = XmlUtil.getAttribute(attrs, VALUE_ATTR, null);
						// A missing value attribute keeps the previous serverUID; with several
						// sharerUID elements, the last valid one wins.
						if (null != value)
							serverUID = Integer.parseInt(value);
					}
				}
			}
			catch (NumberFormatException nfe)
			{
				DebugLog.log(nfe, LogLevel.WARN);
			}

			// Extract all transfer items
			NodeList queueNodes = document.getElementsByTagName (QUEUE_TAG);
			int queueCount = queueNodes.getLength();
			// The list is replaced even when there are no queue elements, so after this point
			// unfinishedTransfers is an empty, non-null list rather than null.
			unfinishedTransfers = new ArrayList(queueCount);

			for (int i = 0; i < queueCount; i++)
			{
				Node node = queueNodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					// Each entry has its own try, so one broken entry is logged and skipped while
					// the rest load.
					try
					{
						NamedNodeMap attrs = node.getAttributes();

						// Boolean.valueOf returns false for a missing attribute, so an entry
						// without the flag is read as an upload.
						boolean isDownload = Boolean.valueOf(XmlUtil.getAttribute(attrs, IS_DOWNLOAD_ATTR, null)).booleanValue();
						String localSrcStr = XmlUtil.getAttribute(attrs, SRC_PATH_ATTR, null);
						LocalPath srcName = new LocalPath(localSrcStr);

						String remoteDestStr = XmlUtil.getAttribute(attrs, DEST_PATH_ATTR, null);
						ShareVirtualPath destName = new ShareVirtualPath(remoteDestStr);

						KFSPersistentPairInfo item = null;

						if (isDownload)
						{
							ShareVirtualPath remotePath = new ShareVirtualPath(destName);
							// A download missing its length or time makes Long.parseLong throw a
							// NumberFormatException, which is caught below and drops only this
							// entry.
							long length = Long.parseLong(XmlUtil.getAttribute(attrs, FILE_LENGTH_ATTR, null));
							long lastModified = Long.parseLong(XmlUtil.getAttribute(attrs, FILE_LAST_MODIFIED_ATTR, null));
							boolean isFile = Boolean.valueOf(XmlUtil.getAttribute(attrs, FILE_IS_FILE_ATTR, null)).booleanValue();

							// The directory flag passed is always the inverse of isFile.
							PersistentFile file = new PersistentFile(remotePath, isFile, !isFile, length, lastModified);
							item = new KFSPersistentPairInfo(file, isDownload, srcName, destName);
						}
						else
						{
							// upload spec does not need persistent file
							item = new KFSPersistentPairInfo(srcName, destName, isDownload);
						}

						unfinishedTransfers.add(item);
					}
					catch (RuntimeException nfe)
					{
						DebugLog.log(nfe, LogLevel.ERROR);
					}
				}
			}
		}
		catch (Throwable e)
		{
			DebugLog.log (e, LogLevel.WARN);
		}

		return size;
	}

	// Both checks run before any field is assigned, so a rejected call leaves the previous server
	// and list in place.
	public void setServerTransfers (int serverUID, List unfinishedTransfers)
	{
		if (null == unfinishedTransfers)
			throw new NullPointerException("Unfinished Transfers");

		if (0 >= serverUID)
			throw new IllegalArgumentException("Server ID: " + serverUID);

		this.serverUID = serverUID;
		// The caller's list object is kept itself, so its later changes show up in the next
		// writeXml.
		this.unfinishedTransfers = unfinishedTransfers;
	}

	// Returns a read-only view for the matching positive UID and null for anything else; for
	// example, after construction serverUID is 0, so even getServerTransfers(0) returns null.
	public List getServerTransfers (int uid)
	{
		if (serverUID == uid && uid > 0)
			return Collections.unmodifiableList (unfinishedTransfers);
		else
			return null;
	}

	public int getServerUID()
	{
		return serverUID;
	}
}
