/*
 * Adds requests for another user's away message and for warnings, optionally anonymous; both can
 * fail with IOException. It also adds a query for the warning level.
 */
package com.bravirel.jbuddy;

import java.io.IOException;

/**
 * What a messenger session offers beyond the session: away messages of
 * others, warnings, and the lists stored on the server.
 */
public interface IMessengerService extends z
{
    public void requestAwayMessage(String screenName) throws IOException;

    public void warnUser(String screenName, boolean anonymously) throws IOException;

    public int getWarningPercent();
}
