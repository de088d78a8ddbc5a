package com.bravirel.jbuddy;

/**
 * An interface that provides status, group, display name and
 * priority information for a buddy.
 * 
 */
public interface BuddyRecord extends Message
{
    public static final int PRIORITY_LIMIT = 1001;

    /**
     * Gets the status code of the buddy.
     */
    public int getStatusCode();

    /**
     * Sets the status code of the buddy.
     * @param statusCode
     */
    public void setStatusCode(final int statusCode);

    /**
     * Sets the name of the group associated with the buddy.
     * @param name
     */
    public void setGroupName(final String name);

    /**
     * Gets the name of the group associated with the buddy.
     */
    public String getGroupName();

    /**
     * Gets the display name of the buddy.
     */
    public String getDisplayName();

    /**
     * Gets the priority of the buddy.
     */
    public int getPriority();
}
