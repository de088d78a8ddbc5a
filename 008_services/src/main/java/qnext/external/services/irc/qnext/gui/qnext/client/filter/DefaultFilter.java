/*
 * Adds an enabled flag, true by default, to the message filter; FilterDialog reads and sets it
 * directly.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.filter;

public class DefaultFilter extends MessageFilter {
    protected boolean enabled = true;

    protected DefaultFilter() {
    }


    public static DefaultFilter createDefault() {
        return new DefaultFilter();
    }

    public boolean getEnabled() {
        return enabled;
    }
}
