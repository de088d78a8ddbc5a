package com.bravirel.jbuddy;

import java.io.IOException;

/**
 * An interface that provides security settings, user warnings
 * and the reverse list of a session.
 * 
 */
public interface SecureSession extends ServiceSession
{
    public void setSecure(final boolean isSecure, final boolean anonymous);

    public boolean isSecure();

    public void warnUser(final String warnTarget, final boolean anonymous) throws IOException;

    public int getWarningPercent();

    public BuddyList getReverseList();
}
