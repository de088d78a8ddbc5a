/*
 * Handles a request to download a list of resources as one RecursiveDownload operation. execute()
 * first checks that the target folder can be listed; search-result paths skip this check. It then
 * walks the requested items, queues each folder path on the RecursiveDownload and collects the
 * accepted items in a ResourceList. One status reply is sent for each KFSListResourceMessage. The
 * RecursiveDownload is returned for the caller to run only when the checks pass; otherwise
 * execute() returns null.
 */
package qnext.external.services.file.operation.handler;

import java.util.Vector;

import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSListResourceMessage;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.DirectoryResource;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.ResourceList;
import qnext.external.services.file.common.transfer.FileTransferService;
import qnext.external.services.file.operation.api.FileService;
import qnext.external.services.file.operation.Operation;
import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.RecursiveDownload;
import qnext.external.services.file.operation.ServerPool;

public class DownloadListHandler extends ResultHandler {

    /**
     * CONSTRUCTOR(S)
     */
    public DownloadListHandler(ServerPool server) {
        super(server);
    }

    /**
     * METHODS
     */
    @Override
    public Operation execute(OperationContext context) {
        RecursiveDownload result = null;

        // Get variables from parameter
        FileTransferService transmitter = context.getNetTransmitter();
        KFSTransferData data = context.getData();
        FileService fileService = server.getStorage();
        Long packetUID = data.getPacketUID();

        // Process the message
        if (null != data && data instanceof KFSListResourceMessage) {
            KFSListResource resource = ((KFSListResourceMessage) data).getResource();

            Vector list = resource.getList();
            ShareVirtualPath pathVirtual = resource.getPathVirtual();

            KFSStatusMessage status = new KFSStatusMessage(304, packetUID, KFSOperation.DOWNLOAD, pathVirtual);

            boolean ok = true;

            // Only list the directory if the path is not a search result path
            if (!pathVirtual.isSearchResults()) {
                // listDirectory records success or failure in status. A failure skips the item
                // loop, but the status is still sent, with an empty result list.
                fileService.listDirectory(pathVirtual, false, status);
                ok = status.isSucceed();
            }

            ResourceList resultList = new ResourceList(pathVirtual);

            if (ok) {
                RecursiveDownload session = new RecursiveDownload(transmitter, packetUID, fileService);

                // Iterate and enqueue files
                for (int i = 0; i < list.size(); i++) {
                    ResourceData item = (ResourceData)list.get(i);

                    if (item != null) {
                        ShareVirtualPath childPath = null;
                        // A DirectoryResource supplies its own folder path and adds an empty
                        // listing to the result. A plain directory item gets a child path under
                        // the requested folder and is added only if updateStatus reports success.
                        if (item instanceof DirectoryResource) {
                            childPath = ((DirectoryResource)item).getFolderList();

                            resultList.put(ResourceFactory.createEmptyListing());
                        } else if (item.isDirectory()) {
                            childPath = new ShareVirtualPath(pathVirtual, item.getName());

                            KFSStatusMessage noStatus = null;
                            if (fileService.updateStatus(KFSOperation.DOWNLOAD, childPath, noStatus).isSucceed()) {
                                resultList.put(item);
                            }
                        }

                        // Only folder items are queued. Items that are neither a DirectoryResource
                        // nor a directory are skipped. A directory whose status check failed is
                        // still queued.
                        if (childPath != null) {
                            session.addPath(childPath);
                        }
                    }
                }

                // ALL files cannot be resolved?
                if (resultList.size() == 0 && list.size() > 0) {
                    status.setError(3);
                } else {
                    result = session;
                }
            }

            status.setResource(resultList);
            transmitter.send(status);
        } else {
            ServerPool.logInvalidObject(data, "KFSRequestDownloadOperation");
        }

        return result;
    }
}
