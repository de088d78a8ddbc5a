package qnext.external.services.irc.qnext;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcSessionBuilder;
import qnext.external.services.irc.core.IrcSession;
import qnext.external.services.irc.core.IrcSettings;
import qnext.external.services.irc.qnext.alias.AliasCommand;
import qnext.external.services.irc.qnext.autocommand.AutoCommandHandler;
import qnext.external.services.irc.qnext.gui.IrcMainWindow;
import qnext.external.services.irc.qnext.integration.BrowserOpener;
import qnext.external.services.irc.qnext.integration.EmoticonIcons;
import qnext.external.services.irc.qnext.integration.SoundPlayer;
import qnext.external.services.irc.qnext.j.DccTransferHandler;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.ignore.IgnoreManager;
import qnext.external.services.irc.qnext.log.LoggerPlugin;
import qnext.external.services.irc.qnext.notify.NotifyManager;
import qnext.external.services.irc.qnext.security.QnextSecurityProvider;

/**
 * QnextIrcService creates the IRC session together with its plugins
 */
public class QnextIrcService extends AbstractIrcService {
    private LoggerPlugin loggerPlugin;
    private AutoCommandHandler ircStatusPlugin;
    private NotifyManager sourceInfoPlugin;
    private IgnoreManager emoticonPlugin;
    private IrcMainWindow mainWindow;
    private DccTransferHandler dccHandler;

    // Set once the IRC command queue has been acquired, so that closing releases it
    private boolean ownsSession = false;

    public QnextIrcService(IrcClientEnvironment environment) {
        super(environment);
    }

    @Override
    public synchronized void start(boolean useDefaults) throws Throwable {

        // The queue is acquired before any work is queued, and ownsSession marks that
        // closeIRCprivate must release it exactly once.
        IrcCommands.acquire();
        ownsSession = true;
        // Session setup runs on the IRC event thread; from any other thread it is queued there by
        // method name, so renaming loadIRCprivate breaks this call.
        if (true == IrcCommands.isEventThread()) {
            loadIRCprivate(useDefaults);
        } else {
            // The Boolean is boxed here, which is why loadIRCprivate takes Boolean rather than
            // boolean.
            IrcCommands.invokeLater(this, "loadIRCprivate", new Object[] {useDefaults});
        }
    }

    /**
     * Closes the IRC session immediately
     */
    @Override
    public synchronized void stop() {
        // Pending output is flushed and listeners dropped on the calling thread, before the close
        // itself is handed to the event thread.
        if (null != session) {
            session.flush();
            session.disposeListeners();
        }

        if (true == IrcCommands.isEventThread()) {
            closeIRCprivate();
        } else {
            // Invoked reflectively by name, so closeIRCprivate must stay public with no
            // parameters.
            IrcCommands.invokeLater(this, "closeIRCprivate", new Object[0]);
        }
    }

    /**
     * Set up a new IRC connection
     */
    public void loadIRCprivate(Boolean useDefaults) throws Throwable {

        // The cast assumes this service was built with an IrcClientEnvironment, which the
        // constructor enforces.
        IrcClientEnvironment ircEnv = (IrcClientEnvironment) environment;
        IrcSessionBuilder builder = new IrcSessionBuilder(IrcMessages.initialize(ircEnv.getSkin2().getSkin()),
                ircEnv.getServiceConfig(), new BrowserOpener(ircEnv.getBaseApi()),
                new EmoticonIcons(ircEnv.getEmoticonManager()), new SoundPlayer());

        builder.setSecurityProvider(new QnextSecurityProvider());
        IrcConnection connection = builder.buildConnection();

        IrcSettings settings = builder.buildSettings(useDefaults.booleanValue());

        // Create and open the session first
        this.session = new IrcSession(ircEnv, connection, settings);
        // The session is opened before plugins are attached and connected only after all of them
        // are registered, so no server traffic reaches a half-wired session.
        session.open();

        // The logger plugin is registered both with the environment and as a session listener;
        // closeIRCprivate removes the environment side.
        loggerPlugin = new LoggerPlugin(connection, ircEnv.getCache());
        ircEnv.addLoggingListener(loggerPlugin);
        session.addListener(loggerPlugin);

        // Add logging options
        ircEnv.setLoggingSettings(loggerPlugin.createLogOptions());

        ircStatusPlugin = new AutoCommandHandler(connection);
        ircEnv.addPerformListener(ircStatusPlugin);
        session.addListener(ircStatusPlugin);

        sourceInfoPlugin = new NotifyManager(connection);
        // Notify events are routed to the environment's notify dialog.
        sourceInfoPlugin.setListener(ircEnv.getNotifyDialog());
        ircEnv.addNotifyConfigListener(sourceInfoPlugin);
        session.addListener(sourceInfoPlugin);

        emoticonPlugin = new IgnoreManager(connection);
        ircEnv.addIgnoreListener(emoticonPlugin);
        session.addListener(emoticonPlugin);
        // The aliases of the options run as commands: "/alias /name text" and the aliases' names.
        connection.addCommandHandler(new AliasCommand(connection, ircEnv.getAliases()));

        // The DCC handler registers itself with the connection, which hands it the offers and
        // the /dcc commands; its dialogs need the GUI context before the main window asks for its
        // transfer dialog.
        dccHandler = new DccTransferHandler(connection, connection);
        mainWindow = new IrcMainWindow(connection);
        mainWindow.setContext(ircEnv);
        dccHandler.setUiContext(ircEnv.getSkin2(), ircEnv.getBaseApi(), mainWindow.getMainComponent());
        ircEnv.addFileFiltersListener(dccHandler);
        ircEnv.setMacroResolver(dccHandler);

        // The main window shows the session's sources; it is added before connecting so that it
        // sees the whole session.
        session.addListener(mainWindow);

        // Finally connect the session
        session.connect();
    }

    /**
     * Closes the IRC session immediately
     */
    public void closeIRCprivate() {
        if (null != session) {
            try {
                IrcClientEnvironment ircEnv = (IrcClientEnvironment) environment;

                // Unload all the plugins
                ircEnv.removeLoggingListener(loggerPlugin);
                ircEnv.removePerformListener(ircStatusPlugin);
                ircEnv.removeNotifyConfigListener(sourceInfoPlugin);
                ircEnv.removeIgnoreListener(emoticonPlugin);
                ircEnv.removeFileFiltersListener(dccHandler);
                dccHandler.closeDialog();

                session.unlinkAll();

                // Close the session
                session.close();
            } catch (Throwable e) {
                // Failures are only logged; the finally block still clears the session.
                DebugLog.log(e, DebugLog.LogLevel.ERROR);
            } finally {
                session = null;
            }
        }
        // Release happens only when start acquired the queue, keeping acquire and release
        // paired.
        if (ownsSession) {
            IrcCommands.release();
            ownsSession = false;
        }
    }
}
