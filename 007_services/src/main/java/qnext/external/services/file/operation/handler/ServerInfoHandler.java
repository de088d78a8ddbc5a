package qnext.external.services.file.operation.handler;

import qnext.external.services.file.operation.OperationContext;
import qnext.external.services.file.operation.ServerPool;

/**
 * Handler which passes the entries of the server storage to the file IO for the client's node.
 */
public class ServerInfoHandler extends VoidHandler {

    /**
     * CONSTRUCTOR(S)
     */
    public ServerInfoHandler(ServerPool server) {
        super(server);
    }

    /**
     * METHODS
     */
    @Override
    public void handle(OperationContext context) {
        // Put the information into KFileIO object
        context.getFileIO().addFolderPaths(context.getClientSession().getNodeId(), this.server.getStorage().enumerateEntries());
    }
}
