/*
 * A value object for a pending away-message lookup: two requests are equal when the screen name
 * and who asked both match, so a set can hold one user-asked and one automatic request for the
 * same name.
 */
package com.bravirel.jbuddy.transfer.session;

/**
 * A pending request for a user's away message; asked for by the user of the
 * session, or by the session itself on seeing the user away.
 */
class AwayMessageRequest
{
    private final String screenName;
    private final boolean userRequested;

    AwayMessageRequest(String screenName, boolean userRequested)
    {
        this.screenName = screenName;
        this.userRequested = userRequested;
    }

    String getScreenName()
    {
        return screenName;
    }

    boolean isUserRequested()
    {
        return userRequested;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof AwayMessageRequest))
        {
            return false;
        }
        AwayMessageRequest other = (AwayMessageRequest) o;
        // screenName must not be null, or equals throws NullPointerException.
        return screenName.equals(other.screenName) && userRequested == other.userRequested;
    }

    public int hashCode()
    {
        // Adds 1 for user requests, so the two kinds for one name hash apart while staying
        // consistent with equals.
        return screenName.hashCode() + (userRequested ? 1 : 0);
    }
}
