/*
 * Callback base for FileTransferConnection listeners: fire calls one of these seven methods for
 * each event, so a subclass overrides only the ones it needs.
 */
package com.bravirel.protocol.client.transfer;

import com.bravirel.logging.Element;

/**
 * Follows a file transfer of a client; does nothing by default.
 */
public class TransferAdapter
{
    public void onStart(Element event)
    {
    }

    public void onProgress(Element event)
    {
    }

    public void onResume(Element event)
    {
    }

    public void onComplete(Element event)
    {
    }

    public void onCancel(Element event)
    {
    }

    public void onFailure(Element event)
    {
    }

    public void onDisconnect(Element event)
    {
    }
}
