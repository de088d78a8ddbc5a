package qnext.external.services.irc.qnext;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcSessionBuilder;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.IrcSettings;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.log.LoggerPlugin;
import qnext.external.services.irc.qnext.security.QnextSecurityProvider;

/**
 * The ChannelListService connects to the IRC server only to retrieve the channel list
 */
public class ChannelListService extends AbstractIrcService {
    /**
     * Fallback identity used when the stored settings have no nick, alt nick or real name.
     */
    private static final String defaultNick = "AcmeAnon???";
    private static final String defaultAltNick = "AcmeAnon????";
    private static final String defaultRealName = "ACME CLIENT";

    // Set once the IRC command queue has been acquired, so that closing releases it
    private boolean ownsSession = false;

    public ChannelListService(IrcListEnvironment environment) {
        super(environment);
    }

    @Override
    public synchronized void start(boolean useDefaults) {

        // Same acquire-then-dispatch pattern as QnextIrcService; release happens in
        // closeIRCprivate.
        IrcCommands.acquire();
        ownsSession = true;
        if (true == IrcCommands.isEventThread()) {
            loadIRCprivate(useDefaults);
        } else {
            // Queued by method name, so loadIRCprivate must stay public.
            IrcCommands.invokeLater(this, "loadIRCprivate", new Object[] {useDefaults});
        }
    }

    @Override
    public synchronized void stop() {
        if (true == IrcCommands.isEventThread()) {
            closeIRCprivate();
        } else {
            IrcCommands.invokeLater(this, "closeIRCprivate", new Object[0]);
        }
    }

    /**
     * True from the moment setup creates a session, even before it connects.
     */
    public synchronized boolean isRunning() {
        return (null != this.session);
    }

    public synchronized boolean isListReady() {
        // The list can only be requested once the connection is up.
        return ((null != this.session) && this.session.getConnection().isConnected());
    }

    /**
     * The request is sent from the event thread; off-thread calls are queued by method name.
     */
    public synchronized void retrieveChannelsList() {
        if (true == IrcCommands.isEventThread()) {
            retrieveChannelsListPrivate();
        } else {
            IrcCommands.invokeLater(this, "retrieveChannelsListPrivate", new Object[0]);
        }
    }

    /**
     * Set up an IRC connection for just the channel list
     * 
     * @param useDefaults
     */
    public void loadIRCprivate(Boolean useDefaults) {
        // Any setup failure leaves session null, so isRunning reports false.
        try {
            // Create the builder with a minimal configuration
            IrcSessionBuilder builder = new IrcSessionBuilder(IrcMessages.initialize(environment.getSkin2().getSkin()),
                    environment.getServiceConfig(), null, null, null);

            builder.setSecurityProvider(new QnextSecurityProvider());
            // Load the settings; they may not contain the user's IRC credentials
            IrcSettings settings = builder.buildSettings(useDefaults.booleanValue());
            IrcConnection connection = builder.buildConnection();

            // Use defaults for the IRC session if the settings were empty
            String nick = settings.getNick();
            // Empty strings count as missing, just like null.
            if (null == nick || 0 == nick.length()) {
                nick = defaultNick;
            }

            String altNick = settings.getAltNick();
            if (null == altNick || 0 == altNick.length()) {
                altNick = defaultAltNick;
            }

            String realName = settings.getRealName();
            if (null == realName || 0 == realName.length()) {
                realName = defaultRealName;
            }

            // Create new settings from the old ones with the defaults filled in
            settings = new IrcSettings(nick, altNick, realName, settings.getUserName(), settings.getPassword(),
                    settings.getCharset(), settings.getFlags(), new String[] { "/list" }, new String[0]);

            this.session = new IrcSession(environment, connection, settings);

            // The cast assumes this service was built with an IrcListEnvironment, which the
            // constructor enforces.
            ChannelListListenerAdapter l = new ChannelListListenerAdapter(
                    ((IrcListEnvironment) environment).getChannelListCallback());

            session.addListener(l);

            // Add the channel list cache plugin in paused state
            LoggerPlugin cacheWriter = new LoggerPlugin(connection, environment.getCache());
            // The cache writer starts paused, so list results are not written to the cache until
            // it is resumed.
            cacheWriter.setPaused(true);
            session.addListener(cacheWriter);

            this.session.connect();

        } catch (Throwable e) {
            this.session = null;
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
    }

    public void retrieveChannelsListPrivate() {
        if (null != this.session) {
            // Does nothing when no session exists, whether it was never started or setup failed.
            this.session.getConnection().getStatusSource().sendString("/list");
        }
    }

    /**
     * Closes the IRC session immediately
     */
    public void closeIRCprivate() {
        if (null != session) {
            try {
                // Close the session
                this.session.close();

            } catch (Throwable e) {
                DebugLog.log(e, DebugLog.LogLevel.ERROR);
            } finally {
                this.session = null;
            }
        }
        // Release happens only when start acquired the queue.
        if (ownsSession) {
            IrcCommands.release();
            ownsSession = false;
        }
    }
}
