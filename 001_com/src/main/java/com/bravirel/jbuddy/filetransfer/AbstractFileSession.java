package com.bravirel.jbuddy.filetransfer;

import com.bravirel.jbuddy.transfer.session.MessengerSession;
import com.bravirel.logging.Element;
import com.bravirel.protocol.EventListener;
import com.bravirel.protocol.NoopListener;

/**
 * A file transfer of a messenger session.
 */
public abstract class AbstractFileSession extends AbstractFileTransfer
{
    private final MessengerSession gateway;
    private final EventListener transferListener = new NoopListener()
    {
        public void onStart(Element event)
        {
            notifier.fireStarted(new FileTransferEvent(AbstractFileSession.this));
        }

        public void onMessage(Element event)
        {
            notifier.fireUpdated(new FileTransferEvent(AbstractFileSession.this));
        }

        public void onFinish(Element event)
        {
            notifier.fireCompleted(new FileTransferEvent(AbstractFileSession.this));
        }

        public void onReply(Element event)
        {
            FileTransferEvent failure = new FileTransferEvent(AbstractFileSession.this);
            failure.setException((Exception) event.get(com.bravirel.protocol.Connection.ERROR));
            notifier.fireFailed(failure);
        }
    };

    public AbstractFileSession(MessengerSession gateway, String name, long size, int fileCount, boolean outgoing)
    {
        super(gateway, name, size, fileCount, outgoing);
        this.gateway = gateway;
    }

    public MessengerSession getGateway()
    {
        return gateway;
    }

    /** Passes what the file's connection tells to the listeners. */
    protected EventListener getTransferListener()
    {
        return transferListener;
    }
}
