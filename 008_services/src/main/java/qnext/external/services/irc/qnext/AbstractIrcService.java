/*
 * Base for IRC services that share one environment and one session, which subclasses build when
 * started and close when stopped.
 */
package qnext.external.services.irc.qnext;

import qnext.external.services.irc.core.IrcSession;

/*
 * Abstract IRC Service base class for all IRC services.
 */
public abstract class AbstractIrcService {
    protected final IrcEnvironment environment;
    /**
     * Stays null until a subclass has built the session, and is reset to null after closing.
     */
    protected IrcSession session = null;

    protected AbstractIrcService(IrcEnvironment environment) {
        this.environment = environment;
    }

    public abstract void start(boolean useDefaults) throws Throwable;

    public abstract void stop();
}
