/*
 * Base for a transfer start that must run on the IRC event thread. Subclasses put their work in
 * startTransferPrivate. runOnEventThread calls it directly when already on that thread, or
 * otherwise schedules it there through IrcCommands.invokeLater.
 */
package qnext.external.services.irc.qnext.j;

import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.dcc.DccFileTransfer;

/**
 * Handles a queued dcc transfer.
 */
public abstract class DccTransferTask {
    protected DccFileTransfer transfer;
    
    protected DccTransferTask( DccFileTransfer transfer ) {
        this.transfer = transfer;
    }
    
    /**
     * Runs on the IRC event thread.
     */
    public abstract void startTransferPrivate();
    
    public void runOnEventThread() {
        if( IrcCommands.isEventThread() ) {
            this.startTransferPrivate();
        } else {
            // The method is named by string here, so renaming startTransferPrivate breaks
            // scheduling from other threads.
            IrcCommands.invokeLater( this, "startTransferPrivate", new Object[] { } );
        }
    }
}
