/*
 * A plain list of plug-in instances searched by a derived identification. getIdentification maps
 * each known plug-in type to its id. lookup walks the list in order, comparing without regard to
 * case. find, findByIdentification, findClient and getClient are all that same lookup. A tree
 * model whose root node holds this list is created along with it.
 */
package qnext.client.server;

import com.zalrelix.skin.GenericTreeModel;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.HTTPApplication;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.implement.PeerService;

/**
 * One registry of plug-in instances that QNextServer keeps per kind of manifest entry
 * (services, clients, configurations, live extensions, HTTP applications, node menus, parsers).
 * The lookups find the registered instance by its identification, ignoring case; the
 * QNextServer.find* methods make new instances from it.
 */
public class ServiceManager extends ArrayList
{
	private GenericTreeModel lockModel = new GenericTreeModel(new DefaultMutableTreeNode(this));

	/**
	 * @return the identification of a registered plug-in: its getIdentification(), or the name of
	 * a node menu
	 */
	private static String getIdentification(Object plugin)
	{
		// The order of these instanceof tests decides the id of an object that implements more
		// than one of the types.
		if (plugin instanceof PeerService)
			return ((PeerService)plugin).getIdentification();
		if (plugin instanceof PeerClient)
			return ((PeerClient)plugin).getIdentification();
		if (plugin instanceof PeerConfiguration)
			return ((PeerConfiguration)plugin).getIdentification();
		if (plugin instanceof LiveZonePanel)
			return ((LiveZonePanel)plugin).getIdentification();
		if (plugin instanceof HTTPApplication)
			return ((HTTPApplication)plugin).getIdentification();
		if (plugin instanceof PeerNodeMenu)
			return ((PeerNodeMenu)plugin).getName();
		// Objects of any other type have no identification, so lookup never returns them.
		return null;
	}

	/**
	 * @return the registered plug-in with the given identification, or null
	 */
	public synchronized Object lookup(String identification)
	{
		if (identification == null)
			return null;
		for (int i = 0; i < size(); i++)
		{
			Object plugin = get(i);
			String id = getIdentification(plugin);
			// Example: "Files" finds a plug-in registered as "files"; with two such entries, the
			// earlier one in the list wins.
			if ((id != null) && (id.compareToIgnoreCase(identification) == 0))
				return plugin;
		}
		return null;
	}

	public Object find(String identification)
	{
		return lookup(identification);
	}

	public Object findByIdentification(String identification)
	{
		return lookup(identification);
	}

	public Object findClient(String identification)
	{
		return lookup(identification);
	}

	public Object getClient(String identification)
	{
		return lookup(identification);
	}

	/**
	 * @return the model whose lock views of this registry take while they read it
	 */
	public GenericTreeModel getLockModel()
	{
		return lockModel;
	}
}
