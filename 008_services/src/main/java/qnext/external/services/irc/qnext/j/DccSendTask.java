package qnext.external.services.irc.qnext.j;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.dcc.DccFileTransfer;
import qnext.external.services.irc.core.dcc.session.DccFileSession;
import qnext.external.services.debuglog.DebugLog;

/**
 * Handles the sending of dcc commands to start a send.
 */
public class DccSendTask extends DccTransferTask {
    private String fileName;
    private String nick;
    private IrcConnection connection;

    public DccSendTask( DccFileTransfer transfer, IrcConnection connection, String fileName, String nick ) {
        super( transfer );
        this.connection = connection;
        this.fileName = fileName;
        this.nick = nick;
    }
    
    @Override
    public void startTransferPrivate() {
        try {
            this.transfer.prepare();
            String fileStr = fileName + ' ' + 
                transfer.getSession().getSendOffer();
            this.connection.sendMessage( nick, "\u0001" + "DCC SEND " + fileStr + '\u0001' );
        } catch( Exception ex ) {
            DebugLog.logException( ex, DebugLog.LogLevel.ERROR );
        }
    }
    
}
