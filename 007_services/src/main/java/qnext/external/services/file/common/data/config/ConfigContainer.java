/*
 * Keeps a bounded list of configured virtual folders, each pairing a share name with a local
 * directory and a permission set, and loads or saves that list as XML folder elements. Folders
 * enter only through addFolder, which validates them, caps the count and rejects duplicate virtual
 * paths; parseDocument feeds XML entries into it. On the first getPathTable call the list is
 * turned into a virtual-to-local path table and a permission manager. Each folder nested inside
 * another configured folder gets a physical path under its outermost enclosing folder.
 * addVirtualEntries then adds the folders as entries to a listing.
 */
package qnext.external.services.file.common.data.config;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.timing.StopWatch;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.xml.XmlWritable;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

/** class ConfigContainer manages the virtual folder
 * -- reads them in (from xml file)
 * -- add as entries in retrieved folder listings
 *
*/
public class ConfigContainer implements XmlWritable {
    /**
     * Upper bound on the folder count, checked in addVirtual before each insert; once 64 folders
     * are held, any further folder is refused and logged.
     */
    public static final int MAX_FOLDERS = 64;

    /**
     * Fixed when the class is initialised; it guards the path debug output written during path
     * assignment and loading.
     */
    private static final boolean debugPathSet = null != DebugFlags.debugPath;

    // XML Tag handling
    private static String VIRTUAL_TAG = "virtual";
    /**
     * Tag and attribute names shared by writeXml and parseDocument, so a saved configuration reads
     * back with the same fields.
     */
    private static String FOLDER_TAG = "folder";
    private static String NAME_ATTR = "name";
    private static String PATH_ATTR = "path";
    private static String LIST_ATTR = "list";
    private static String DOWNLOAD_ATTR = "download";
    private static String UPLOAD_ATTR = "upload";
    private static String OVERWRITE_ATTR = "overwrite";

    /** Members section *********************************************************/
    // Internal structure
    private Vector folders;

    /**
     * Built lazily by getPathTable and null until then.
     */
    private PathTable pathTable = null;

    /**
     * Stays null until getPathTable first runs initTables, so getPermissionManager returns null
     * before that call.
     */
    private PermissionManager permissions = null;


    /** Public section **********************************************************/
    public ConfigContainer() {
        folders = new Vector();
    }

    /**
     * Enumerates the KFSFolderVirtual objects in the order they were added.
     */
    public Enumeration elements() {
        return folders.elements();
    }
    public PathConverter getPathTable() {
        // Tables are built only while pathTable is null, so folders added or loaded after the
        // first call are not reflected in the returned table or in the permission manager.
        if (null == pathTable)
            initTables();
        return pathTable;
    }
    public PermissionManager getPermissionManager() {
        return permissions;
    }


    /** method initTables creates and populates all the internal tables.
     *  Should be called when all folders are read-in, and before use of
     *  the class
     */
    private void initTables() {
        // Existing tables are cleared and reused rather than replaced, so references handed out
        // earlier see the rebuilt content.
        if (null == pathTable)
            pathTable = new PathTable();
        else
            pathTable.clear();

        if (null == permissions)
            permissions = new PermissionManager();
        else
            permissions.clear();

        assignPaths(pathTable, permissions);
    }

    /**
     * For each folder, finds the enclosing folder with the shortest local path among the others,
     * derives the folder's physical path from it, and registers the virtual/local pair and its
     * permissions. Example: with folders at /data, /data/music and /data/music/rock, the rock
     * folder lies in both others; /data is shorter (5 characters against 11), so it becomes the
     * parent, and the physical path is /data's physical path extended by the part beyond /data.
     */
    private void assignPaths(PathTable table, PermissionManager permissionManager) {
        for (int i = 0; i < folders.size(); ++i) {
            KFSFolderVirtual current = (KFSFolderVirtual) folders.get(i);

            LocalPath system = current.getPathSystem();

            // -1 means no enclosing folder was found; starting the size at Integer.MAX_VALUE lets
            // the first match always be recorded.
            int lookFolder = -1, lookSize = Integer.MAX_VALUE;
            for (int j = 0; j < folders.size(); ++j) {
                // Skipping the folder itself keeps it from becoming its own parent.
                if (i == j)
                    continue;
                LocalPath prevSystem = ((KFSFolderVirtual)folders.get(j)).getPathSystem();

                if (true == system.isInPath(prevSystem)) {
                    if (true == debugPathSet)
                        DebugLog.write(DebugFlags.debugPath, "Found a path '" + system +
                                                     "' in path: '" + prevSystem + "'");
                    // OK, record the enclosing folder with the shortest path
                    int cost = prevSystem.getFullName().length();
                    if (lookSize > cost) {
                        lookSize = cost;
                        lookFolder = j;
                    }
                }
            }

            ShareVirtualPath pathVirtual = current.getPathVirtual();
            LocalPath   pathSystemParent = null;
            VirtualPath pathPhysical = null;
            if (-1 != lookFolder) {
                KFSFolderVirtual parent = (KFSFolderVirtual) folders.get(lookFolder);
                pathSystemParent = ((KFSFolderVirtual) folders.get(lookFolder)).getPathSystem();
                VirtualPath parentPathPhysical = parent.getPathPhysical();

                KPath virtualReminder = system.getReminder(pathSystemParent);
                // The parent may come later in the list and have no physical path yet, so its
                // virtual item name is used, which is what a folder without a parent receives in
                // the else branch.
                if (null == parentPathPhysical)
                    parentPathPhysical = new VirtualPath(parent.getPathVirtual().getItemName());

                if (null == parentPathPhysical || null == system ||
                    null == pathSystemParent || virtualReminder.getFullName().length() <= 0)
                {
                    DebugLog.log("Some path is illegal", DebugLog.LogLevel.ERROR, true);
                }

                pathPhysical = new VirtualPath(parentPathPhysical, virtualReminder);
            }
            else {
                pathSystemParent  = null;
                // A folder with no enclosing folder is exposed under its own virtual item name and
                // has no parent system path.
                pathPhysical = new VirtualPath(pathVirtual.getItemName());
            }
            // OK, set a physical path for the current folder
            current.setPathPhysical(pathPhysical);
            // A non-null parent system path is what addVirtualEntries later reads to mark the
            // folder as nested.
            current.setPathParentSystem(pathSystemParent);
            if (DebugFlags.debugInit)
                DebugLog.write(DebugFlags.debugPath, "Init VF: " + current);

            // Every folder is registered, nested or not, so the table and permission manager hold
            // one entry per folder.
            table.addPair(pathVirtual, system);
            permissionManager.addPermission(pathVirtual, current.getPermission(), current.getPathPhysical());

            if (true == debugPathSet)
                DebugLog.write(DebugFlags.debugPath, "For " + system +
                             " set physical path " + pathPhysical);
        }
    }

    /** method addVirtualEntries adds entries for internal mappings from the object
     *  represented by resResource.
     */
    public void addVirtualEntries(KFSListResource resResource) {
        // If virtual path pathVirtual in visible range, create parallel results
        ShareVirtualPath pathVirtual = resResource.getPathVirtual();
        for (int i = 0; i < folders.size(); i++) {
            KFSFolderVirtual current = (KFSFolderVirtual)folders.get(i);
            ShareVirtualPath currentPathVirtual = current.getPathVirtual();
            // Folders whose virtual path is not under the listed resource's virtual path are
            // skipped with a warning; the others become entries in the listing.
            if (false == currentPathVirtual.isInParent(pathVirtual) ) {
                DebugLog.warn("Input virtual path '" + currentPathVirtual +
                            "' should lies in base path '" + pathVirtual + "'");
                continue;
            }

            // Create resource and add
            KFSPermission permission = current.getPermission();
            VirtualPath pathPhysical = current.getPathPhysical();
            // The second flag is true exactly when assignPaths found an enclosing folder; in this
            // class the physical and parent paths are set only by assignPaths, so getPathTable
            // must have run for them to be filled.
            KBitmaskInt type = VirtualResource.typeBits(false,
                null != current.getPathParentSystem(), false, false);

            LocalPath pathSystem = current.getPathSystem();
            resResource.put(ResourceFactory.createVirtualResource(currentPathVirtual.getItemName(),
                permission, pathPhysical, pathSystem.getItemName(), type));
        }
    }

    /**
     * Empties the folder list but leaves the path table and permission manager as last built.
     */
    public void clear() {
        folders.removeAllElements();
    }

    public boolean addFolder(String name, String path, boolean canList,
        boolean canDownload, boolean canUpload, boolean canOverwrite)
    {
        // canBeValid gates construction; invalid arguments return false without touching the list.
        boolean valid = KFSFolderVirtual.canBeValid(name, path, canList, canDownload, canUpload, canOverwrite);
        if (true == valid) {
            ShareVirtualPath vpath = new ShareVirtualPath(name);
            LocalPath lpath = new LocalPath(path);
            valid = addVirtual(new KFSFolderVirtual(vpath, lpath, new KFSPermission(canList, canDownload, canUpload, canOverwrite)));
        }
        return valid;
    }

    /**
     * Refuses when the list is full or a folder with the same virtual path exists; duplicates are
     * logged only when DebugFlags.debugDuplicates is set.
     */
    private boolean addVirtual(KFSFolderVirtual folder) {
        if (size() >= MAX_FOLDERS) {
            DebugLog.log("Too many virtual folders!", DebugLog.LogLevel.ERROR, true);
            return false;
        }

        // OK, add the folder, check the virtual path first
        ShareVirtualPath pathVirtual = folder.getPathVirtual();
        if (null != findVirtual(pathVirtual)) {
            if (DebugFlags.debugDuplicates)
                DebugLog.log("Try to add virtual folder which already exist: " + pathVirtual,
                               DebugLog.LogLevel.ERROR, true);
            return false;
        }

        folders.add(folder);
        if (null != DebugFlags.logDir)
            DebugLog.write(DebugFlags.logDir, "Add Virtual folder: " + folder);
        return true;
    }

    public String toString() {
        return DebugLog.dump("Virtual folders: ", folders, 0);
    }

    public int size() { return folders.size(); }

    /**
     * Linear scan using sameAs; the last match would win, though addVirtual keeps virtual paths
     * unique under the same test.
     */
    public KFSFolderVirtual findVirtual(ShareVirtualPath pathVirtual) {
        KFSFolderVirtual found = null;
        for (int i = 0; i < folders.size(); ++i) {
            KFSFolderVirtual current = ((KFSFolderVirtual)folders.elementAt(i));
            if (current.getPathVirtual().sameAs(pathVirtual)) {
                found = current;
            }
        }
        return found;
    }
	
    /**
     * Returns parent unchanged when no folder uses it; otherwise appends (1), (2) and so on to the
     * existing folder's item name under the same parent name until no folder matches. Example:
     * with Music and Music(1) taken, the result is Music(2).
     */
    public ShareVirtualPath uniqueVirtualPath(ShareVirtualPath parent) {
        KFSFolderVirtual folder = findVirtual(parent);
        if (null == folder)
            return parent;

        ShareVirtualPath pathVirtual = folder.getPathVirtual(); 
        int i = 1;
        String pParentName = pathVirtual.getParentName();
        String pItemName = pathVirtual.getItemName();
        while (true) {
            ShareVirtualPath pathNewPair = new ShareVirtualPath(pParentName, pItemName + "(" + i + ")");
            if ( null  == findVirtual(pathNewPair) ) {
                return pathNewPair;
            }
            i++;
        }
    }

	
    /**
     * Returns 0 and keeps the current folders when the file does not parse; otherwise the folder
     * list is replaced by the file's folders.
     */
    public int load(File f) {
        Document doc = XmlUtil.parseFile(f);
        if (null == doc)
            return 0;
        return parseDocument(doc);
    }

    public int load(String xml) {
        // Null or empty input returns 0 and leaves the current folders in place.
        if (null != xml && xml.length() > 0) {
            StopWatch clock = null;
            // The stopwatch exists only when timing is on; the later calls on it test the same
            // flag.
            if (DebugFlags.debugTiming)
                clock = new StopWatch(true);
            Document doc = XmlUtil.parseString(xml);

            if (DebugFlags.debugTiming)
                clock.stopAndRestart(DebugFlags.dataDir, "\tRead XML");

            if (null == doc)
                return 0;
            int count = parseDocument(doc);
            if (DebugFlags.debugTiming)
                clock.stopAndLog(DebugFlags.dataDir, "\tExtract XML");
            return count;
        }
        if (true == debugPathSet)
            DebugLog.write(DebugFlags.debugPath, "String for parse is empty!");
        return 0;
    }

    /**
     * Builds a document whose root is the virtual tag and whose children are the folder elements
     * written by writeXml.
     */
    public String toXmlString() {
        Element rootElem = XmlUtil.createRootElement(VIRTUAL_TAG);
        writeXml(rootElem);
        return XmlUtil.serialize(rootElem.getOwnerDocument() );
    }

    /**
     * Writes one folder element per folder with the virtual item name, the full local path and the
     * four permission flags as true/false strings, matching the attributes parseDocument reads.
     */
    public void writeXml(Element toRoot) {
        Element elem;
        Document doc=toRoot.getOwnerDocument();
        for (int i = 0; i < folders.size(); ++i) {
            KFSFolderVirtual folder = (KFSFolderVirtual) folders.elementAt(i);
            elem = doc.createElement(FOLDER_TAG);
            elem.setAttribute(NAME_ATTR, folder.getPathVirtual().getItemName());
            elem.setAttribute(PATH_ATTR, folder.getPathSystem().getFullName());

            KFSPermission permission = folder.getPermission();
            elem.setAttribute(LIST_ATTR, Boolean.toString(permission.canList()));
            elem.setAttribute(DOWNLOAD_ATTR, Boolean.toString(permission.canDownload()));
            elem.setAttribute(UPLOAD_ATTR, Boolean.toString(permission.canUpload()));
            elem.setAttribute(OVERWRITE_ATTR, Boolean.toString(permission.canOverwrite()));

            toRoot.appendChild(elem);
        }
    }

    /** Replaces the current folder list with the folders read from the document;
     * returns the number of folders added */
    private int parseDocument(Document doc) {
        int parsedNodes = 0;
        try {
            if (null != DebugFlags.logDir)
                DebugLog.write(DebugFlags.logDir, "Load Virtual Config; root=" + doc.getDocumentElement().getNodeName()); // Debug
            NodeList folderNodes = doc.getElementsByTagName(FOLDER_TAG);
            int nodeCount = folderNodes.getLength();
            // The old list is replaced before any folder is read, so a document with no acceptable
            // folders leaves the container empty.
            folders = new Vector(nodeCount);
            for (int i = 0; i < nodeCount; i++) {
                Node currentNode = folderNodes.item(i);
                if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
                    // In the case of a non-Element node (ie. a simple string),
                    // we'll ignore it and continue
                    continue;
                }
                NamedNodeMap attrMap = currentNode.getAttributes();
                String name = XmlUtil.getAttribute(attrMap, NAME_ATTR, null),
                       path = XmlUtil.getAttribute(attrMap, PATH_ATTR, null);
                // Entries missing a name or path are skipped; missing flags default to listing
                // allowed and download, upload and overwrite denied.
                if (null != name && null != path) {
                    // addFolder applies the validity check, the folder cap and duplicate
                    // rejection, so the count covers only accepted folders.
                    boolean addOK = addFolder(name, path,
                                              XmlUtil.getBoolAttribute(attrMap, LIST_ATTR, true),
                                              XmlUtil.getBoolAttribute(attrMap, DOWNLOAD_ATTR, false),
                                              XmlUtil.getBoolAttribute(attrMap, UPLOAD_ATTR, false),
                                              XmlUtil.getBoolAttribute(attrMap, OVERWRITE_ATTR, false));
                    if (true == addOK)
                        ++parsedNodes;
                } 
            }

        } catch (Throwable t) {
            // Any failure stops parsing; folders added before it remain and their count is
            // returned.
            DebugLog.log(t, DebugLog.LogLevel.ERROR);
        }
        return parsedNodes;
    }
}
