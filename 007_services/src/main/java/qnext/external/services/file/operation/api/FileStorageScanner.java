/*
 * Serves share requests over the configured local folders and keeps a background file-scan index
 * in step with them. connect must run before the other methods: it loads the path table, resource
 * mapper and permission manager from the configuration, fills the list of mounted root resources
 * and starts the scanner over each configured folder. Listing requests pass a permission check
 * through updateStatus, while create, delete and rename go through the FsPermissionChecker; after
 * a change on disk, updateScanIndex makes the scan index follow it. Keyword searches, the status
 * report and download statistics walk that scan index through the inner scan-callback classes.
 */
package qnext.external.services.file.operation.api;

import com.zalrelix.filescan.FileEntry;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.filescan.FileScanController;
import qnext.external.services.common.filescan.FileScanCounter;
import qnext.external.services.common.filescan.NameCollector;
import qnext.external.services.common.filescan.ScanStatsListener;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.common.transfer.MessageSender;
import qnext.external.services.file.common.data.config.ConfigContainer;
import qnext.external.services.file.common.data.config.KFSFolderVirtual;
import qnext.external.services.file.common.data.config.ResourceMapper;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.KFSListPath;
import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.file.common.data.search.FSSearchFilter;
import qnext.external.services.file.common.operation.FsPermissionChecker;
import qnext.external.services.file.operation.Operation;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.lib.file.FileOperations;
import qnext.services.api.CommonAPI;

/**
 * KFS data storage based on the local file system. Handles the basic KFS
 * commands and keeps files up to date through a background
 * {@link FileScanController}.
 */
public final class FileStorageScanner implements FileService {
   /**
    * Name of scanner service.
    */
   private static final String SCANNER_NAME = "FSS Background Scanner";

   /**
    * Not read anywhere in this class.
    */
   private static final int MAX_DEPTH = 2;

   /**
    * Scan mode used for name and content searches.
    */
   private static final int CONTENT_SEARCH_MODE = 6;

   /**
    * Set in connect; until then resolvePath and every lookup that depends on it cannot work.
    */
   private PathConverter pathResolver;
   private final ConfigContainer config;
   private final CommonAPI api;
   /**
    * Performs create, delete and rename with a permission check on the resolved paths; it is built
    * in connect from the path table and permission manager.
    */
   private FsPermissionChecker fileOperations;
   /**
    * Stays null until connect calls startBackgroundScan, so getStatusText and disconnect test it
    * before use.
    */
   private FileScanController scanner = null;
   private ResourceMapper resourceMapper;
   /**
    * Period handed to the scanner as its repeat delay, read once from the debug flags when the
    * class loads.
    */
   private static final long scanInterval = DebugFlags.timeUpdate;
   /**
    * Resource returned by single-item lookups on the virtual root (path type 3).
    */
   private final KFSResource virtualRoot;
   /**
    * Holds one resource per mounted folder under the virtual root; connect fills it from the
    * configuration, and root listings, root-name searches and the status report read it.
    */
   private final KFSListResource virtualRootResources = new KFSListResource(
      ShareVirtualPath.ROOT);
   private PermissionManager permissionManager;

   /**
    * @param api - common services API.
    * @param config - storage configuration.
    */
   public FileStorageScanner(CommonAPI api, ConfigContainer config) {
      // Only stores references; the path table, mapper and permission manager are fetched later in
      // connect.
      this.config = config;
      this.api = api;
      this.virtualRoot = ResourceFactory.createVirtualRoot("VirtualRoot",
         KFSPermission.createList());
   }

   /**
    * Order matters: the resource mapper and permission checker need the path table, and the
    * scanner is started last so that its configuration and filters are ready first.
    */
   public void connect() {
      this.pathResolver = config.getPathTable();
      this.resourceMapper = new ResourceMapper(pathResolver);
      this.permissionManager = config.getPermissionManager();

      if (true == DebugFlags.storageDebug) {
         DebugLog.log(DebugFlags.debugPath, "Init Data storage");
      }

      this.fileOperations = new FsPermissionChecker(pathResolver,
         permissionManager);
      // Fills the mounted-folder list before any request can ask for a root listing.
      this.config.addVirtualEntries(virtualRootResources);

      startBackgroundScan();
   }

   /**
    * Registers each configured folder's local path as a scan filter, then sets a start delay of
    * zero with the configured repeat interval and revalidates so that scanning begins.
    */
   private void startBackgroundScan() {
      ScanListener listener = new ScanListener();
      // The pattern ".+" accepts any non-empty name, so the folder filters added below decide what
      // gets scanned.
      this.scanner = new FileScanController(SCANNER_NAME, listener, ".+", 1);

      Enumeration folders = config.elements();

      while (folders.hasMoreElements()) {
         KFSFolderVirtual folder = (KFSFolderVirtual)folders.nextElement();
         LocalPath pathSystem = folder.getPathSystem();
         this.scanner.addFilter(pathSystem.toFile());
      }

      scanner.setDelays(0L, scanInterval);
      this.scanner.revalidate();
   }

   /**
    * Checks a path and fills the reply with the listing of its resources.
    * @param owner - {@link KOperationBase} to check the permissions for.
    * @param requestPath - Path to list.
    * @param queue - If true the scan index is refreshed for the path.
    * @param reply - Message filled with the result.
    */
   public void queueSearch(final KOperationBase owner,
      final ShareVirtualPath requestPath, boolean queue,
      final KFSStatusMessage reply) {
      // Uses list mode (single=false), so a successful reply carries a KFSListResource of the
      // path's children.
      checkAndFill(owner, requestPath, queue, false, reply);
   }

   /**
    * Takes the value of the first criterion of the filter as the keyword; any failure while
    * reading it, such as a missing criterion or a value that is not a String, sets error 6 on the
    * reply and yields no handler.
    */
   public Operation createSearchHandler(final Long uid,
      final ShareVirtualPath requestPath, final FSSearchFilter command,
      final boolean queue, final MessageSender sender,
      final KFSStatusMessage reply) {
      final String keyword;

      try {
         command.goToFirstCriterion();
         keyword = (String)command.getNextCriterion().getValue();
      }
      catch (Exception e) {
         DebugLog.log(e, DebugLog.LogLevel.ERROR);
         reply.setError(6);

         return null;
      }

      return searchByKeyword(uid, requestPath, keyword, queue, sender, reply);
   }

   /**
    * Checks BROWSE permission on the start path, optionally refreshes its index entry, then builds
    * the responder that drives searchFiles; returns null when the permission check fails or the
    * responder cannot be built.
    */
   private SearchResponder searchByKeyword(final Long uid,
      final ShareVirtualPath requestPath, final String keyword,
      final boolean queue, final MessageSender sender,
      final KFSStatusMessage reply) {
      SearchResponder searchHandler = null;
      final KOperationBase owner = KFSOperation.BROWSE;
      
      updateStatus(owner, requestPath, reply);

      if (true == reply.isSucceed()) {
         if (queue) {
            updateScanIndex(owner, requestPath, null);
         }

         try {
            searchHandler = new SearchResponder(this, reply, requestPath,
               sender, keyword);
         }
         catch (Throwable e) {
            // Catches Throwable so that a failing responder constructor becomes an error on the
            // reply instead of escaping to the caller.
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
            reply.setPathAndError(requestPath, 0);
         }
      }

      if (true == DebugFlags.searchDebug) {
         DebugLog.log(DebugFlags.logPath, "<- Server Search in: " + requestPath
            + "; Result: " + reply.getMessageStatus());
      }

      return searchHandler;
   }

   public void writeXml(Element elem) {
   }

   /**
    * Maps a share path to its local path through the path table without any permission check;
    * callers treat a null result as "cannot translate".
    */
   public LocalPath resolvePath(ShareVirtualPath path) {
      return pathResolver.toLibraryPath(path);
   }

   /**
    * Walks the whole index (null folder and keyword) with a collector that starts with the mounted
    * root names and adds each permitted entry name, then returns the collected text; returns null
    * when connect has not run.
    */
   public StringBuffer getStatusText() {
      if (null != scanner) {
         PathNameCollector collector = new PathNameCollector();

         scanner.iterateSearch(null, null, CONTENT_SEARCH_MODE, collector);

         return collector.buildReport();
      }

      DebugLog.log("Scanner is not init properly", DebugLog.LogLevel.WARN, true);

      return null;
   }

   public Enumeration enumerateEntries() {
      return config.elements();
   }

   /**
    * Logs the cancel time when storage debugging is on, then closes the scanner if connect created
    * it.
    */
   public final void disconnect() {
      if (true == DebugFlags.storageDebug) {
         DebugLog.log(DebugFlags.debugPath,
            "Update is canceled on: " + System.currentTimeMillis());
      }

      if (null != this.scanner) {
         scanner.close();
      }
   }

   /**
    * Checks that the path exists and sets the result on the reply.
    * @param physicalPath - Path to check.
    * @param queue - If true the existence of items inside a folder is not
    * checked.
    * @param reply - {@link KFSStatusMessage} set with the result.
    */
   public void listDirectory(final ShareVirtualPath physicalPath,
      final boolean queue, final KFSStatusMessage reply) {
      // Copies the outcome of checkPathStatus onto the reply, setting either success or the error
      // reason with the checked path.
      KMessageStatus status = checkPathStatus(physicalPath, queue);

      if (status.isSucceed()) {
         reply.setPathAndSucceed(status.getPath());
      }
      else {
         reply.setPathAndError(status.getPath(), status.getReason());
      }
   }

   /**
    * Decides by path type: no path gives error 9, a mounted folder must resolve to an existing
    * local path or gets error 102, a physical item is checked for existence only when queue is
    * false, and the root sets status 1; otherwise the status stays as constructed.
    */
   public KMessageStatus checkPathStatus(final ShareVirtualPath physicalPath,
      final boolean queue) {
      KMessageStatus status = new KMessageStatus(KOperationBase.UNKNOWN,
         physicalPath);
      int type = getPathType(physicalPath);

      if (type == 0) {
         status.setError(9);
      }
      else if (type == 1) {
         LocalPath libPath = resolvePath(physicalPath);

         if ((null == libPath) || (false == libPath.exists())) {
            status.setError(102);
         }
      }
      else if (type == 2) {
         // With queue true a missing physical item still passes, which is how checkAndFill lists
         // paths without touching the disk here.
         if (false == queue) {
            LocalPath fullPath = resolvePath(physicalPath);

            if ((null == fullPath) || (false == fullPath.exists())) {
               status.setError(9);
            }
         }
      }
      else if (type == 3) {
         status.setStatus(1);
      }
      else {
         DebugLog.log("Invalid type: " + type + "for path" + physicalPath,
            DebugLog.LogLevel.ERROR, true);
      }

      return status;
   }

   /**
    * Fills the given list for its own path and returns -1 on success or error 9 when the mapper
    * rejects the path; the list is cleared first so a reused list does not keep earlier entries.
    */
   private int fillResourceList(final KFSListResource rootNodes) {
      if (0 < rootNodes.size()) {
         rootNodes.removeAllElements();
      }

      int status;
      int pathType = getPathType(rootNodes.getPathVirtual());
      
      if (3 == pathType) {
         //At the root the mounted resources are returned.
         Enumeration enumResValues = virtualRootResources.getEnumResValues();
         
         while (enumResValues.hasMoreElements()) {
            KFSResource current = (KFSResource)enumResValues.nextElement();
            
            rootNodes.put(current);
         }
         
         // -1 is the success value that checkAndFill tests for.
         status = -1;
      }
      else {
         status = (this.resourceMapper.acceptList(rootNodes)) ? -1 : 9;
      }
      
      return status;
   }

   //===================================================================================================================================================================================
   //   FILE OPERATIONS
   //===================================================================================================================================================================================
   /**
    * Creates the single item given in the path list.
    */
   private void createSingle(final KFSListPath fullPath, final boolean queue, final KFSStatusMessage reply) {
	   // Exactly one path is accepted; an empty list or two paths both give error 2 without
	   // touching the disk.
	   if (fullPath.size() != 1) {
         if (true == DebugFlags.strictChecks) {
            DebugLog.log("Create is support only for 1 item", DebugLog.LogLevel.WARN, false);
         }

         reply.setError(2);

         return;
      }

	   ShareVirtualPath targetPath =  (ShareVirtualPath)fullPath.getAll().nextElement();
      // A non-zero result is an error code that is passed to the reply unchanged.
      int status = fileOperations.create(targetPath, queue);
      
	   if (status != 0) {
		   reply.setPathAndError(targetPath, status);
	   }
	   else {
	      // The resource is resolved after the create so that the reply and the index update
	      // describe the new item.
	      KFSResource resource = resourceMapper.resolveResource(targetPath);
	      
	      reply.setPathAndSucceed(targetPath);
	      reply.setResource(resource);
			updateScanIndex(KFSOperation.CREATE, targetPath, resource);
	   }
   }

   /**
    * Deletes the items of the list.
    * @param listPath - collection of {@link ShareVirtualPath} to delete.
    * @param sender - Receives a status message for each item.
    * @param reply - Message set with the overall result.
    */
   private void deleteItems(final KFSListPath listPath, final FileTransferService sender, final KFSStatusMessage reply) {
      // An empty list returns at once and leaves the reply as the caller built it.
      final int size = listPath.size();
      
      if (size <= 0) {
         return;
      }

      final Enumeration all = listPath.getAll();
      int removedCount = 0;
      ShareVirtualPath notFound = null;
      ShareVirtualPath single = null;
      KMessageStatus status = null;
      // Keeps the code of the last failed item; it becomes the overall error when several items
      // were requested and none of them failed with code 9.
      int badStatusCode = 0;

      while (all.hasMoreElements()) {
         //Message response for each item.
         KFSStatusMessage response = new KFSStatusMessage(reply.getCommand(), reply.getPacketUID(), KFSOperation.DELETE, null);
         status = response.getMessageStatus();
         single = (ShareVirtualPath)all.nextElement();

         // A null entry is skipped without a message and is not counted as removed, so the overall
         // reply becomes an error.
         if (null == single) {
            DebugLog.log("Srv path for delete is null", DebugLog.LogLevel.ERROR, false);

            continue;
         }

         int delete = fileOperations.delete(single);

         //Set path so the client can identify the item.
         status.setPath(single);

         if (delete != 0) {
            badStatusCode = delete;
            
            status.setError(delete, false);
            
            // Only the first item that fails with code 9 is remembered, and it takes priority in
            // the overall reply.
            if ((delete == 9) && (null == notFound)) {
            	notFound = single;
            }
         }
         else {
            // The index is updated only for items that were actually deleted.
            updateScanIndex(KFSOperation.DELETE, single, null);
            status.setStatus(2);
            removedCount++;
         }

         if (true == DebugFlags.operationDebug) {
            DebugLog.log(DebugFlags.logPath,
               "\t<- Server Perform FSO Delete: " + "; status="
                  + response.getMessageStatus());
         }

         //Send status entry for the current item.
         sender.send(response);
      }

      // Example: three paths where only the second fails with code 5: removedCount is 2, no code-9
      // item exists and the size is not 1, so the reply gets error 5 with a null path.
      if (removedCount < listPath.size()) {
         if (null != notFound) {
            reply.setPathAndError(notFound, 9);
         }
         else if (1 == size) {
            reply.setPathAndError(single, status.getReason());
         }
         else {
            reply.setPathAndError(null, badStatusCode);
         }
      }
      else {
         reply.setPathAndSucceed(notFound);
      }
   }

	 /**
    * Moves (renames) the first item of the list to the second path.
    */
   private void moveItems(final KFSListPath fullPath, final KFSStatusMessage reply, final boolean queue) {
	   // Expects exactly two paths in order: the existing item, then its new path; any other count
	   // gives error 2.
	   if (fullPath.size() != 2) {
         if (true == DebugFlags.strictChecks) {
            DebugLog.log("Move is support only for 2 items", DebugLog.LogLevel.WARN, false);
         }

         reply.setPathAndError(null, 2);

         return;
      }

	   Enumeration all = fullPath.getAll();
	   ShareVirtualPath exTarget = (ShareVirtualPath)all.nextElement();
	   ShareVirtualPath nwTarget = (ShareVirtualPath)all.nextElement();
	   int status = fileOperations.rename(exTarget, nwTarget, queue);
      
	   if (status != 0) {
		   reply.setPathAndError(exTarget, status);
	   }
	   else {
	      // The resource is resolved from the new path, while the reply reports the old one;
	      // updateScanIndex uses this resource's name to index the item under its new name.
	      KFSResource resource = this.resourceMapper.resolveResource(nwTarget);
	      
	      reply.setPathAndSucceed(exTarget);
	      reply.setResource(resource);
			updateScanIndex(KFSOperation.RENAME, exTarget, resource);
	   }
   }

   /**
    * Updates the scan index for an operation on a physical path after checking
    * the permissions.
    * @param op - {@link KOperationBase} which should be synchronized to internal
    * scan {@link #updateScanIndex(KOperationBase, ShareVirtualPath, KFSResource)}.
    * @param virtualPathMain - Primary path required for the operation.
    * @param nextResource - Resource required by some operations like rename to
    * determine the new resource.
    */
   public void updateResource(final KOperationBase op, final ShareVirtualPath virtualPathMain, final KFSResource nextResource) {
      //Only physical paths are accepted.
      if (2 != getPathType(virtualPathMain)) {
        // Mounted folders and the root are rejected here, so the scan index is only forced for
        // items inside a mounted folder.
        DebugLog.log("Path should be physical: "+virtualPathMain, DebugLog.LogLevel.WARN, true);
        return;
      }

      // A missing permission is logged at INFO level and the index is left as it is.
      if (false == permissionManager.checkOperation(op, virtualPathMain, null).isSucceed()) {
         DebugLog.log("No permissions to perform " + op + " over " + virtualPathMain, DebugLog.LogLevel.INFO, false);

         return;
      }
   	  
	  updateScanIndex(op, virtualPathMain, nextResource);
   }

   /**
    * Forces the internal scanner index to follow an operation on the real file
    * system.
    * @param op - Operation as {@link KOperationBase} base command to be update.
    * @param targetPath - Path the operation was performed on.
    * @param nextResource - Resulting resource, required for create and rename.
    * @return -1 on success, otherwise an error code.
    */
   private int updateScanIndex(final KOperationBase op, final ShareVirtualPath targetPath, final KFSResource nextResource) {
      // The root has no local counterpart, so it counts as success without touching the scanner.
      if (targetPath.isRoot()) {
	      return -1;
      }
	
	   LocalPath conPath = resolvePath(targetPath);

      if (null == conPath) {
         DebugLog.log("Update - cannot translate path: " + targetPath, DebugLog.LogLevel.WARN, false);

         return 9;
      }

      // CREATE adds the path to the index, DELETE removes it, RENAME removes the old path and adds
      // the new one using the same two scanner codes, and BROWSE refreshes it; any other operation
      // returns 2.
      if ((KFSOperation.CREATE.equals(op))) {
         if (true == DebugFlags.strictChecks) {
            if (false == nextResource.getPath().getItemName().equals(targetPath.getItemName())) {
               DebugLog.log("Path item should correspond to resource name",
                  DebugLog.LogLevel.ERROR, true);
            }
         }

         if (null == nextResource) {
            DebugLog.log("Resource is null for " + op + " on " + targetPath,
               DebugLog.LogLevel.ERROR, true);

            return 2;
         }

         scanner.forceOperation(conPath.toFile(), 1, null);
      }
      else if (op.equals(KOperationBase.DELETE)) {
         scanner.forceOperation(conPath.toFile(), 2, null);
      }
      else if (op.equals(KFSOperation.RENAME)) {
         if (null == nextResource) {
            DebugLog.log("Resource is null for " + op + " on " + targetPath,
               DebugLog.LogLevel.ERROR, true);

            return 2;
         }

         scanner.forceOperation(conPath.toFile(), 2, null);
         
         // The new path is built from the old path's parent plus the resource name. Example:
         // renaming a/b/old.txt with a resource named new.txt indexes a/b/new.txt.
         LocalPath targetFile = resolvePath(new ShareVirtualPath(targetPath.getParent(), nextResource.getName()));
         
         if (null != targetFile) {
            scanner.forceOperation(targetFile.toFile(), 1, null);
         }
         else {
            DebugLog.log("Rename - cannot translate path: " + targetPath, DebugLog.LogLevel.WARN, false);
         }
      }
      else if (KFSOperation.BROWSE.equals(op)) {
         scanner.forceOperation(conPath.toFile(), 3, null);
      }
      else {
         DebugLog.log("Invalid update operation: " + op, DebugLog.LogLevel.ERROR,
            true);

         return 2;
      }

      return -1;
   }

   /**
    * Dispatches CREATE, DELETE and RENAME; a rename always passes queue=true, and any other
    * operation sets error 101 on the reply.
    */
   public void listPath(final KFSListPath fullPath, final KOperationBase op, final boolean queue, final FileTransferService sender, final KFSStatusMessage reply) {
	   if (op.equals(KOperationBase.CREATE)) {
         createSingle(fullPath, queue, reply);
      }
	   else if (op.equals(KOperationBase.DELETE)) {
		   deleteItems(fullPath, sender, reply);
	   }
	   else if(op.equals(KOperationBase.RENAME)) {
		   moveItems(fullPath, reply, true);
	   }
	   else {
		   reply.setError(101);
	   }
   
      if (DebugFlags.operationDebug) {
          DebugLog.log(DebugFlags.logPath,
             "<- Server Perform FSO: " + op
               + "; with listPaths="
               + fullPath
               + "; status="
               + reply.getMessageStatus());
      }
   }

   /**
    * Creates the physical folder for a path after checking the permissions.
    */
   public void requestPath(final ShareVirtualPath physicalPath, final KFSStatusMessage reply) {
      // Null arguments are only logged; nothing is sent back because there is no reply to fill.
      if ((null == physicalPath) || (null == reply)) {
         DebugLog.log("KFSDataStorage:createPath NPE ", DebugLog.LogLevel.WARN, false);

         return;
      }

      // Checks that the path's share exists on disk (queue=false) before the CREATE permission is
      // tested on the full path.
      listDirectory(physicalPath.getShare(), false, reply);

      if (true == reply.isSucceed()) {
         KMessageStatus status = permissionManager.checkOperation(KOperationBase.CREATE, physicalPath, null);
         
         if (!status.isSucceed()) {
        	 reply.setPathAndError(physicalPath, status.getReason());
         }
         else {
            // Creates the folder and its missing parents on the local path; a non-zero result
            // becomes error 3 on the reply.
            int created = FileOperations.createPath(resolvePath(physicalPath), true, true, true, null);
            
            // On success the reply keeps the success set by the share check above, and the new
            // folder is added to the scan index.
            if (created == 0) {
               KFSResource resource = this.resourceMapper.resolveResource(physicalPath);
            	
               updateScanIndex(KFSOperation.CREATE, physicalPath, resource);
            }
            else {
            	reply.setPathAndError(physicalPath, 3);
            }
         }
      }
   }

   /**
    * Builds a BROWSE list reply with command 0 and id 0 and fills it through the same checks as
    * queueSearch.
    */
   public final KFSStatusMessage prepareMessage(final ShareVirtualPath path,
      final boolean queue) {
      KFSOperation operation = KFSOperation.BROWSE;
      KFSStatusMessage message = new KFSStatusMessage(0,
         Long.valueOf(0x0), operation, path);

      checkAndFill(operation, path, queue, false, message);

      return message;
   }

   /**
    * Creates a download message for a path with the size and item counts
    * collected by the file scanner.
    * @param path - {@link ShareVirtualPath}.
    * @return - Message with the status and the collected statistics.
    */
   public KFSStatusMessage createMessage(final ShareVirtualPath path) {
      // Builds a DOWNLOAD message with command 306; the permission check uses BROWSE, and the
      // DOWNLOAD operation is later checked on each subfolder met during counting.
      KFSOperation op = KFSOperation.DOWNLOAD;
      File target = null;
      KFSStatusMessage request = new KFSStatusMessage(306,
         Long.valueOf(0x0), op, path);

      // A null path leaves target null, so the counter walks the scanner's whole index with no
      // root restriction.
      if (null != path) {
         updateStatus(KFSOperation.BROWSE, path, request);

         if (false == request.isSucceed()) {
            return request;
         }

         LocalPath pathSystem = resolvePath(path);

         if (null == pathSystem) {
            DebugLog.log("Search - cannot translate path: " + path, DebugLog.LogLevel.WARN, false);
            request.setError(9);

            return request;
         }

         target = pathSystem.toFile();
      }

      FolderCounter counter = new FolderCounter(path, op);

      // Statistics are attached only when the scanner reports that the walk ran; otherwise the
      // message keeps only its status.
      if (scanner.iterateSearch(target, null, 2, counter)) {
         SearchEntry stats = counter.getStats();

         request.setResource(stats);
      }

      return request;
   }

   /**
    * Returns the local path only after the operation is permitted; the root and denied or
    * untranslatable paths give null, with a log entry.
    */
   public LocalPath resolvePath(KOperationBase op, ShareVirtualPath virtualPath) {
      if (virtualPath.isRoot()) {
         DebugLog.log("Cannot request root path: " + virtualPath,
            DebugLog.LogLevel.ERROR, false);

         return null;
      }

      LocalPath libraryPath = null;
     
      if (updateStatus(op, virtualPath, null).isSucceed()) {
    	  libraryPath = resolvePath(virtualPath);

         if (null == libraryPath) {
            DebugLog.log("Cannot translate path: " + virtualPath,
               DebugLog.LogLevel.ERROR, true);
         }
      }
      else {
    	  DebugLog.log("No permissions to use path: " + virtualPath,
    			  DebugLog.LogLevel.ERROR, true);
      }

      return libraryPath;
   }

   /**
    * Runs a keyword search right away without refreshing the index; the handler is still returned
    * when the check fails, so the caller can inspect it.
    */
   public Operation openHandle(final Long uid,
      final ShareVirtualPath requestPath, final String keyword,
      final int depth, final MessageSender sender) {
      KFSStatusMessage reply = new KFSStatusMessage(2, uid, KFSOperation.BROWSE,
         requestPath);
      SearchResponder searchHandler = searchByKeyword(uid, requestPath,
         keyword, false, sender, reply);

      if (reply.isSucceed() && (null != searchHandler)) {
         searchHandler.execute(null);
      }

      return searchHandler;
   }

   //===================================================================================================================================================================================
   //   HELPERS
   //===================================================================================================================================================================================
   /**
    * Checks the permissions for an operation on a path.
    */
   public KMessageStatus updateStatus(final KOperationBase eOper,
      final ShareVirtualPath path, final KFSStatusMessage message) {
      // The permission manager may also write the result into message; when connect has not run,
      // error 7 is set and returned.
      if (null != permissionManager) {
         return permissionManager.checkOperation(eOper, path, message);
      }
      else {
         DebugLog.log("Permission manager is not init properly!",
            DebugLog.LogLevel.ERROR, true);
         message.setPathAndError(path, 7);

         return new KMessageStatus(eOper, path, 7);
      }
   }

   /**
    * Shared by queueSearch, prepareMessage and search: null path gives error 2; otherwise it
    * checks permission, checks the path with queue=true, optionally refreshes the index, then sets
    * either one resource (single) or the list of children.
    */
   private void checkAndFill(final KOperationBase operation,
      final ShareVirtualPath physicalPath, final boolean queue, boolean single,
      final KFSStatusMessage status) {
      if (physicalPath == null) {
         DebugLog.log("Null path", DebugLog.LogLevel.ERROR, true);
         status.setError(2);

         return;
      }

      updateStatus(operation, physicalPath, status);

      if (true == status.isSucceed()) {
         listDirectory(physicalPath, true, status);

         if (true == status.isSucceed()) {
            if ((true == queue) && (false == physicalPath.isRoot())) {
               // The root is skipped because updateScanIndex has nothing to force for it.
               updateScanIndex(operation, physicalPath, null);
            }

            if (true == single) {
               KFSResource resource = null;
               // The resource source depends on the path type: physical items come from the
               // mapper, mounted folders from the root list by item name, and the root is the
               // fixed virtual root.
               int type = getPathType(physicalPath);
               
               if (type == 2) {
                  resource = resourceMapper.resolveResource(physicalPath);
               }
               else if (type == 1) {
                  resource = virtualRootResources.findByPath(physicalPath.getItemName());
               }
               else if (type == 3) {
                  resource = this.virtualRoot;
               }
               else {
                  DebugLog.log("Invalid type " + type + " of path: " + physicalPath, DebugLog.LogLevel.WARN, true);
               }
              
               if (null != resource) {
                  status.setPathAndSucceed(physicalPath);
                  status.setResource(resource);
               }
               else {
                  // Any type without a resource, including a mounted name missing from the root
                  // list, ends as error 9.
                  status.setError(9);
               }
            }
            else {
               KFSListResource rootNodes = new KFSListResource(physicalPath);
               int errorStatus = fillResourceList(rootNodes);

               if (errorStatus == -1) {
                  status.setPathAndSucceed(physicalPath);
                  status.setResource(rootNodes);
               }
               else {
                  status.setPathAndError(physicalPath, errorStatus);
               }
            }
         }
      }
   }

   /**
    * Checks a path and fills the reply with its single resource.
    * @param id - Operation to check the permissions for.
    * @param listPath - Path to check.
    * @param queue - If true the scan index is refreshed for the path.
    * @param reply - Message filled with the result.
    */
   public final void search(final KOperationBase id,
      final ShareVirtualPath listPath, final boolean queue,
      final KFSStatusMessage reply) {
      // Single mode: a successful reply carries one resource for the path itself rather than its
      // children.
      checkAndFill(id, listPath, queue, true, reply);
   }

   /**
    * Searches the scanned files whose content matches the keyword. At the
    * virtual root the root folders with a matching name are reported first.
    * @param targetPath - Path used as start point for the search.
    * @param uid - Request id used for the result messages.
    * @param keyword - Keyword matched against each {@link FileEntry}.
    * @param receiver - Receives the results and tells when the search is done.
    */
   public void searchFiles(final ShareVirtualPath targetPath,
      final Long uid, final String keyword, final SearchResponder receiver) {
      if (true == DebugFlags.searchDebug) {
         DebugLog.log(DebugFlags.logPath, "Search request for path: "
            + targetPath + " and keyword: " + keyword);
      }

      // At the root, mounted folders whose names match the keyword pattern are reported first,
      // then the whole index is searched by content.
      if (targetPath.isRoot()) {
         Pattern nameFilter = Pattern.compile(FileScanController
            .buildPattern(null, keyword, CONTENT_SEARCH_MODE));

         for (Iterator rootPaths = getRootPaths().iterator(); rootPaths
            .hasNext();) {
            // The receiver may stop the search at any time, so it is checked before and after each
            // report.
            if (receiver.isFinished()) {
               return;
            }

            KPath current = (KPath)rootPaths.next();

            if ((current instanceof ShareVirtualPath)
               && (nameFilter.matcher(current.getItemName()).matches())) {
               reportMatch((ShareVirtualPath)current, uid, receiver);
            }

            if (receiver.isFinished()) {
               return;
            }
         }

         searchDirectory(null, keyword, uid, receiver);
      }
      else {
         searchDirectory(targetPath, keyword, uid, receiver);
      }
   }

   /**
    * A null path searches the whole index; the root path itself is refused with an exception
    * because it has no folder to start from.
    */
   private boolean searchDirectory(final ShareVirtualPath filePath,
      final String keyword, final Long uid, final SearchResponder receiver) {
      if ((null != filePath) && (filePath.isRoot())) {
         throw new IllegalArgumentException("Cannot use pure virtual path: "
            + filePath);
      }

      File folder = null;

      if (null != filePath) {
         // BROWSE permission is checked on the start folder only; each match is checked again when
         // reportMatch runs search.
         if (false == updateStatus(KFSOperation.BROWSE, filePath, null).isSucceed()) {
            return false;
         }

         LocalPath mapPath = resolvePath(filePath);

         if (null == mapPath) {
            DebugLog.log("Search - cannot translate path: " + filePath,
               DebugLog.LogLevel.WARN, false);

            return false;
         }

         folder = mapPath.toFile();
      }

      ContentMatcher matcher = new ContentMatcher(keyword, receiver, filePath,
         uid);

      return scanner.iterateSearch(folder, keyword, CONTENT_SEARCH_MODE, matcher);
   }

   /**
    * Path type: 0 - no path, 1 - mounted folder, 2 - physical item,
    * 3 - virtual root.
    */
   private int getPathType(final ShareVirtualPath filePath) {
      // Example: the root gives 3, a path of size 2 gives 1 and a path of size 3 gives 2.
      if (null == filePath) {
         return 0;
      }
      else if (filePath.isRoot()) {
         return 3;
      }
      else {
         return (2 >= (filePath.size()))
            ? 1
            : 2;
      }
   }

   /**
    * Checks the match through search in single mode with queue=false, so reporting does not force
    * the index; only permitted, resolvable matches are sent with status 2.
    */
   private void reportMatch(final ShareVirtualPath path, final Long uid,
      final SearchResponder receiver) {
      KFSStatusMessage request = new KFSStatusMessage(
         110, uid, KFSOperation.BROWSE,
         path);

      search(KFSOperation.BROWSE, path, false, request);

      if (true == request.isSucceed()) {
         if (true == DebugFlags.searchDebug) {
            DebugLog.log(DebugFlags.logPath, "Found on path: " + path + " resource: "
               + request.getResource());
         }

         request.getMessageStatus().setStatus(2);
         receiver.sendResult(request);
      }
   }

   /**
    * Collects the mounted-folder paths that resolve to a local path and whose resource does not
    * match matchesNsys; the TreeSet orders them and drops duplicates.
    */
   private Set getRootPaths() {
      Enumeration rootPaths = virtualRootResources.getEnumResValues();
      Set filtered = new TreeSet();

      while (rootPaths.hasMoreElements()) {
         VirtualResource resource = (VirtualResource)rootPaths.nextElement();
         ShareVirtualPath path = new ShareVirtualPath(virtualRootResources.getPathVirtual(), resource.getName());

         if (null != resolvePath(path)) {
            if (false == resource.matchesNsys()) {
               filtered.add(path);
            }
         }
      }

      if (true == DebugFlags.searchDebug) {
         DebugLog.log(DebugFlags.logPath,
            DebugLog.format("Root paths for search: " + filtered.size(),
               filtered, 0));
      }

      return filtered;
   }

   /**
    * Scan callback that compares each entry's content with the keyword through the common API and
    * reports matches that lie under the requested root.
    */
   private final class ContentMatcher extends FileScanCounter {
      private final String keyword;
      private final SearchResponder listener;
      private final ShareVirtualPath rootPath;
      private final Long uid;

      public ContentMatcher(final String keyword,
         final SearchResponder listener, final ShareVirtualPath rootPath,
         final Long uid) {
         super();
         this.keyword = keyword;
         this.listener = listener;
         this.rootPath = rootPath;
         // The request uid is passed to reportMatch as the message id.
         this.uid = uid;
      }

      @Override
      public boolean accept(final FileEntry file, final int absDepth) {
         // Once the receiver is finished the walk is cancelled so that no further files are
         // compared.
         if (listener.isFinished()) {
            //Cancel and don't look at other entries.
            super.cancel();

            return false;
         }

         String loc = file.getPath();

         if (true == api.performContentComparison(loc, keyword)) {
            LocalPath fullPath = new LocalPath(file.getPath());
            ShareVirtualPath local = pathResolver.toVirtualPath(fullPath);

            // With a null root path (search from the virtual root) every match is accepted.
            if ((null != rootPath) && (true != local.isInPath(rootPath))) {
               DebugLog.log("Wrong path '" + local
                  + "'. Not in the requested root: " + rootPath,
                  DebugLog.LogLevel.WARN, false);

               return false;
            }

            reportMatch(local, uid, listener);

            return true;
         }

         return false;
      }
   }

   /**
    * Collects the names for the status report: the mounted root names first, then the names of
    * entries the caller may browse.
    */
   private class PathNameCollector extends NameCollector {
      /**
       * Runs the base reset first, then re-adds the root names, so every collection starts from
       * them.
       */
      @Override
      public void reset() {
         super.reset();

         for (Iterator rootPaths = getRootPaths().iterator(); rootPaths
            .hasNext();) {
            KPath current = (KPath)rootPaths.next();

            addName(current.getItemName());
         }
      }

      @Override
      protected boolean accept(final FileEntry file, final int absDepth) {

         LocalPath fullPath = new LocalPath(file.getPath());
        ShareVirtualPath local = pathResolver.toVirtualPath(fullPath);

        // Entries whose BROWSE check fails are left out of the report.
        if (false == updateStatus(KFSOperation.BROWSE, local, null).isSucceed()) {
            return false;
        }
        
         return addName(file.getName());
      }

      StringBuffer buildReport() {
         StringBuffer buffer = new StringBuffer();

         super.appendTo(buffer);

         return buffer;
      }
   }

   /**
    * Counts files and folders and sums their sizes during a scan walk, for the statistics of a
    * download message.
    */
   private final class FolderCounter extends FileScanCounter {
      private final ShareVirtualPath rootPath;
      /**
       * Operation checked on each folder met during the walk; createMessage passes DOWNLOAD.
       */
      private final KOperationBase perimission;
      private int folderCount;
      private int fileCount;
      private long totalSize;

      
      
      public FolderCounter(final ShareVirtualPath rootPath,
         final KOperationBase perimission) {
         super();
         this.rootPath = rootPath;
         this.perimission = perimission;
         resetCounters();
      }

      private void resetCounters() {
         this.fileCount = 0;
         this.folderCount = 0;
         this.totalSize = 0;
      }

      /**
       * Only folders are checked against the requested root and the permission; plain files are
       * always counted. Example: two files of 10 and 20 bytes in one permitted folder give
       * fileCount 2, folderCount 1, and a total of 30 plus the folder's own reported size.
       */
      @Override
      public boolean accept(final FileEntry file, final int absDepth) {
         boolean process;

         if (true == file.isFolder()) {
            LocalPath fullPath = new LocalPath(file.getPath());
            ShareVirtualPath local = pathResolver.toVirtualPath(fullPath);

            if ((null != rootPath) && (true != local.isInPath(rootPath))) {
               DebugLog.log("Wrong path '" + local
                  + "'. Not in the requested root: " + rootPath,
                  DebugLog.LogLevel.WARN, false);

               //Skip entries outside the requested root.
               process = false;
            }
            else {
               process = updateStatus(perimission, local, null).isSucceed();
            }
         }
         else {
            process = true;
         }

         if (process) {
            this.totalSize += file.getSize();

            if (file.isFolder()) {
               folderCount++;
            }
            else {
               fileCount++;
            }

            return true;
         }

         return false;
      }

      /**
       * The returned entry carries the root path, the summed size and both counts collected so
       * far.
       */
      SearchEntry getStats() {
         return new SearchEntry(rootPath, true, totalSize, fileCount,
            folderCount);
      }
   }

   /**
    * Adds nothing to ScanStatsListener; it is used only as the listener handed to the scanner in
    * startBackgroundScan.
    */
   private class ScanListener extends ScanStatsListener {
   }
}
