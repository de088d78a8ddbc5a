/*
 * Starts an incoming transfer from a saved offset: when run, it sets the transfer's start position
 * to the resume position and then asks the transfer's session to request the local path from the
 * nick. An exception from either step is logged at error level and not rethrown, so the caller
 * sees no failure.
 */
package qnext.external.services.irc.qnext.j;

import qnext.external.services.irc.core.dcc.DccFileTransfer;
import qnext.external.services.irc.core.dcc.session.DccFileSession;
import qnext.external.services.debuglog.DebugLog;

/**
 * Handles a dcc resume.
 */
public class DccResumeTask extends DccTransferTask {
    private String localPath;
    private String nick;
    private Integer resumePosition;
    
    public DccResumeTask( DccFileTransfer transfer, String localPath, String nick, Integer resumePosition ) {
        super( transfer );
        this.localPath = localPath;
        this.nick = nick;
        this.resumePosition = resumePosition;
    }
    
    @Override
    public void startTransferPrivate() {
        try {
            this.transfer.setStartPosition( this.resumePosition );
            transfer.getSession().requestFile( this.localPath, this.nick );
        } catch( Exception ex ) {
            DebugLog.logException( ex, DebugLog.LogLevel.ERROR );
        }
    }
    
    
}
