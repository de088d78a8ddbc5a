package qnext.external.services.sphoto.album.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

/**
 * Album store facilitates stores and retrievals of album items
 * by their tuids.
 */
public final class ItemStore
    implements Destroyable
{
    /**
     * Keys must be mutually comparable Tuids because the map is a TreeMap; each value is a
     * LinkedList of items.
     */
    private Map itemsByTuid = new TreeMap();
    private final String debugName;

    /**
     * Later items with an equal duid replace earlier ones, so the map can hold fewer entries than
     * the collection.
     */
    public static HashMap mapByDuid( Collection items )
    {
        int count = items.size();
        HashMap map = new HashMap(count);
        Iterator iter = items.iterator();
        while( true == iter.hasNext() )
        {
            AlbumItem item = (AlbumItem)iter.next();
            map.put( item.getDuid(), item );
        }
        return map;
    }

    /**
     * Instantiate an empty album item store.
     * @param debug A description of the store; it is not kept.
     */
    public ItemStore( String debug )
    {
        // The argument is ignored; a fixed text is stored instead.
        this.debugName = "The name is available during debugging only.";
    }

    private List newList()
    {
        List list;
        list = new LinkedList();
        return list;
    }

    /**
     * Add a list of album items to this album store for a particular tuid.
     * Notice that this list adds to the list existed before this call,
     * without destroying exiting ones.
     * @param items The list of items to add.
     */
    public void addItemsForTuid( Tuid tuid, Collection items )
    {
        // Adds to the live list for the tuid, creating and registering an empty one first if
        // needed.
        List list = listForTuid( tuid );
        list.addAll( items );
    }

    public void clearForTuid( Tuid tuid )
    {
        // Clears the list as well as removing it, so anyone holding a list returned earlier sees
        // it emptied.
        Object lister = itemsByTuid.get(tuid);
        if( null != lister )
        {
            List list = (List)lister;
            list.clear();
            itemsByTuid.remove( tuid );
        }
    }

    public List getAllItems()
    {
        List list;
        int count = itemsByTuid.size();
        if( 0 == count )
        {
            // With no tuids a new empty list is returned that is not linked to the store.
            list = newList();
        }
        else
        {
            Iterator iter = itemsByTuid.values().iterator();
            if( 1 == count )
            {
                // With exactly one tuid the stored list itself is returned, so changes to it
                // change the store; with two or more a new merged list in tuid order is returned.
                list = (List)iter.next();
            }
            else
            {
                list = newList();

                while( true == iter.hasNext() )
                {
                    List temp = (List)iter.next();
                    list.addAll(temp);
                }
            }
        }
        return list;
    }

    /**
     * Obtain the list associates with a particular album item.
     * The class of the item matters while the duid does not.
     * @see AlbumItem
     * @param item The item whose class matters.
     * @return The list associates with this class.
     */
    protected List listForItem( AlbumItem item )
    {
        return listForTuid( item.getTuid() );
    }

    /**
     * Obtain the list associates with a particular class.
     * @see AlbumItem
     * @param tuid The class whose list is to be obtained.
     * @return The list associates with this class.
     */
    public List listForTuid( Tuid tuid )
    {
        // Every lookup, even a read, registers an empty list for an unknown tuid, so size and
        // toString can count empty entries.
        List list;
        Object lister = itemsByTuid.get(tuid);
        if( null == lister )
        {
            list = newList();
            itemsByTuid.put( tuid, list );
        }
        else
        {
            list = (List)lister;
        }
        return list;
    }

    public HashMap mapForTuid( Tuid tuid )
    {
        List list = listForTuid( tuid );
        return mapByDuid(list);
    }

    /**
     * Add an album item to this album store.
     * @param item An album item to be added.
     */
    public void addItem( AlbumItem item )
    {
        List list = listForItem(item);
        list.add( item );
    }

    /**
     * Insert an album item to this ablum store in a particular position.
     * @param item An album item to be added.
     * @param position The position at which the item is to be inserted.
     */
    public void insertItem( AlbumItem item, int position )
    {
        List list = listForItem(item);
        // Throws IndexOutOfBoundsException when position is below 0 or above the current count for
        // that item's tuid.
        list.add( position, item );
    }

    /**
     * Determine whether this album store contains the specified item.
     * @param item An album item to look for in this store.
     * @return Returns true if this album store contains the item;
     *     otherwise, return false.
     */
    public boolean containsItem( AlbumItem item )
    {
        List list = listForItem(item);
        return list.contains( item );
    }

    /**
     * Remove an album item from this store.
     * If a store does not contain the item,
     * no exception will be throw, however.
     * @param item An album item to be removed from this album store.
     */
    public boolean removeItem( AlbumItem item )
    {
        List list = listForItem(item);
        // Returns false, and throws nothing, when the item is absent; only the first equal item is
        // removed.
        return list.remove(item);
    }

    /**
     * Describe a collection of album items.
     * @param items The collecton of items to describe.
     * @return The description of the items.
     */
    public static final String describeItems( Collection items )
    {
        String desc;
        // Empty collections give an empty string; otherwise items are separated by ";" with none
        // trailing.
        if( 0 < items.size() )
        {
            StringBuffer buffer = new StringBuffer();
            Iterator iter = items.iterator();
            while ( true )
            {
                AlbumItem item = (AlbumItem)iter.next();

                buffer.append( "AlbumItem" );

                Tuid tuid = item.getTuid();
                buffer.append( ", tuid=" );
                buffer.append( tuid );

                String name = item.getName();
                buffer.append( ", name=" );
                buffer.append( name );

                if( true != iter.hasNext() )
                {
                    break;
                }
                else
                {
                    buffer.append( ";" );
                }
            }
            desc = buffer.toString();
        }
        else
        {
            desc = "";
        }
        return desc;
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        Iterator iter = itemsByTuid.keySet().iterator();
        while ( true == iter.hasNext())
        {
            Tuid tuid = (Tuid)iter.next();
            Collection collect = (Collection)itemsByTuid.get(tuid);
            String desc;

            buffer.append( "TUID=" + tuid + "; " );
            desc = describeItems( collect );
            buffer.append( "Collect=" + desc + "; " );
        }
        return buffer.toString();
    }

    public void destroy()
    {
        MemoryUtil.releaseMap( this.itemsByTuid );
        // Any later use of this store fails with a NullPointerException because the map is gone.
        this.itemsByTuid = null;
    }

}
