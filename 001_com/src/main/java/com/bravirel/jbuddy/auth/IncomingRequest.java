/*
 * Wraps a FileRequest given at construction and hands the same request back unchanged.
 */
package com.bravirel.jbuddy.auth;

import com.bravirel.net.session.request.FileRequest;

/**
 * A file offered to the user, as an invitation carries it.
 */
public class IncomingRequest
{
    private final FileRequest request;

    public IncomingRequest(FileRequest request)
    {
        this.request = request;
    }

    public FileRequest getRequest()
    {
        return request;
    }
}
