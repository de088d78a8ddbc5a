package qnext.external.services.file.common.data.store;

import java.util.Enumeration;

import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.PathCursor;
import qnext.external.services.file.common.data.path.PathTokens;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.FileResource;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.lib.data.collection.tree.TreeNode;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.xml.XmlWritable;

/**
 * This class handles logical resource cache organized in a tree structure.
 * It manages all resources as a type: KFSResource.<br/>
 * Resources on the root and on the first level are kept in the list store, deeper resources in the tree store.
 * Virtual paths are converted to physical (tree) paths through the list store.
 */
public class ResourceManager implements XmlWritable {
  public static final int RESULT_OK = 0;                                 // mark that operation success

  public static final int RESULT_FAILED = -1;

  public static final int RESULT_NOT_LOADED = -2;

  public static final int RESULT_UNKNOWN = -3;

  public static final int RESULT_NO_MEMORY = -4;

  public static final int PATH_INVALID = 0;

  public static final int PATH_RESOURCE = 1; // resource (final)

  public static final int PATH_DIRECTORY = 2; // folder is the directory in the tree structure

  public static final int PATH_ROOT = 3;

  private VirtualRootNode listStore; // root list, also converts virtual paths to physical ones

  private TreeResourceStore treeStore; // physical resource tree

  public static double MIN_MEMORY = CollectionUtil.getMinMemory();

  public ResourceManager() {
    this.treeStore = new PhysicalRootNode();
    listStore = new VirtualRootNode();
  }

  /**
   * Find resource by a path
   * @param path locate the resource
   * @return resource
   */
  public KFSResource getResource(ShareVirtualPath path) {
    // PATH_INVALID covers only a null path; no lookup happens here, so a well-formed path that is
    // not cached still gets through.
    int type = getPathKind(path);
    KFSResource resource = null;
    VirtualPath rPath = null;
    if(PATH_INVALID == type) {
      DebugLog.log("Cannot find the path: " + path, DebugLog.LogLevel.INFO, false);
      return null;
    }
    // Root and one- or two-token paths are read from the list store by their virtual path; deeper
    // paths must first be converted to a tree path.
    if(PATH_RESOURCE == type
    || PATH_ROOT == type) {
      resource = listStore.getNodeResource(path);
    }
    else {
      rPath = getPhysicalPath(path);
      if(null != rPath) {
        // getNodeResource throws IllegalArgumentException when no node exists on the path, so an
        // uncached deep path throws here instead of returning null.
        resource = treeStore.getNodeResource(rPath);
      }
    }
    if(DebugFlags.checkTypes) {
      isValidType(resource, type);
    }
    return resource;
  }

  public void putResource(ShareVirtualPath path, KFSResource value, boolean bFullFilled) {
    int type = getPathKind(path);
    VirtualPath rPath = null;
    if(PATH_INVALID == type) {
      DebugLog.log("Cannot find the path: " + path, DebugLog.LogLevel.INFO, false);
      return;
    }
    // Root and short paths are invalidated in the list store and then again in the tree store
    // below, so both stores see the same fill flag.
    if(PATH_RESOURCE == type
    || PATH_ROOT == type) {
      listStore.invalidateNode(path, value, bFullFilled);
    }

    rPath = getPhysicalPath(path);
    if(null != rPath) {
      treeStore.invalidateNode(rPath, value, bFullFilled);
    }
  }

  /**
   * Fill the given list with the children of the list's path
   * @param list list to fill, its virtual path is the requested path
   * @return number of listed resources, otherwise {@link #RESULT_NOT_LOADED} or {@link #RESULT_FAILED}
   */
  public int fillList(KFSListResource list) {
    TreeResourceStore store = null;
    PathTokens path = null;
    ShareVirtualPath share = list.getPathVirtual();
    int type = getPathKind(share);
    if(PATH_INVALID == type) {
      return RESULT_FAILED;
    }
    // The root list lives only in the list store; every other listing is read from the tree store
    // through the physical path.
    if(PATH_ROOT == type) {
      path = share;
      store = listStore;
    }
    else {
      path = getPhysicalPath(share);
      store = treeStore;
    }
    // A null physical path counts as a failure; a store result of 0 means an empty but loaded
    // folder.
    int count = null != path ? store.listChildren(path, list)
                             : RESULT_FAILED;

    if(count > 0) {
      if(DebugFlags.checkTypes) {
        validateList(list, type);
      }
    }
    else if(RESULT_NOT_LOADED != count
         && RESULT_OK != count) { // just not loaded or is empty
      DebugLog.log("Invalid requested path: " + share, DebugLog.LogLevel.INFO, false);
    }
    return count;
  }

  /**
   * Add a resource to specific path<br/>
   * The path cannot be the root.
   * @param path the resource path (virtual)
   * @param value
   * @param fullFilled
   * @param quiet no warning when there is not enough memory
   * @return {@link #RESULT_OK} if it succeed otherwise negative value
   */
  public int addResource(ShareVirtualPath path, KFSResource value, boolean fullFilled, boolean quiet) {

    int kind = getPathKind(path);
    if(PATH_INVALID == kind || PATH_ROOT == kind) {
      DebugLog.log("Path to add is invalid: " + path, DebugLog.LogLevel.INFO, true);
      return RESULT_FAILED;
    }
    if(DebugFlags.checkTypes) {
      isValidType(value, kind);
    }

    VirtualPath rPath = getPhysicalPath(path);
    if(null == rPath) {
      return RESULT_FAILED;
    }
    else {
      int result = RESULT_OK;
      // Below MIN_MEMORY the node is not added; its existing node, if any, is marked not full
      // filled so a later listing reports it as not loaded.
      double free = CollectionUtil.getFreeMemory();
      if(free >= MIN_MEMORY) {
        result = treeStore.addNode(rPath, value, fullFilled);
      }
      else {
        treeStore.invalidateNode(rPath, value, false);
        if(false == quiet) {
          DebugLog.warn("NOT ENOUGH MEMORY: minimum memory: " + MIN_MEMORY + " / free memory: " + free);
        }
        result = RESULT_NO_MEMORY;
      }
      return result;
    }
  }

  /*
   * Internal methods
   */
  /**
   * Add to the virtual root. Root list cannot be full-filled.
   * @param list
   * @return {@link ResourceManager#RESULT_OK} if it succeed otherwise {@link #RESULT_FAILED}
   */
  private int addToRoot(KFSListResource list) {
    ShareVirtualPath path = list.getPathVirtual();
    if(DebugFlags.checkTypes) {
      validateList(list, PATH_ROOT);
    }
    // The root list is never marked full filled.
    return listStore.addNodes(path, list, false)
    ? RESULT_OK
    : RESULT_FAILED;
  }

  /**
   * Add to tree resource.
   * @param list
   * @return {@link ResourceManager#RESULT_OK} if it succeed otherwise {@link #RESULT_FAILED}
   */
  private int addToTree(KFSListResource list) {
    ShareVirtualPath path = list.getPathVirtual();
    // get real path from virtual if there are different
    VirtualPath rPath = null;
    if(null != path) {
      rPath = getPhysicalPath(path);
      if(null == rPath) {
        DebugLog.log("Cannot find corresponded physical path of: " + path, DebugLog.LogLevel.ERROR, true);
        return RESULT_FAILED;
      }
    }
    else {
      // A list without a virtual path goes to the tree root.
      rPath = VirtualPath.ROOT;
    }
    // rPath is not null here; a failed conversion has already returned.
    boolean fullFilled = false == rPath.isRoot(); // full filled only if not root
    if(DebugFlags.checkTypes) {
      validateList(list, PATH_DIRECTORY);
    }
    return treeStore.addNodes(rPath, list, fullFilled)
    ? RESULT_OK
    : RESULT_FAILED;
  }

  /**
   * Add a list of resources. A root list is added to the root list and its plain resources also to the tree store.
   * @param list
   * @return {@link ResourceManager#RESULT_OK} when it succeed otherwise {@link #RESULT_FAILED}
   */
  public int addResources(KFSListResource list) {
    int result = RESULT_OK;
    ShareVirtualPath path = list.getPathVirtual();
    if(null == path) {
      DebugLog.log("Null virtual path for add", DebugLog.LogLevel.INFO, false);
      return RESULT_FAILED;
    }
    if(path.isRoot()) {
      result = addToRoot(list);
      if(result == RESULT_OK) {
        Enumeration<KFSResource> e = list.getEnumResValues();
        // The new list has no virtual path, so addToTree puts its items under the tree root.
        KFSListResource dealList = new KFSListResource(null);
        while(e.hasMoreElements()) {
          KFSResource item = e.nextElement();
          // Every item of a root list is cast to VirtualResource; any other type throws
          // ClassCastException.
          if(true == ((VirtualResource)item).isPlain()) {
            // Each plain root item is mirrored as a fresh resource built from its item name,
            // giving it a node in the tree store.
            dealList.put(ResourceFactory.createResource(item.getPath().getItemName().intern()));
          }
        }
        result = addToTree(dealList);
      }
    }
    else {
      result = addToTree(list);
    }
    return result;
  }

  public void writeXml(Element elem) {
    if(true == DebugFlags.traceDebug) {
      listStore.writeXml(elem);
      treeStore.writeXml(elem);
    }
  }

  /**
   * Same as {@link #getPathKind(ShareVirtualPath)}, but the path must also be convertible to a physical path
   * and, unless bNoValidation is set, exist in the tree store.
   */
  final int getPathKindChecked(ShareVirtualPath virtualPath, boolean bNoValidation) {
    // Unlike getPathKind, this rejects paths the list store cannot convert and, unless
    // bNoValidation is true, paths with no node in the tree store.
    if(null == virtualPath) {
      return PATH_INVALID;
    }
    else if(virtualPath.isRoot()) {
      return PATH_ROOT;
    }
    PathCursor cursor = virtualPath.cursor();

    VirtualPath rPath = listStore.toPhysicalPath(cursor);
    if(null == rPath) {
      return PATH_INVALID;
    }
    if(false == bNoValidation) {
      PathCursor c = rPath.cursor();
      TreeNode node = treeStore.locateNode(c);
      if(null == node) {
        return PATH_INVALID;
      }
    }
    // A path of at most PATH_DIRECTORY (2) tokens counts as a resource, anything deeper as a
    // directory, e.g. size 2 gives PATH_RESOURCE and size 3 gives PATH_DIRECTORY.
    return PATH_DIRECTORY >= virtualPath.size()
    ? PATH_RESOURCE
                                              : PATH_DIRECTORY;
  }

  /**
   *
   * @param path
   * @return<table>

   * <tr><td>{@link ResourceManager#PATH_INVALID}</td><td>Invalid path argument contains null reference</td></tr>
   * <tr><td>{@link ResourceManager#PATH_ROOT}</td><td>Path points to root directory</td></tr>
   * <tr><td>{@link ResourceManager#PATH_RESOURCE}</td><td>Path points to only final resource</td></tr>
   * <tr><td>{@link ResourceManager#PATH_DIRECTORY}</td><td>General path</td></tr>
   * </table>
   */
  public final int getPathKind(ShareVirtualPath path) {
    if(null == path) {
      return PATH_INVALID;
    }
    else if(path.isRoot()) {
      return PATH_ROOT;
    }
    // The token count is compared with the constant PATH_DIRECTORY (2): size 1 or 2 gives
    // PATH_RESOURCE, size 3 or more gives PATH_DIRECTORY.
    return PATH_DIRECTORY >= path.size()
    ? PATH_RESOURCE
                    : PATH_DIRECTORY;
  }

  /**
   * Delete a resource at given path and sub resources.
   * @param path path to delete
   * @param all delete only the children of the path
   * @return {@link #RESULT_OK} when deletion succeed
   */
  public final int deleteResource(ShareVirtualPath path, boolean all) {
    int kind = getPathKind(path);
    if(PATH_INVALID == kind || PATH_ROOT == kind) {
      DebugLog.log("Invalid path for delete: " + path, DebugLog.LogLevel.ERROR, true);
      return RESULT_FAILED;
    }
    else if(PATH_RESOURCE == kind && false == all) {
      DebugLog.log("Cannot delete pure virtual resource: " + path, DebugLog.LogLevel.ERROR, true);
      return RESULT_FAILED;
    }
    boolean success = false;

    VirtualPath treePath = getPhysicalPath(path);
    if(null != treePath) {
      success = treeStore.deleteNode(treePath, all);
    }
    return success ? RESULT_OK
    : RESULT_FAILED;
  }

  protected int updateResource(ShareVirtualPath path, KFSResource newResource) {
    int kind = getPathKind(path);
    // Only paths deeper than two tokens can be renamed.
    if(PATH_DIRECTORY != kind) {
      return RESULT_FAILED;
    }
    VirtualPath philPath = getPhysicalPath(path);
    if(null != philPath) {
      treeStore.renameNode(philPath, newResource);
    }
    // RESULT_OK is returned even when the path could not be converted or the node was not found.
    return RESULT_OK;
  }

  private VirtualPath getPhysicalPath(ShareVirtualPath virtualPath) {
    VirtualPath philPath = null;
    if(null != virtualPath) {
      PathCursor c = virtualPath.cursor();
      philPath = listStore.toPhysicalPath(c);
    }
    if(null == philPath) {
      DebugLog.log("Cannot find corresponded physical path of: " + virtualPath, DebugLog.LogLevel.INFO, true);
    }
    return philPath;
  }

  private static final void validateList(KFSListResource list, int kind) {
    // Empty lists are not checked at all.
    if(true == DebugFlags.checkTypes
    && list.size() > 0) {
      if(PATH_INVALID == kind) {
        DebugLog.log("Invalid resource type id for path: " + list.getPathVirtual(), DebugLog.LogLevel.INFO, true);
        return;
      }
      Enumeration<KFSResource> e = list.getEnumResValues();
      int count = 0;

      while(e.hasMoreElements()) {
        boolean OK = isValidType(e.nextElement(), kind);
        if(OK) {
          ++count;
        }
      }
      if(count != list.size()) {
        DebugLog.log("There are invalid " + (list.size() - count) + " resources for list: " + list.getPathVirtual(), DebugLog.LogLevel.ERROR, true);
      }
    }
  }

  private static final boolean isValidType(Object resource, int kind) {
    boolean OK = true;
    if(DebugFlags.checkTypes) {
      // Only root and directory kinds are checked; PATH_RESOURCE always passes.
      if(PATH_ROOT == kind) {
        OK = resource instanceof VirtualResource;
      }
      else if(PATH_DIRECTORY == kind) {
        OK = resource instanceof FileResource;
      }
      if(false == OK) {
        DebugLog.log("Resource" + resource + " is not valid type: " + kind, DebugLog.LogLevel.INFO, false);
      }
    }
    return OK;
  }
}
