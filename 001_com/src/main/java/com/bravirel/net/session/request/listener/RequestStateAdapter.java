/*
 * Empty base listener for a request's transfer; a subclass overrides only the start, end or error
 * events it needs.
 */
package com.bravirel.net.session.request.listener;

import com.bravirel.net.session.request.Request;

import java.io.IOException;

/**
 * Follows the transfer of a request; does nothing by default.
 */
public class RequestStateAdapter
{
    public void onTransferStarted(Request event)
    {
    }

    public void onTransferEnded(Request event)
    {
    }

    public void onTransferError(Request event, IOException cause)
    {
    }
}
