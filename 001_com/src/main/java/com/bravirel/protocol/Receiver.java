/*
 * Handles a sender's address offer for one download session. Offers for other ids are ignored;
 * otherwise it either connects out or starts listening and reports its own port back.
 */
package com.bravirel.protocol;

import java.io.IOException;
import java.net.Socket;

/**
 * Takes the address a sender offers for a download and connects to it; when
 * the sender offers none (port 0), the download listens on its range and
 * tells the sender its port.
 */
public class Receiver
{
    private final DownloadSession session;

    public Receiver(DownloadSession session)
    {
        this.session = session;
    }

    /** An address offered for a download; false if it is not this one's. */
    boolean offered(int id, String host, int port, Codec codec) throws IOException
    {
        if (id != DownloadSession.getIdOf(session))
        {
            return false;
        }
        // Port 0 means no address was offered. The download's writer listens instead, and the
        // chosen port goes to the sender along with the session's response.
        if (port == 0)
        {
            int own = DownloadSession.writerOf(session).listen();
            codec.sendStatus(id, DownloadSession.getResponseOf(session), own);
        }
        else
        {
            // The new socket is handed to the session's storage.
            DownloadSession.getStorageOf(session).setSocket(new Socket(host, port));
        }
        return true;
    }
}
