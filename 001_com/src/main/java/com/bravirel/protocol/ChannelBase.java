/*
 * Receives the results of the session channel's requests through methods that do nothing by
 * default; a subclass overrides those it needs.
 */
package com.bravirel.protocol;

/**
 * Takes the results of the session channel's requests; does nothing by
 * default.
 */
public class ChannelBase
{
    /** Offline records delivered. */
    void onBatches(OfflineRecord[] batches)
    {
    }

    /** The status of a list sent. */
    void onItemStatus(BaseList item, ReplyStatus status)
    {
    }

    /** The lists of a request, complete. */
    void onLists(int requestType, BaseList[] lists)
    {
    }

    /**
     * The status of a list request of the given type.
     */
    void onListStatus(int requestType, ReplyStatus status)
    {
    }

    /** A record found by a request. */
    void onRequest(int requestType, Request request)
    {
    }

    /**
     * The status of a record request of the given type.
     */
    void onRequestStatus(int requestType, ReplyStatus status)
    {
    }

    /** The status of a search sent. */
    void onTargetStatus(Target target, ReplyStatus status)
    {
    }
}
