package com.bravirel.jbuddy;

/**
 * An interface that provides generic functionality
 * used by sessions that contain presence information.
 * 
 */
public interface PresenceSettings extends ServiceSession
{
    public void setStatusMessage(final String statusMessage);

    /**
     * Gets the status message for the user.
     * @return The current status message for the user.
     */
    public String getStatusMessage();

    public void setPresence(final boolean visible, final boolean busy);

    public boolean isBusy();

    public void setCustomStatus(final String code);
}
