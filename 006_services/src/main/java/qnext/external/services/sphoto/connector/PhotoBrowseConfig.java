/*
 * Persistent configuration of a photo browse: an album tree, the view's GUI settings, watermark
 * settings that are not serialized, and a zone search id. readXml and writeXml map these to the
 * child elements Album, GuiConfiguration and ZoneSearch. Both make sure a zone search id exists,
 * generating one when it is missing. On reading, several top-level sub-albums are merged into one.
 */
package qnext.external.services.sphoto.connector;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import qnext.external.services.common.config.ConfigBase;
import qnext.external.services.common.config.XmlSerializer;
import qnext.external.services.common.data.DuidGenerator;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.browser.PhotoViewConfig;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.sphoto.album.model.ItemStore;

public class PhotoBrowseConfig extends ConfigBase
{
	private Album album;
    private PhotoViewConfig guiConfiguration;
	private transient WatermarkSettings graph;
	private String zoneSearchId;

    public static final String ZONE_SEARCH_TAG = "ZoneSearch";
    public static final String CONFIGURATION_TAG = "Configuration";
    protected static final String ID_ATTR = "id";

    /**
     * Leaves every field null and ignores its argument, unlike the no-argument constructor.
     */
    public PhotoBrowseConfig(Object o) {}

    public PhotoBrowseConfig() {
		album = new Album();
        guiConfiguration = new PhotoViewConfig();
	}

	public void setGraph(WatermarkSettings graph)
	{
		this.graph = graph;
	}
	
	public void setAlbum(Album album) {
		// The passed album is changed: its descriptor becomes a tree item for the root node key.
		album.setDescriptor(new TreeItem(RootNode.rootNodeKey));
		this.album = album;
	}

	public Album getAlbum() {
		return album;
	}

    public PhotoViewConfig getGuiConfiguration() {
        return guiConfiguration;
    }

    public WatermarkSettings getGraph()
	{
		return graph;
	}

	public void copyAlbumSelection(PhotoBrowseConfig original,
		ItemStore sharedItemStore, ItemStore privateItemStore) {
		getAlbum().diffChildren(original.getAlbum(), sharedItemStore, privateItemStore);
	}

	public String getZoneSearchId()
	{
		return zoneSearchId;
	}

	private void ensureZoneSearchId()
	{
		// A null or empty id is replaced by a freshly generated duid string.
		if ((null == zoneSearchId) || (0 == zoneSearchId.length())) {
			zoneSearchId = DuidGenerator.generate().toString();
		}
	}
	
	@Override
	public String toString()
	{
	    String guiConfigurationString = new XmlSerializer().toXmlString(guiConfiguration);
		return getAlbum().toString() + "<Rest>" + guiConfigurationString;
	}

	public void update(boolean flush) {
	    guiConfiguration.update(flush);
        // graph is transient and only set by setGraph, so this call needs setGraph to have run
        // first.
        graph.update(flush);
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references only; the settings and album below are replaced by clones,
        // while the zone search id string is shared.
        PhotoBrowseConfig newConfig = (PhotoBrowseConfig)super.clone();
        
        // A missing part is created on this object itself before cloning, so cloning can change
        // the source.
        if (null == guiConfiguration) {
            guiConfiguration = new PhotoViewConfig();
        }
        newConfig.guiConfiguration = (PhotoViewConfig)guiConfiguration.clone();
        // graph is cloned only when it has been set.
        if (null != graph) {
            newConfig.graph =  (WatermarkSettings)graph.clone();
        }
        if (null == album) {
            album = new Album();
        }
        newConfig.album = (Album)album.clone();
        newConfig.zoneSearchId = zoneSearchId;
        return newConfig;
    }

    public void readXml(Element element) {
        // getElementsByTagName searches all descendants, so the first Album element at any depth
        // is used.
        Element albumElement = (Element) element.getElementsByTagName("Album").item(0);
        album.readXml(albumElement);
        mergeAlbums();
        Element guiElement = (Element)element.getElementsByTagName("GuiConfiguration").item(0);
        guiConfiguration.readXml(guiElement);
        Element zoneElement = (Element)element.getElementsByTagName(ZONE_SEARCH_TAG).item(0);
        // Without a ZoneSearch element the current id is kept, and a new one is generated if it is
        // still empty.
        if (null != zoneElement) {
            zoneSearchId = zoneElement.getAttribute(ID_ATTR);
        }
        ensureZoneSearchId();
    }

    public void writeXml(Element element) {
        Element albumElement = XmlUtil.getOrCreateChild(element, "Album");
        album.writeXml(albumElement);
        Element guiElement = XmlUtil.getOrCreateChild(element, "GuiConfiguration");
        guiConfiguration.writeXml(guiElement);
        Element zoneElement = XmlUtil.getOrCreateChild(element, ZONE_SEARCH_TAG);
        ensureZoneSearchId();
        zoneElement.setAttribute(ID_ATTR, zoneSearchId);
    }

    private void mergeAlbums() {
        // With more than one sub-album, the first one absorbs the photos of all the others and
        // becomes the only child of a new root. For example, sub-albums A, B and C leave a root
        // holding just A, now with B's and C's photos. Zero or one sub-album leaves the tree
        // unchanged. The local variable album shadows the field.
        List albums = album.getSubAlbums();
        if (1 < albums.size()) {
            Iterator iter = albums.iterator();
            Album album = (Album) iter.next();
            while (true == iter.hasNext()) {
                Album next = (Album) iter.next();
                album.addPhotos(next.getPhotos());
            }
            this.album = new Album();
            this.album.addItem(album);
            setAlbum(this.album);
            album = null;
        }
    }
}
