/*
 * Receives the server list once on registration and each refreshed perform list.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.perform;

import qnext.external.services.irc.qnext.config.server.IrcServerList;

public interface PerformListener {
    public void attachList(PerformList list);

    public void setConfig(IrcServerList config);
}
