/*
 * Caches resources in a named tree whose nodes each hold a KFSResource as user object plus a
 * full-filled flag marking that the node's children are loaded. Each path-taking method first runs
 * validatePath, which consumes the first token and checks it against rootPath, then walks the
 * remaining tokens from root by child name. findChildByPath needs every step to exist, while
 * walkToDeepest stops at the deepest existing node and rewinds the cursor so createPath can build
 * only the missing tail. Listing separates a loaded but missing path from one whose branch was
 * never loaded.
 */
package qnext.external.services.file.common.data.store;

import java.util.Enumeration;

import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.PathCursor;
import qnext.external.services.file.common.data.path.PathTokens;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.lib.data.collection.tree.KNodeTreeNamed;
import qnext.external.services.lib.data.collection.tree.TreeNode;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.xml.XmlWritable;

class TreeResourceStore implements XmlWritable
{
  private TreeNode root;

  private KPath rootPath; // first element that every path must match

  private static boolean traceEnabled = false;

  /**
   * rootKey is the token every path must start with; rootResource becomes the user object of the
   * root node.
   */
  protected TreeResourceStore(KPath rootKey, KFSResource rootResource) {
    this.root = new KNodeTreeNamed(rootResource);
    this.rootPath = rootKey;
  }

  /**
   * A null value throws from putNode and a wrong root throws from validatePath; RESULT_FAILED is
   * returned only when the value has no path.
   */
  protected int addNode(PathTokens virtualPath, KFSResource value, boolean bCompleted) {
    PathCursor path = virtualPath.cursor();
    validatePath(path);
    if(false == putNode(root, path, value, bCompleted)) {
      DebugLog.log("Invalid path for adding "
      + virtualPath + " name: " + value.getPath(), DebugLog.LogLevel.INFO, true);
      return ResourceManager.RESULT_FAILED;
    } else {
      if(true == DebugFlags.traceAdd) {
        DebugLog.log(DebugFlags.debugPath, "-> Add to '" + virtualPath + "' resource:" + value);
      }
    }
    return ResourceManager.RESULT_OK;
  }

  /**
   * With bCompleted false the whole path must already exist; with true any missing nodes are
   * created first.
   */
  protected boolean addNodes(PathTokens virtualPath, KFSListResource list, boolean bCompleted) {
    PathCursor name = virtualPath.cursor();
    validatePath(name);
    return putNodes(root, name, list, bCompleted);
  }

  /**
   * Unlike getChildResource, a missing node throws here rather than returning null.
   */
  protected KFSResource getNodeResource(PathTokens virtualPath) {
    TreeNode node = findNode(virtualPath);
    if(null == node) {
      throw new IllegalArgumentException("Cannot find a item on path: " + virtualPath);
    }
    return resourceOf(node);
  }

  /**
   * path is relative to the node at virtualPath; a null path yields that node's own resource.
   */
  protected KFSResource getChildResource(PathTokens virtualPath, PathCursor path) {
    TreeNode parent = findNode(virtualPath);
    if(null != parent && null != path) {
      parent = findChildByPath(parent, path);
    }
    if(null == parent) {
      DebugLog.log("Cannot find a child" + virtualPath, DebugLog.LogLevel.ERROR, true);
      return null;
    }
    return resourceOf(parent);
  }

  protected boolean setChildResource(PathTokens virtualPath, PathCursor path, KFSResource value) {
    TreeNode parent = findNode(virtualPath);
    if(null != parent && null != path) {
      parent = findChildByPath(parent, path);
    }
    if(null == parent) {
      DebugLog.log("Cannot find a child" + virtualPath, DebugLog.LogLevel.ERROR, true);
      return false;
    }
    // Replaces only the user object; the node keeps its name, whereas renameNode changes both.
    parent.setUserObject(value);
    return true;
  }

  protected int listChildren(PathTokens virtualPath, KFSListResource result) {
    TreeNode node = findNode(virtualPath);
    if(null == node) {
      // The deepest existing ancestor decides the answer: for root/a/b where a exists but b does
      // not, a full-filled a means b truly is absent (RESULT_FAILED), otherwise a's children were
      // never loaded (RESULT_NOT_LOADED).
      if(findExistingNode(virtualPath).isFullFilled()) {
        DebugLog.log("Cannot find path for resource" + virtualPath, DebugLog.LogLevel.INFO, false);
        return ResourceManager.RESULT_FAILED;
      }
      else {
        return ResourceManager.RESULT_NOT_LOADED;
      }
    }
    // A present node whose flag is unset counts as not loaded even if it already has some
    // children.
    if(false == node.isFullFilled()) {
      return ResourceManager.RESULT_NOT_LOADED;
    }
    if(0 < node.getChildCount()) {
      // Holds the node's monitor while enumerating its children.
      synchronized(node) {
        Enumeration<?> children = node.children();
        while(children.hasMoreElements()) {
          TreeNode child = (TreeNode)children.nextElement();
          KFSResource item = resourceOf(child);
          if(null != item) {
            result.put(item);
          }
          else {
            DebugLog.log("Resource is null for path: " + virtualPath + " and child:" + child.getTagNode(), DebugLog.LogLevel.ERROR, true);
          }
        }
      }
    }
    // Counts everything in result, including items it held before the call, so 0 means loaded and
    // empty only when result started empty.
    return result.size();
  }

  /*
   * Debug methods
   */
  public void writeXml(Element elem) {
    if(true == DebugFlags.traceDebug) {
      root.writeXml(elem);
    }
  }

  /*
   * Internal methods
   */
  protected TreeNode findNode(PathTokens virtualPath) {
    if(null == virtualPath) {
      return null;
    }
    PathCursor path = virtualPath.cursor();
    validatePath(path);
    return findChildByPath(root, path);
  }

  protected TreeNode findExistingNode(PathTokens virtualPath) {
    if(null == virtualPath) {
      return null;
    }
    PathCursor path = virtualPath.cursor();
    validatePath(path);
    return walkToDeepest(root, path);
  }
  protected TreeNode locateNode(PathCursor path) {
    validatePath(path);
    return findChildByPath(root, path);
  }

  protected TreeNode locateExistingNode(PathCursor path) {
    validatePath(path);
    return walkToDeepest(root, path);
  }

  protected void validatePath(PathCursor path) throws IllegalArgumentException {
    // Each lookup and add depends on this step consuming the root token, leaving the cursor on the
    // first child name.
    if(false == path.hasMore(true)) {
      throw new IllegalArgumentException("Empty path");
    }
    String name = path.next();
    if(false == rootPath.equalIgnoreSeparator(name)) {
      throw new IllegalArgumentException("Invalid root");
    }
  }

  /**
   * Put a resource on the given path, missing nodes on the path are created.
   * @param node top node
   * @param c validated path
   * @param value resource to put
   * @param bFullFilled mark the updated node as full filled
   * @return false if the resource has no path
   */
  private static final boolean putNode(TreeNode node, PathCursor c, KFSResource value, boolean bFullFilled) throws IllegalArgumentException {
    if(null == value) {
      throw new IllegalArgumentException("Invalid resource");
    }
    else if(null == value.getPath()) {
      DebugLog.log("Path for add is null", DebugLog.LogLevel.ERROR, true);
      return false;
    }
    // The cursor is left on the first missing token: with root/a stored, adding at root/a/b/c
    // stops at a with b next, and createPath then inserts b and c.
    TreeNode childNode = walkToDeepest(node, c);
    if(c.hasMore(true)) {
      childNode = createPath(childNode, c);
    }
    if(null != childNode) {
      // The flag is only ever set here, never cleared, so passing false keeps an earlier
      // full-filled mark.
      TreeNode newNode = childNode.update(value);
      if(bFullFilled) {
        newNode.setFullFilled(bFullFilled);
      }
      return true;
    }
    return false;
  }

  private static final boolean putNodes(TreeNode node, PathCursor c, KFSListResource list, boolean bFullFilled) throws IllegalArgumentException {
    if(null == list) {
      throw new IllegalArgumentException("Invalid resource");
    }
    TreeNode childNode = walkToDeepest(node, c);
    if(c.hasMore(true)) {
      // not found path for resources and put list not allowed
      if(false == bFullFilled) {
        DebugLog.log("Cannot find node for path: " + c, DebugLog.LogLevel.ERROR, true);
        return false;
      }
      childNode = createPath(childNode, c);
    }
    // No null check is needed here: walkToDeepest always returns a node, and createPath returns
    // the last node it built.
    childNode.updateChildren(list.getList(), true);
    return true;
  }

  public boolean invalidateNode(PathTokens virtualPath, KFSResource valueX, boolean validate) {
    PathCursor path = virtualPath.cursor();
    validatePath(path);
    TreeNode node = findChildByPath(root, path);
    if(null == node) {
      if(null != valueX) {
        DebugLog.log("Cannot invalidate node parent on path:" + path
        + " child:" + valueX.getPath().getItemName(), DebugLog.LogLevel.INFO, false);
      }
      else {
        DebugLog.log("Cannot invalidate node parent on path:" + path, DebugLog.LogLevel.INFO, false);
      }
      return false;
    }
    // Only the flag changes, and no nodes are created; passing false marks the node so
    // listChildren reports it as not loaded. valueX is only used in the log message.
    node.setFullFilled(validate);
    return true;
  }

  /**
   * Return node after find deepest level node on a given path. In case null branch, preceding node returns 
   * @param node : top node
   * @param pathTokens : validated path
   * @return
   */
  private static final TreeNode walkToDeepest(TreeNode node, PathCursor pathTokens) {
    // An exhausted cursor means the current node is the target.
    if(false == pathTokens.hasMore(true)) {
      return node;
    }

    String token = pathTokens.next();
    TreeNode child = node.getChild(token);
    if(null != child) {
      return walkToDeepest(child, pathTokens);
    } else {
      if(true == traceEnabled) {}
      // Stepping back leaves the unmatched token for the caller, so createPath starts with it.
      pathTokens.previous();
      return node;
    }
  }

  /**
   * Unlike walkToDeepest, a single missing step returns null, and the cursor stays past the failed
   * token.
   */
  private static final TreeNode findChildByPath(TreeNode node, PathCursor pathTokens) {
    if(false == pathTokens.hasMore(true)) {
      return node;
    }

    String token = pathTokens.next();
    TreeNode child = node.getChild(token);
    if(null != child) {
      return findChildByPath(child, pathTokens);
    } else {
      if(true == traceEnabled) {
        DebugLog.log("Stop child enum on " + token, DebugLog.LogLevel.INFO, false);
      }
      return null;
    }
  }

  /**
   * Adds one new empty named node per remaining token with no existing-child check, so callers
   * first walk to the deepest existing node.
   */
  private static final TreeNode createPath(TreeNode node, PathCursor pathTokens) {
    if(false == pathTokens.hasMore(true)) {
      return node;
    }

    String token = pathTokens.next();
    KNodeTreeNamed childNew = new KNodeTreeNamed();
    node.insert(token, childNew);
    return createPath(childNew, pathTokens);
  }

  /**
   * Delete the node on the given path, or only its children when bTree is set.
   * @param virtualPath
   * @return true if the node was found
   */
  protected boolean deleteNode(PathTokens virtualPath, boolean bTree) {
    boolean success = false;
    if(null != virtualPath) {
      TreeNode node = findNode(virtualPath);
      if(null != node) {
        // bTree clears the node's children and keeps the node; otherwise the node and its subtree
        // are detached from its parent.
        if(true == bTree) {
          node.removeAllChildren();
        }
        else {
          node.removeFromParent();
        }
        success = true;
      }
      else {
        DebugLog.log("Cannot delete a node in path because it's not exists: " + virtualPath, DebugLog.LogLevel.INFO, false);
      }
    }

    return success;
  }

  /**
   * Unchecked cast: every user object stored in the tree must be a KFSResource or null.
   */
  protected static final KFSResource resourceOf(TreeNode node) {
    return (KFSResource)node.getUserObject();
  }

  public boolean renameNode(PathTokens virtualPath, KFSResource resNew) {
    TreeNode node = findNode(virtualPath);
    if(null != node) {
      // The node takes the new resource's item name as its key, so later lookups must use that
      // name; resNew must have a non-null path.
      node.rename(resNew.getPath().getItemName(), resNew);
      return true;
    }
    DebugLog.log("Cannot find item for rename: " + virtualPath, DebugLog.LogLevel.INFO, false);
    return false;
  }

}
