/*
 * Maps Tuids to node classes and builds nodes of a given Tuid by reflection. createTuid gets a
 * Tuid from the service's page store and records it against the node's class in a shared static
 * map. createNodeAs then finds that class and calls its constructor that takes a RelationRecord.
 * The registry allows one Tuid per class and one class per Tuid.
 */
package qnext.external.services.common.data.node;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import qnext.external.services.common.CachedService;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.Tuid.ValueTuid;
import qnext.external.services.common.data.command.StringDataCommand;
import qnext.external.services.common.data.command.TitleDataCommand;
import qnext.external.services.debuglog.DebugLog;

public class NodeFactory 
{
	// Loads the node and command classes.
	static
	{
		// These objects are created only so that their classes are loaded and their static setup
		// runs; they are then discarded.
		NodeSet dtree = new NodeSet() ;
		RelationRecord record = new RelationRecord(null,null,null,null) ;
		RootNode rootNode = new RootNode(record) ;
		record = new RelationRecord(null,null,null,null) ;
		SearchResultsNode searchResultsNode = new SearchResultsNode(record) ;
		TitleDataCommand c = new TitleDataCommand() ;
		StringDataCommand document = new StringDataCommand() ;	
	}
	
	/**
	 * Synchronized on NodeFactory so that creating and registering a Tuid is one step;
	 * registerClass throws IllegalArgumentException when the Tuid or the node's class is already
	 * registered.
	 */
	public static synchronized Tuid createTuid(TreeNode2 node, ValueTuid vtuid, 
									CachedService service)
	{
		Tuid tuidA = service.getPageStore().createTuid(node, vtuid) ;
		Class clazz = node.getClass() ;		
		TuidRegistry.registerClass(clazz, tuidA) ;
		return tuidA ;
	}
	
	public static TreeNode2 createNodeAs(Tuid tuidA, RelationRecord record)
	{
		return TuidRegistry.newNodeInstance(tuidA, record) ;
	}

	public static boolean isTuidOfType(Class clazz, Tuid tuidA)
	{
    Class taClass = TuidRegistry.getClassFor(tuidA) ;
		return clazz.isAssignableFrom(taClass) ;
	}
	
	public static HashMap getTuidClassMap()
	{
		return TuidRegistry.tuidClassMap ;
	}
	
	/**
	 * Scans the registered Tuids in turn for one whose intValue matches, and returns null when
	 * none does.
	 */
	public static Tuid findTuid(int integer)
	{
		Set keys = TuidRegistry.tuidClassMap.keySet() ;
		Iterator iterator = keys.iterator() ;
		while(iterator.hasNext())
		{
			Tuid tuid = (Tuid) iterator.next() ;
			int tuidInt = tuid.intValue() ;
			if(tuidInt == integer)
			{
				return tuid ;
			}
		}
		return null ;
	}
	
	protected final static class TuidRegistry
	{
		private static HashMap tuidClassMap ;
		/**
		 * Parameter list for reflective construction: one argument of RelationRecord's runtime
		 * class.
		 */
		private static final Class[] CONSTRUCTOR_ARGS = new Class[1] ;
		static
		{
			RelationRecord args = new RelationRecord(null,null,null,null) ;
			CONSTRUCTOR_ARGS[0] = args.getClass() ;
			tuidClassMap = new HashMap() ;
		}
		public static Class getClassFor(Tuid tuid)
		{
			return (Class) tuidClassMap.get(tuid) ;
		}
		public static void registerClass(Class clazz, Tuid tuid)
		{
			if(true == tuidClassMap.containsKey(tuid))
			{
				throw new IllegalArgumentException("tuid = " + tuid + " has been added") ;
			}
			if(true == tuidClassMap.containsValue(clazz))
			{
				throw new IllegalArgumentException("Class " + clazz.getName() + 
									" has been added") ;
			}
			tuidClassMap.put(tuid, clazz) ;
		}
		/**
		 * Any failure during lookup or construction, including an unregistered Tuid, is printed
		 * and null is returned.
		 */
		public static TreeNode2 newNodeInstance(Tuid tuid, RelationRecord args)
		{
			Class clazz = getClassFor(tuid) ;
			if(null == clazz)
			{
				DebugLog.error("Tuid class " + tuid + " does not exist.") ;
			}
			try
			{
				Constructor constructor = clazz.getConstructor(CONSTRUCTOR_ARGS) ;
				return (TreeNode2) constructor.newInstance(new RelationRecord[]{args}) ;
			}
			catch(Exception e)
			{
				e.printStackTrace() ;
				return null ;
			}
		}
	}
}
