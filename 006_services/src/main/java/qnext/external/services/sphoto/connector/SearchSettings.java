/*
 * Search scope flags for album and image names, both true by default, with a modified flag set
 * only when a setter actually changes a value. That flag is transient and is not touched by
 * readXml. The XML holds only the false values as attributes, and reading treats a missing
 * attribute as true, so writing and then reading restores both flags.
 */
package qnext.external.services.sphoto.connector;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class SearchSettings implements Serializable, Cloneable, XmlBean {
    private transient boolean modified = false;

    private boolean includeAlbumNames = true;

    private boolean includeImageNames = true;

    public final static String SEARCH_CONFIGURATION_TAG = "SearchConfiguration";
    public final static String INCLUDE_ALBUM_NAMES_ATTR = "include-album-names";
    public final static String INCLUDE_IMAGE_NAMES_ATTR = "include-image-names";

    public boolean isIncludeAlbumNames() {
        return includeAlbumNames;
    }

    public void setIncludeAlbumNames(boolean includeAlbumNames) {
        if (this.includeAlbumNames != includeAlbumNames) {
            modified = true;
            this.includeAlbumNames = includeAlbumNames;
        }
    }

    public boolean isIncludeImageNames() {
        return includeImageNames;
    }

    public void setIncludeImageNames(boolean includeImageNames) {
        if (this.includeImageNames != includeImageNames) {
            modified = true;
            this.includeImageNames = includeImageNames;
        }
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies both flags and the modified state, so these setters see equal
        // values and change nothing.
        SearchSettings s2 = (SearchSettings) super.clone();
        s2.setIncludeAlbumNames(isIncludeAlbumNames());
        s2.setIncludeImageNames(isIncludeImageNames());
        return s2;
    }

    public void readXml(Element element) {
        NamedNodeMap attrs = element.getAttributes();
        // Assigns the fields directly, bypassing the setters, so loading does not mark the
        // settings modified.
        includeAlbumNames = XmlUtil.getBooleanAttr(attrs, INCLUDE_ALBUM_NAMES_ATTR, true);
        includeImageNames = XmlUtil.getBooleanAttr(attrs, INCLUDE_IMAGE_NAMES_ATTR, true);
    }

    public void writeXml(Element element) {
        // A true value writes no attribute, since readXml defaults to true.
        if (!includeAlbumNames) {
            element.setAttribute(INCLUDE_ALBUM_NAMES_ATTR, Boolean.toString(includeAlbumNames));
        }
        if (!includeImageNames) {
            element.setAttribute(INCLUDE_IMAGE_NAMES_ATTR, Boolean.toString(includeImageNames));
        }
    }
}
