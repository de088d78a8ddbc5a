/*
 * No-op callbacks for a transfer request; FileTransferConnection subclasses this to turn start,
 * finish and cancel into its own listener events.
 */
package com.bravirel.protocol.messaging;

import com.bravirel.logging.Element;

/**
 * Follows a request to transfer a file; does nothing by default.
 */
public class TransferEventAdapter
{
    /** The other side accepted the request. */
    public void onStart(Element event)
    {
    }

    /** The file has gone out. */
    public void onFinish(Element event)
    {
    }

    /** The request was cancelled or declined. */
    public void onCancel(Element event)
    {
    }

    /**
     * FileTransferConnection does not override this method.
     */
    public void onError(Element event)
    {
    }

    public void onDisconnect(Element event)
    {
    }
}
