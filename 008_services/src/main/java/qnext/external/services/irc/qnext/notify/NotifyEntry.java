/*
 * Pairs one configured notify nick with its live state: whether it is online, on which server, its
 * address text and when that state last changed. Settings such as nick, note and sound flags are
 * read through the config entry, while signOn and formatSignOff change the state and return the
 * announcement text. Equality and hashing depend only on the config entry.
 */
package qnext.external.services.irc.qnext.notify;

import java.util.Date;


/**
 * Stores notify information for single nick.
 *
 */
public class NotifyEntry {
    private qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyEntry config;
    private boolean online;
    private String server;
    private String info;
    private long lastChangeMillis;

    public NotifyEntry(qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyEntry config) {
        this.config = config;
        this.info = "";
        this.online = false;
        this.server = null;
    }

    /**
     * Takes only the new settings; the online state, server, info and change time stay as they
     * were.
     */
    void updateFrom(NotifyEntry entry) {
        this.config = entry.config;
    }

    boolean isOnline() {
        return online;
    }

    boolean isOnServer(String server) {
        // The online check comes first, so server is only dereferenced after signOn has set it.
        return online && this.server.equalsIgnoreCase(server);
    }

    String getServer() {
        return server;
    }

    void setInfo(String info) {
        this.info = info;
    }

    String getInfo() {
        return info;
    }

    String getNick() {
        return config.getNick();
    }

    String getDetail() {
        return config.getNote();
    }

    boolean shouldWhois() {
        return config.isPerformWhois();
    }

    boolean shouldNotifyOnline() {
        return config.isSoundOnline();
    }

    boolean shouldNotifyOffline() {
        return config.isSoundOffline();
    }

    String signOff() {
        return formatSignOff(false, false);
    }

    /**
     * The text is built before server is cleared, so it still names the server the nick left. For
     * example, with host and time off it gives "bob : signed off server s1 (work)".
     */
    String formatSignOff(boolean showHost, boolean showTime) {
        lastChangeMillis = System.currentTimeMillis();
        String msg = buildSignOffText(showHost, showTime);
        this.online = false;
        this.server = null;
        return msg;
    }

    String signOn(String server) {
        lastChangeMillis = System.currentTimeMillis();
        this.online = true;
        this.server = server;
        return buildSignOnText(false, false);
    }

    String buildSignOffText(boolean showHost, boolean showTime) {
        StringBuffer sb = new StringBuffer(getNick());
        if(showHost) {
            sb.append(" [").append(getInfo()).append(']');
        }

        sb.append(" : signed off server ").append(server);

        if(showTime) {
            sb.append(" at ").append(new Date(lastChangeMillis));
        }

        String detail = getDetail();
        // The note from the config must be non-null; an empty note adds nothing.
        if(detail.length() != 0) {
            sb.append(" (").append(detail).append(')');
        }

        return sb.toString();
    }

    String buildSignOnText(boolean showHost, boolean showTime) {
        StringBuffer sb = new StringBuffer(getNick());
        if(showHost) {
            sb.append(" [").append(getInfo()).append(']');
        }

        sb.append(" : signed on server ").append(server);

        if(showTime) {
            sb.append(" at ").append(new Date(lastChangeMillis));
        }

        String detail = getDetail();
        if(detail.length() != 0) {
            sb.append(" (").append(detail).append(')');
        }

        return sb.toString();
    }

    long getElapsedSeconds() {
        // Integer division drops the remainder, so 125900 ms gives 125. Before any sign-on or
        // sign-off, lastChangeMillis is 0 and the count runs from the epoch.
        return (System.currentTimeMillis() - lastChangeMillis) / 1000L;
    }

    @Override
    public String toString() {
        return getNick();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(!(o instanceof NotifyEntry)) {
            return false;
        }

        final NotifyEntry n = (NotifyEntry) o;

        if(config != null ? !config.equals(n.config) : n.config != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return config != null ? config.hashCode() : 0;
    }

}
