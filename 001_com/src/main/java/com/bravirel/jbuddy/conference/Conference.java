package com.bravirel.jbuddy.conference;

import com.bravirel.jbuddy.ServiceSession;

/**
 * A conference (a chat with several users) of a client.
 */
public interface Conference
{
    /** The conference's name. */
    public String getName();

    /** The name messages to the conference are addressed to. */
    public String getClientName();

    /** The client the conference belongs to. */
    public Object getNetwork();

    /** The nickname of a member in the conference. */
    public String getNickname(String handle);

    /** The session messages of the conference are sent with. */
    public ServiceSession getSession();
}
