/*
 * Holds a virtual path and the resources found under it in a Vector, which the class exposes
 * directly through getList and an enumeration. Resources are added with put, which refuses null,
 * and looked up by scanning in insertion order. The copy constructor shares the source's Vector
 * and path rather than copying them, so changes through either object show in both.
 */
package qnext.external.services.file.common.data.resource;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.PathTokens;
import qnext.external.services.file.common.data.path.ShareVirtualPath;

/**
 * Resource container which has the knowledge
 * of a given virtual path and what resources can be found there
 */
public class KFSListResource implements Serializable {
    private final PathTokens virtualPath;
    private final Vector resources;

    /**
     * initialCapacity only sizes the Vector; the list starts empty.
     */
    public KFSListResource(PathTokens pvPath,
            int initialCapacity) {
        virtualPath = pvPath;
        resources = new Vector(initialCapacity);
    }

    public KFSListResource(PathTokens pvPath) {
        this(pvPath, 0);
    }

    KFSListResource(KFSListResource src) {
        virtualPath = src.getPathVirtual();
        resources = src.getList();
    }

    public final Enumeration getEnumResValues() {
        return resources.elements();
    }

    public final void put(KFSResource model) {
        if (null == model) {
            DebugLog.log("Resource is null!", LogLevel.INFO, true);
        } else {
            this.resources.add(model);
        }
    }

    public final int size() {
        return this.resources.size();
    }

    /**
     * Without a debug path the default object string is kept; with verbose debugging the resource
     * list is dumped as well.
     */
    public String toString() {
        String ret = super.toString();
        if (null != DebugFlags.debugPath) {
            ret = (" on path: " + virtualPath + "; size=" + ((resources != null)
                    ? (size()) : (0)));
            if (true == DebugFlags.verboseDebug) {
                ret += (DebugLog.dump("", this.resources, 1));
            }
        }
        return ret;
    }

    public final KFSResource get(int index) {
        return (KFSResource) this.resources.get(index);
    }

    public final Vector getList() {
        return this.resources;
    }

    /**
     * Linear scan that returns true on the first resource whose path equals the given name,
     * compared through the path's equals.
     */
    public final boolean isExist(String fileName) {
        Enumeration en = this.resources.elements();
        while (en.hasMoreElements()) {
            KFSResource modelResource = (KFSResource) en.nextElement();
            if (modelResource.getPath().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    public final void removeAllElements() {
    	this.resources.clear();
    }

    /**
     * The path is stored as PathTokens, so this cast only succeeds if the list was built with a
     * ShareVirtualPath.
     */
    public final ShareVirtualPath getPathVirtual() {
        return (ShareVirtualPath) this.virtualPath;
    }

    /**
     * Same scan as isExist but returns the first matching resource, or null when none matches.
     */
    public final KFSResource findByPath(String path) {
        Enumeration en = getEnumResValues();
        while (en.hasMoreElements()) {
            KFSResource item = (KFSResource) en.nextElement();
            if (item.getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

}
