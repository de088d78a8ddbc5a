/*
 * Hears invitations other users make; subclasses override onInvitation, which does nothing by
 * default.
 */
package com.bravirel.net.session.request.listener;

import com.bravirel.net.session.request.Request;

/**
 * Hears the requests other users make; does nothing by default.
 */
public class RequestAdapter
{
    public void onInvitation(Request invitation)
    {
    }
}
