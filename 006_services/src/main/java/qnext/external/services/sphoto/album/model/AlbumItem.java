/*
 * Base for album entries: the name lives in the inherited property bag under the key "Name", while
 * duid, tuid and version live in a TreeItem. update compares the item with a newer copy and, when
 * they differ, bumps the version through incrementVersion. writeXml and readXml store the duid,
 * version and name as element attributes, then pass the element to the subclass hooks, so
 * subclasses add fields without touching these three.
 */
package qnext.external.services.sphoto.album.model;

import org.w3c.dom.Element;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.sphoto.buffer.PhotoMetadataKeys;

public abstract class AlbumItem
    extends PropertyBag
    implements PhotoMetadataKeys , XmlBean
{
    protected static final String NAME_ATTR = "name";
    protected static final String DUID_ATTR = "DUID";
    protected static final String VERSION_ATTR = "version";

    /**
     * Set to null by the first destroy; getDuid, writeXml and incrementVersion read it and need it
     * non-null.
     */
    protected TreeItem data;
    private int destroyState = 0;
    /**
     * Sticky flag: once true it stays true until update clears it after bumping the version.
     */
    private boolean dirty;
    
    public AlbumItem( String name, TreeItem defaultData )
    {
        super();
        this.dirty = false;
        super.setString("Name", name);
        // Stores a new TreeItem built from defaultData, not the caller's object itself.
        this.data = new TreeItem(defaultData);
    }

    public final TreeItem getData()
    {
        return data;
    }

    /**
     * Obtains the unique identifier of this album item.
     * @return The unique identifier of this album item.
     * @see Duid
     */
    public final Duid getDuid()
    {
        return this.data.getDuid();
    }

    public String getName()
    {
        return super.getString("Name");
    }

    public void setName( String name )
    {
        super.setString("Name", name);
    }

    /**
     * Destroy this item; only the first call releases the data.
     */
    @Override
    public void destroy()
    {
        super.destroy();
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
        this.data = null;
    }

    protected void markDirty( boolean newDirty )
    {
        // The OR keeps an earlier true, so passing false never clears the flag.
        this.dirty = ( this.dirty || newDirty);
    }
    
    public boolean update( AlbumItem newItem, ItemStore added, ItemStore removed )
    {
        // Compares only when not already dirty; matches decides whether newItem differs. Example:
        // clean item, matches false: dirty becomes true, the version is incremented, true is
        // returned and dirty is reset.
        if( false == dirty )
        {
            markDirty( false == matches(newItem) );
        }
        
        boolean stateChanged = false;
        if( true == dirty )
        {
            stateChanged = incrementVersion();
            // Cleared even when incrementVersion returned false for the root tuid.
            dirty = false;
        }
        
        return stateChanged;
    }
    
    public boolean incrementVersion()
    {
        boolean stateChanged = false;

        TreeItem newData = null;
        // Root-node items return false and keep their version; any other tuid gets the version
        // from plus(1) and returns true.
        Tuid tuid = data.getTuid();

        // The root node keeps its version.
        if( false == RootNode.rootTuid.equals( tuid ) )
        {
            DataVersion oldVersion = data.getVersion();
            DataVersion newVersion = oldVersion.plus(1);

            // Store the incremented version.
            data.setVersion( newVersion );
            
            stateChanged = true;
        }
        
        return stateChanged;
    }

    /**
     * @return The tuid of this album item.
     */
    public abstract Tuid getTuid();

    public final void writeXml(Element element)
    {
        String duid = this.data.getDuid().toString();
        String version = this.data.getVersion().toString();
        String name = getName();

        element.setAttribute( DUID_ATTR, duid );
        element.setAttribute( VERSION_ATTR, version );
        element.setAttribute( NAME_ATTR, name );

        writeExtraAttributes(element);
    }

    public final void readXml( Element element )
    {
        String duid = element.getAttribute( DUID_ATTR );
        String version = element.getAttribute( VERSION_ATTR );
        String name = element.getAttribute( NAME_ATTR );

        Duid duid2 = Duid.fromString(duid);
        DataVersion version2 = DataVersion.parse( version );
        // The tuid comes from the subclass's getTuid, not from the XML.
        this.data = new TreeItem( getTuid(), duid2, version2 );
        
        setName( name );

        readExtraAttributes(element);
    }

    public String getTypeName()
    {
        String name = getClass().getName();

        // Example: "qnext.external.services.sphoto.album.model.Photo" gives "Photo"; a name with
        // no dot leaves pos at -1 and is returned whole.
        int pos = name.lastIndexOf(".");
        if( pos > 0 )
        {
            name = name.substring(pos+1);
        }

        return name;
    }

    protected abstract void writeExtraAttributes( Element element );

    protected abstract void readExtraAttributes( Element element );

}
