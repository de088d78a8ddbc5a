/*
 * Fetches the properties of one peer on a background daemon thread and hands them to a
 * PropertyDialog. Ordinary peer ids are served from the asset cache when possible, and otherwise
 * by a one-record user search on the server, whose result is then written back to the cache.
 * Subscriber and temporary ids never touch the cache. For those, the single record is built
 * locally from the node found in the selected session's peer list. Whatever the outcome, the
 * dialog's applyData receives the PropertyData, filled or not.
 */
package qnext.client.properties;

import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.Toolbox;

import qnext.protocol.SearchCriteria;
import qnext.protocol.UserRecord;
import qnext.client.internal.QNextServerLayer;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;

public class PropertyQueryThread extends Thread
{
	private int peerId = 0;
	private PropertyDialog host = null;
	private boolean skipCache = false;
	private String label;
	
	/**
	 * The constructor starts the thread itself, so the fields are assigned before start() and
	 * callers must not start it a second time.
	 */
	protected PropertyQueryThread(PropertyDialog host, int peerId, boolean skipCache)
	{
		this.host = host;
		this.peerId = peerId;
		this.skipCache = skipCache;
		
		setName("Property query: " + peerId);
		setDaemon(true);
		start();
	}
	
	private String assetKey(int peerId)
	{
		return "QNextClient:PeerProperty:" + peerId;
	}
	
	public synchronized void run()
	{
		PropertyData pd = new PropertyData(host, peerId);
		try
		{
			UserRecord record = null;
			byte [] data = null;
			if (!TemporaryNode.isTemporaryId(peerId) && !SubscriberNode.isSubscriberId(peerId))
			{
				// With skipCache set the cached copy is ignored, but a fresh server result is
				// still stored at the end.
				data = (skipCache ? null : host.getContext().cacheManager.getAsset(assetKey(peerId)));
				record = (data != null ? (UserRecord)BitStream.bytesToObject(data) : null);
				if (record != null)
				{
					pd.setFoundItem(record);
					host.setStatusText(host.getContext().skin.findStringTableEntry(
							"prop.data.retrieved.from"));
					// Returning here still runs the finally block, so applyData receives the
					// cached record.
					return;
				}
			}
			UserRecord [] items = null;
			if (SubscriberNode.isSubscriberId(peerId))
			{
				SubscriberNode sub =
					(SubscriberNode)host.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peerId);
				if (sub == null)
				{
					host.setStatusText(host.getContext().skin.findStringTableEntry("prop.error.retrieving.data"));
	                return;
				}
				String audienceText = Toolbox.replaceAll(
					Toolbox.replaceAll(
						Toolbox.replaceAll(host.getContext().skin.findStringTableEntry("manage.qcast.audience.im"),
							"%1", sub.getName()),
							"%2", sub.getSubscriber().getClient().getProtocolName()),
							"%3", sub.getSubscriber().getIdentifier());
				items = new UserRecord[1];
				// Only the second field carries data: the localized audience text with %1, %2 and
				// %3 replaced by the node name, protocol name and identifier.
				items[0] = new UserRecord("", audienceText, "", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", "");
				host.setStatusText("");
			}
			else if (TemporaryNode.isTemporaryId(peerId))
			{
				TemporaryNode temp =
					(TemporaryNode)host.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(peerId);
				if (temp == null)
				{
					host.setStatusText(host.getContext().skin.findStringTableEntry("prop.error.retrieving.data"));
	                return;
				}
				items = new UserRecord[1];
				items[0] = new UserRecord("", temp.getName(), "", "", "", temp.getLabel(), "", "", "",
					"", "", "", "", "", "", "", "", "");
				host.setStatusText("");
			}
			else
			{
				String temp = Toolbox.replaceAll(
					host.getContext().skin.findStringTableEntry("prop.retrieving.data.from"),
					"%1", Integer.toString(peerId));
				host.setStatusText(temp);
				
				SearchCriteria[] leads = new SearchCriteria[1];
				leads[0] = new SearchCriteria("" + peerId, 1, 1, 1);
	
				QNextServerLayer.ServerResponse response = host.getContext().redirectLayer.userSearch(leads);
	
	            // Server data is taken only when the error code is 1; any other code leaves items
	            // null and ends in the error status.
	            if (response.getErrorCode() == 1)
	                items = (UserRecord [])response.getServerData();
	
				if (items == null)
				{
					host.setStatusText(host.getContext().skin.findStringTableEntry("prop.error.retrieving.data"));
	                return;
	            }
                else if (items.length != 1)
                {
                    // A search that matches zero users or several users is treated like a failure.
                    host.setStatusText(host.getContext().skin.findStringTableEntry("prop.error.retrieving.data"));
                    return;
                }
	
				host.setStatusText(host.getContext().skin.findStringTableEntry(
					"prop.data.retrieved"));
			}
			pd.setFoundItem(items[0]);
            if (!TemporaryNode.isTemporaryId(peerId) && !SubscriberNode.isSubscriberId(peerId))
            {
    			data = pd.getCacheData();
    			if (data != null)
    				host.getContext().cacheManager.putAsset(assetKey(peerId), data, -1L);
            }
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs after every path, including early returns and caught throwables, so the dialog
			// is always told the query has finished.
			host.applyData(pd, skipCache, true);
		}
	}
}
