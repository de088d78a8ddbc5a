/*
 * Holds the per-item state of a session on top of Key: the last received payload, which is never
 * null because the setter turns null into an empty string, and whether the item is answered.
 */
package com.bravirel.protocol;

/**
 * A user's item in a group, with what was last received for it (the payload)
 * and whether it is answered (the flag).
 */
public class Session extends Key
{
    private String payload = "";
    private boolean flag;

    public Session(String name, int groupId, int itemId)
    {
        super(name, groupId, itemId, 0);
    }

    public String getPayload()
    {
        return payload;
    }

    public void setPayload(String payload)
    {
        this.payload = payload == null ? "" : payload;
    }

    public boolean getFlag()
    {
        return flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }
}
