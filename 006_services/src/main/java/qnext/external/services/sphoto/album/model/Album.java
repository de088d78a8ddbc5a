package qnext.external.services.sphoto.album.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.tile.AlbumNode;

/**
 * An album holds photos and sub albums, stored by their tuids.
 */
public class Album
    extends AlbumItem
{
    /**
     * Sub albums are filed in the item store under this tuid, so getSubAlbums and getSubAlbumMap
     * only see items whose getTuid returns it.
     */
    public static final Tuid ALBUM_TUID = AlbumNode.tuid2;
    private ItemStore store;
    private int destroyState = 0;

    @Override
    public Tuid getTuid()
    {
        return ALBUM_TUID;
    }

    /**
     * Instantiate an empty album with a place holder data item.
     */
    public Album()
    {
        this("NOT AVAILABLE", new TreeItem(ALBUM_TUID) );
    }

    /**
     * Instantiate a new album.
     * @param name The name of this album.
     * @param defaultData The data for this album item.
     */
    public Album( String name, TreeItem defaultData )
    {
        super( name, defaultData );
        initStore();
    }

    /**
     * Supports constructor.
     */
    private final void initStore()
    {
        String name = getName();
        // The given description is passed to the store but the store does not keep it, so renaming
        // the album later has no effect here.
        this.store = new ItemStore( "Sub album items of " + name );
    }

    /**
     * Add an album item to this album.
     * @param item An album item to be added to this album.
     */
    public void addItem( AlbumItem item )
    {
        synchronized (store)
        {
            store.addItem(item);
        }
    }

    /**
     * Determine whether this album contains a particular item.
     * @param item An album item to look for in this album.
     * @return Returns true of this album contains the specified item;
     *     otherwise, return false.
     */
    public boolean containsItem( AlbumItem item )
    {
        boolean contains;
        synchronized (store)
        {
            contains = store.containsItem( item );
        }
        return contains;
    }

    /**
     * Insert an album item to this album, to a particular position.
     * @param item An album item to be added to this album.
     * @param position The position to insert to.
     */
    public void insertItem( AlbumItem item, int position )
    {
        synchronized (store)
        {
            store.insertItem( item, position );
        }
    }

    /**
     * Remove an album item from this album.
     * @param item An album item to be removed from this album.
     */
    public boolean removeItem( AlbumItem item )
    {
        boolean removed;
        synchronized (store)
        {
            removed = store.removeItem( item );
        }
        return removed;
    }

    /**
     * Return the list of photos that are directly owned by this album.
     * @return A list of instances of the class Photo.
     * @see Photo
     */
    public List getPhotos()
    {
        List list;
        synchronized (store)
        {
            list = store.listForTuid( Photo.PHOTO_TUID );
        }
        return list;
    }

    /**
     * Return {@link #getPhotos()} as a hash map
     * indexed by photo duid's.
     * @return {@link #getPhotos()} as a hash map.
     */
    public HashMap getPhotoMap()
    {
        HashMap map;
        synchronized (store)
        {
            map = store.mapForTuid( Photo.PHOTO_TUID );
        }
        return map;
    }

    /**
     * Returns the albums that are directly owned by this album.
     * @return The list of albums that are directly owned by this album.
     */
    public List getSubAlbums()
    {
        List list;
        synchronized (store)
        {
            list = store.listForTuid( ALBUM_TUID );
        }
        return list;
    }

    /**
     * Return {@link #getSubAlbums()} as a hash map
     * indexed by duid's.
     * @return {@link #getSubAlbums()} as a hash map.
     */
    public HashMap getSubAlbumMap()
    {
        HashMap map;
        synchronized (store)
        {
            map = store.mapForTuid( ALBUM_TUID );
        }
        return map;
    }

    /**
     * Add a collection of photos to this album.
     * Photos added before this call are kept.
     * @param newPhotos The photos to add to this album.
     */
    protected void addPhotos( Collection newPhotos )
    {
        synchronized (store)
        {
            store.addItemsForTuid( Photo.PHOTO_TUID, newPhotos );
        }
    }

    /**
     * Clear all photos in this album.
     */
    protected void clearPhotos()
    {
        synchronized (store)
        {
            store.clearForTuid( Photo.PHOTO_TUID );
        }
    }

    /**
     * Return all items.
     * @return All items of this album.
     */
    public List getAllItems()
    {
        // Unlike the other accessors this read takes no lock on the store; with a single tuid in
        // use it returns the store's own live list rather than a copy.
        return store.getAllItems();
    }

    /**
     * Searches every nested sub album depth first, but not this album itself; returns null when no
     * album has the duid.
     */
    public Album findAlbumByDuid( Duid duid )
    {
        List list = getAllSubAlbums();
        Iterator iter = list.iterator();
        while( true == iter.hasNext() )
        {
            Album found = (Album)iter.next();
            if( true == duid.equals( found.getDuid() ) )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Compares with found.getName().equals, so a sub album whose name is null throws here; returns
     * the first match in depth first order.
     */
    public Album findAlbumByName( String name )
    {
        List list = getAllSubAlbums();
        Iterator iter = list.iterator();
        while( true == iter.hasNext() )
        {
            Album found = (Album)iter.next();
            if( true == found.getName().equals( name ) )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks in nested sub albums before this album's own photos, so a duplicate duid deeper in the
     * tree wins.
     */
    public Photo findPhotoByDuid( Duid duid )
    {
        List list = getAllPhotos();
        Iterator iter = list.iterator();
        while( true == iter.hasNext() )
        {
            Photo found = (Photo)iter.next();
            if( true == duid.equals( found.getDuid() ) )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * A null name throws, because equals is called on the argument.
     */
    public Photo findPhotoByName( String name )
    {
        List list = getAllPhotos();
        Iterator iter = list.iterator();
        while( true == iter.hasNext() )
        {
            Photo found = (Photo)iter.next();
            if( true == name.equals( found.getName() ) )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Direct children come first, then each child's descendants in turn; every call builds a new
     * list, but the children's own lists are read without their locks.
     */
    public List getAllSubAlbums()
    {
        List list = new LinkedList();

        Collection subalbums = getSubAlbums();
        list.addAll( subalbums );

        Iterator iter = subalbums.iterator();
        while( true == iter.hasNext() )
        {
            Album current = (Album)iter.next();
            List temp = current.getAllSubAlbums();
            list.addAll( temp );
        }

        return list;
    }

    /**
     * Photos of all nested albums come before this album's own photos in the result.
     */
    public List getAllPhotos()
    {
        List list = new LinkedList();

        List subalbums = getAllSubAlbums();
        Iterator iter = subalbums.iterator();
        while ( true == iter.hasNext() )
        {
            Album album = (Album)iter.next();
            List temp = album.getPhotos();
            list.addAll( temp );
        }

        List photos = getPhotos();
        list.addAll( photos );

        return list;
    }

    /**
     * Destroy this album; only the first call releases the item store.
     */
    @Override
    public void destroy()
    {
        super.destroy();
        // Once destroyState is 1, any later call returns before releasing the store again, so the
        // store is released only once.
        if( destroyState == 0 )
        {
            synchronized (this)
            {
                if( destroyState == 0 )
                {
                    destroyState = 1;
                }
            }
        }
        else if( destroyState == 1 )
        {
            return;
        }
        // The store is released after the base item data, and only on the first call.
        MemoryUtil.release( store );
    }

    @Override
    protected void writeExtraAttributes( Element element )
    {
        // This method intentionally left blank, currently.
    }

    @Override
    protected void readExtraAttributes( Element element )
    {
        // This method intentionally left blank, currently.
    }

}
