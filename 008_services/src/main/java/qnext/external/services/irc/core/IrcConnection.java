package qnext.external.services.irc.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import qnext.external.services.irc.core.command.CommandHandler;
import qnext.external.services.irc.core.command.CommandTarget;
import qnext.external.services.irc.core.dcc.DccChat;
import qnext.external.services.irc.core.dcc.session.DccFileSession;
import qnext.external.services.irc.core.dcc.session.DccOffer;
import qnext.external.services.irc.core.dcc.session.DccSession;
import qnext.external.services.irc.core.gui.AbstractIrcGui;
import qnext.external.services.irc.core.plugin.IrcPlugin;
import qnext.external.services.irc.core.security.SecuredProvider;

/**
 * A connection to an IRC server (RFC 1459/2812), and the core its plugins, GUI, command handlers
 * and request handlers attach to.
 * <p>
 * The connection registers with NICK/USER (and PASS), answers PING, keeps its sources (status,
 * channels with their nick lists, modes and topic, queries, channel lists, DCC chats) up to date
 * from what the server sends, answers CTCP requests and passes DCC offers to its handlers. Every
 * event is delivered on the IRC thread (see IrcCommands). A registered connection that is lost is
 * connected again after a pause, when the settings ask for it, and its channels are joined again.
 * <p>
 * With the "multiserver" parameter, /newserver opens further connections that share this one's
 * plugins, GUI and handlers.
 */
public class IrcConnection implements DccTransferManager, IgnoreListOwner {
	static final int STATE_DISCONNECTED = 0;
	static final int STATE_CONNECTING = 1;
	static final int STATE_REGISTERING = 2;
	static final int STATE_CONNECTED = 3;

	/** Pauses before the attempts to connect a lost connection again; the last one repeats. */
	static long[] reconnectDelays = { 2000, 5000, 15000, 30000, 60000 };

	private static final int MAX_TEXT = 400;

	private final IrcConnection root;
	private final ChannelContext params;
	private final MessageLookup messages;
	private final EmoticonSource emoticons;
	private final SoundPlayback sounds;
	private final SecuredProvider security;
	private final boolean persistent;

	/* Shared by a root connection and the connections opened from it. */
	private final List<IrcConnection> connections;
	private final List<IrcPlugin> plugins;
	private final List<IrcHandlerBase> handlers;
	private volatile boolean opened;

	private volatile String host;
	private volatile int[] ports;
	private volatile IrcSettings settings;
	private volatile String nick;
	private volatile String serverName = "";
	private volatile String userModes = "";
	private volatile ServerSupport support = new ServerSupport();
	private volatile int state = STATE_DISCONNECTED;
	private volatile int generation;
	private volatile boolean userQuit;
	private volatile boolean closed;
	private volatile boolean reconnecting;
	private int reconnectAttempt;
	private int nickAttempt;
	private Timer timer;
	private volatile String[] pendingServer;
	private IdentServer ident;

	private volatile Socket socket;
	private volatile OutputStream output;
	private final Object writeLock = new Object();

	private final StatusSource status;
	private final IrcUser user;
	private final AlertManager alerts;
	private final Map<String, ChannelInfo> channels = new ConcurrentHashMap<String, ChannelInfo>();
	private final Map<String, QuerySource> queries = new ConcurrentHashMap<String, QuerySource>();
	private final List<ChannelListSource> lists = new CopyOnWriteArrayList<ChannelListSource>();
	private final List<IrcSource> sources = new CopyOnWriteArrayList<IrcSource>();
	private final Map<IrcSource, Boolean> visible = new ConcurrentHashMap<IrcSource, Boolean>();
	private final List<ReplyServerListener> replyListeners = new CopyOnWriteArrayList<ReplyServerListener>();
	private volatile CommandTarget commandTarget;
	private final Set<String> ignored = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	private volatile boolean ignoreEnabled = true;
	private final List<DccSession> transfers = new CopyOnWriteArrayList<DccSession>();
	private final Map<String, DccOffer> offers = new ConcurrentHashMap<String, DccOffer>();

	IrcConnection(ChannelContext params, MessageLookup messages, EmoticonSource emoticons, SoundPlayback sounds,
			SecuredProvider security, String host, int[] ports) {
		this.root = this;
		this.params = params;
		this.messages = messages;
		this.emoticons = emoticons;
		this.sounds = sounds;
		this.security = security;
		this.persistent = true;
		this.connections = new CopyOnWriteArrayList<IrcConnection>();
		this.plugins = new CopyOnWriteArrayList<IrcPlugin>();
		this.handlers = new CopyOnWriteArrayList<IrcHandlerBase>();
		this.host = host;
		this.ports = ports;
		this.status = new StatusSource(this);
		this.user = new IrcUser(this);
		this.alerts = new AlertManager(this);
		this.commandTarget = new CommandInterpreter(this);
		this.connections.add(this);
	}

	/**
	 * A further connection of a root connection (/newserver).
	 */
	private IrcConnection(IrcConnection root, String host, int[] ports, IrcSettings settings) {
		this.root = root;
		this.params = root.params;
		this.messages = root.messages;
		this.emoticons = root.emoticons;
		this.sounds = root.sounds;
		this.security = root.security;
		this.persistent = false;
		this.connections = root.connections;
		this.plugins = root.plugins;
		this.handlers = root.handlers;
		this.host = host;
		this.ports = ports;
		this.settings = settings;
		this.status = new StatusSource(this);
		this.user = new IrcUser(this);
		this.alerts = root.alerts;
		this.commandTarget = new CommandInterpreter(this);
		this.ignored.addAll(root.ignoredNicks());
		this.ignoreEnabled = root.ignoreEnabled;
	}

	/**
	 * The identity and start-up work used from the next connect on.
	 */
	void setSettings(IrcSettings settings) {
		this.settings = settings;
	}

	/* ------------------------------------------------------------------ */
	/* Life */

	/**
	 * Starts the plugins and opens the status source. Connecting opens a connection that is not
	 * open yet.
	 */
	public void open() {
		if (root != this) {
			root.open();
			return;
		}
		if (opened) {
			return;
		}
		opened = true;
		for (IrcPlugin plugin : plugins) {
			startPlugin(plugin);
		}
		added();
	}

	private void added() {
		toPlugins(new Consumer<IrcPlugin>() {
			public void accept(IrcPlugin p) {
				p.connectionAdded(IrcConnection.this);
			}
		});
		openSource(status, true);
	}

	/**
	 * Connects to the server and registers. Does nothing while connected or connecting.
	 */
	public void connect() {
		if (closed) {
			return;
		}
		open();
		final int attempt;
		synchronized (this) {
			if (state != STATE_DISCONNECTED) {
				return;
			}
			userQuit = false;
			cancelTimer();
			if (host == null || host.trim().length() == 0) {
				report(text(IrcCoreIds.SERVER_HOST_NAME_EMPTY));
				reportError(text(IrcCoreIds.SERVER_HOST_NAME_EMPTY));
				return;
			}
			state = STATE_CONNECTING;
			attempt = ++generation;
		}
		final String target = host.trim();
		final int[] tried = ports;
		report(text(IrcCoreIds.SERVER_CONNECTING, target, Integer.toString(tried[0])));
		startIdent();
		Thread thread = new Thread("IRC connection " + target) {
			@Override
			public void run() {
				Socket opened = null;
				IOException failure = null;
				for (int i = 0; i < tried.length && opened == null; i++) {
					try {
						opened = security.getSocket(target, Integer.valueOf(tried[i]));
					}
					catch (IOException e) {
						failure = e;
					}
				}
				if (opened == null) {
					final String reason = failure == null ? "" : String.valueOf(failure.getMessage());
					IrcCommands.post(new Runnable() {
						public void run() {
							connectFailed(attempt, reason);
						}
					});
					return;
				}
				read(attempt, opened);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private void read(final int attempt, final Socket opened) {
		IrcCommands.post(new Runnable() {
			public void run() {
				socketOpened(attempt, opened);
			}
		});
		String reason = "";
		try {
			InputStream in = opened.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream(512);
			int b;
			while ((b = in.read()) >= 0) {
				if (b == '\n') {
					final String received = decode(line.toByteArray());
					line.reset();
					IrcCommands.post(new Runnable() {
						public void run() {
							lineReceived(attempt, received);
						}
					});
				}
				else if (b != '\r') {
					line.write(b);
				}
			}
		}
		catch (IOException e) {
			reason = String.valueOf(e.getMessage());
		}
		final String why = reason;
		IrcCommands.post(new Runnable() {
			public void run() {
				socketClosed(attempt, opened, why);
			}
		});
	}

	private void socketOpened(int attempt, Socket opened) {
		if (attempt != generation || closed) {
			closeQuietly(opened);
			return;
		}
		try {
			OutputStream out = opened.getOutputStream();
			synchronized (writeLock) {
				socket = opened;
				output = out;
			}
		}
		catch (IOException e) {
			closeQuietly(opened);
			return;
		}
		state = STATE_REGISTERING;
		nickAttempt = 0;
		support = new ServerSupport();
		report(text(IrcCoreIds.SERVER_LOGIN, host, Integer.toString(opened.getPort())));
		IrcSettings identity = settings();
		String password = identity.getPassword();
		if (password != null && password.length() > 0) {
			sendLine("PASS " + password);
		}
		nick = firstNick(identity);
		sendLine("NICK " + nick);
		String realName = identity.getRealName();
		if (realName == null || realName.length() == 0) {
			realName = nick;
		}
		int mode = (identity.getFlags() & IrcSettings.FLAG_INVISIBLE) != 0 ? 8 : 0;
		sendLine("USER " + userName(identity) + ' ' + mode + " * :" + realName);
	}

	private void connectFailed(int attempt, String reason) {
		if (attempt != generation) {
			return;
		}
		state = STATE_DISCONNECTED;
		stopIdent();
		if (reconnecting && !userQuit && !closed) {
			report(text(IrcCoreIds.SERVER_UNABLE_TO_CONNECT_STILL, host, reason));
			scheduleReconnect();
		}
		else {
			report(text(IrcCoreIds.SERVER_UNABLE_TO_CONNECT, host, reason));
			reportError(text(IrcCoreIds.SERVER_UNABLE_TO_CONNECT, host, reason));
		}
	}

	private void socketClosed(int attempt, Socket closedSocket, String reason) {
		closeQuietly(closedSocket);
		if (attempt != generation) {
			return;
		}
		boolean wasRegistered = state == STATE_CONNECTED;
		synchronized (writeLock) {
			socket = null;
			output = null;
		}
		state = STATE_DISCONNECTED;
		stopIdent();
		for (ChannelInfo channel : channels.values()) {
			channel.selfGone();
		}
		report(text(IrcCoreIds.SERVER_DISCONNECTED, host, reason));
		if (!userQuit && !closed) {
			reportError(text(IrcCoreIds.SERVER_DISCONNECTED, host, reason));
		}
		if (wasRegistered) {
			toPlugins(new Consumer<IrcPlugin>() {
				public void accept(IrcPlugin p) {
					p.connectionLost(IrcConnection.this);
				}
			});
		}
		String[] next = pendingServer;
		if (next != null && !closed) {
			pendingServer = null;
			useServer(next);
			connect();
		}
		else if ((wasRegistered || reconnecting) && !userQuit && !closed && reconnects()) {
			scheduleReconnect();
		}
	}

	private boolean reconnects() {
		return (settings().getFlags() & IrcSettings.FLAG_RECONNECT) != 0;
	}

	private synchronized void scheduleReconnect() {
		reconnecting = true;
		long delay = reconnectDelays[Math.min(reconnectAttempt, reconnectDelays.length - 1)];
		reconnectAttempt++;
		schedule(delay, new Runnable() {
			public void run() {
				if (!userQuit && !closed) {
					connect();
				}
			}
		});
	}

	private synchronized void schedule(long delay, final Runnable task) {
		if (timer == null) {
			timer = new Timer("IRC timer " + host, true);
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				IrcCommands.post(task);
			}
		}, delay);
	}

	private synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Leaves the server (QUIT with the "quitmessage" parameter); a connection left so is not
	 * connected again on its own.
	 */
	public void disconnect() {
		quit(getProperty("quitmessage"));
	}

	void quit(String message) {
		userQuit = true;
		reconnecting = false;
		reconnectAttempt = 0;
		cancelTimer();
		int now = state;
		if (now == STATE_DISCONNECTED) {
			return;
		}
		if (now == STATE_CONNECTING) {
			generation++;
			state = STATE_DISCONNECTED;
			stopIdent();
			return;
		}
		report(text(IrcCoreIds.SERVER_DISCONNECTING, host));
		sendLine("QUIT :" + (message == null ? "" : message));
		final Socket leaving;
		synchronized (writeLock) {
			leaving = socket;
		}
		if (leaving != null) {
			try {
				leaving.shutdownOutput();
			}
			catch (IOException e) {
				closeQuietly(leaving);
			}
			// A server that does not close the link after QUIT is left after a while.
			schedule(3000, new Runnable() {
				public void run() {
					closeQuietly(leaving);
				}
			});
		}
	}

	/**
	 * Leaves the server and closes the connection for good: its sources are closed, its DCC
	 * sessions ended, and for a root connection its further connections closed and its plugins
	 * stopped.
	 */
	public void close() {
		if (closed) {
			return;
		}
		if (root == this) {
			for (IrcConnection other : connections) {
				if (other != this) {
					other.close();
				}
			}
			for (IrcPlugin plugin : plugins) {
				if (plugin instanceof AbstractIrcGui) {
					try {
						((AbstractIrcGui) plugin).setOption(Boolean.TRUE);
					}
					catch (RuntimeException e) {
						IrcCommands.report(e);
					}
				}
			}
		}
		disconnect();
		closed = true;
		final Socket leaving;
		synchronized (writeLock) {
			leaving = socket;
		}
		closeQuietly(leaving);
		stopIdent();
		for (DccSession session : transfers) {
			session.close();
		}
		transfers.clear();
		for (IrcSource source : sources) {
			closeSource(source);
		}
		toPlugins(new Consumer<IrcPlugin>() {
			public void accept(IrcPlugin p) {
				p.connectionRemoved(IrcConnection.this);
			}
		});
		connections.remove(this);
		if (root == this) {
			for (IrcPlugin plugin : plugins) {
				plugins.remove(plugin);
				stopPlugin(plugin);
			}
			handlers.clear();
			opened = false;
		}
		cancelTimer();
	}

	/**
	 * Sends what is waiting to be sent.
	 */
	public void flush() {
		synchronized (writeLock) {
			if (output != null) {
				try {
					output.flush();
				}
				catch (IOException e) {
					// the reader sees the connection end
				}
			}
		}
	}

	/**
	 * Whether the connection is registered with its server.
	 */
	public boolean isConnected() {
		return state == STATE_CONNECTED;
	}

	/* ------------------------------------------------------------------ */
	/* Plugins, GUI and handlers */

	/**
	 * Adds a plugin (a GUI is one too). Added to an open connection, it is started at once and told
	 * of the connections and sources already there.
	 */
	public void addListener(final IrcPlugin plugin) {
		if (plugins.contains(plugin)) {
			return;
		}
		plugins.add(plugin);
		if (!root.opened) {
			return;
		}
		startPlugin(plugin);
		for (IrcConnection c : connections) {
			try {
				plugin.connectionAdded(c);
				if (c.isConnected()) {
					plugin.connectionEstablished(c);
				}
				for (IrcSource source : c.sources) {
					plugin.sourceAdded(source, c.visible.get(source));
				}
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	/**
	 * Takes a plugin off; it is stopped if it had been started.
	 */
	public void removeListener(IrcPlugin plugin) {
		if (plugins.remove(plugin) && root.opened) {
			stopPlugin(plugin);
		}
	}

	/**
	 * Takes every plugin off, stopping and disposing of each.
	 */
	public void disposeListeners() {
		for (IrcPlugin plugin : plugins) {
			plugins.remove(plugin);
			if (root.opened) {
				stopPlugin(plugin);
			}
			try {
				plugin.dispose();
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	/**
	 * Takes off everything linked to the connection from outside: plugins, reply listeners,
	 * command handlers and request handlers.
	 */
	public void unlinkAll() {
		for (IrcPlugin plugin : plugins) {
			removeListener(plugin);
		}
		for (IrcConnection c : connections) {
			c.replyListeners.clear();
			c.commandTarget = new CommandInterpreter(c);
		}
		handlers.clear();
	}

	private void startPlugin(IrcPlugin plugin) {
		try {
			plugin.start();
		}
		catch (RuntimeException e) {
			IrcCommands.report(e);
		}
	}

	private void stopPlugin(IrcPlugin plugin) {
		try {
			plugin.stop();
		}
		catch (RuntimeException e) {
			IrcCommands.report(e);
		}
	}

	private void toPlugins(Consumer<IrcPlugin> call) {
		for (IrcPlugin plugin : plugins) {
			try {
				call.accept(plugin);
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
	}

	/**
	 * The GUI among the plugins, or null.
	 */
	public AbstractIrcGui getWindows() {
		for (IrcPlugin plugin : plugins) {
			if (plugin instanceof AbstractIrcGui) {
				return (AbstractIrcGui) plugin;
			}
		}
		return null;
	}

	/**
	 * The first file transfer dialog a handler has, or null.
	 */
	public Object getFileTransferDialog() {
		for (IrcHandlerBase handler : handlers) {
			Object dialog = handler.getTransferDialog();
			if (dialog != null) {
				return dialog;
			}
		}
		return null;
	}

	void addHandler(IrcHandlerBase handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	/**
	 * Calls a method by name on the request handlers that have it; false when none has.
	 */
	boolean toHandlers(String method, Object... args) {
		boolean handled = false;
		for (IrcHandlerBase handler : handlers) {
			if (IrcCommands.findMethod(handler.getClass(), method, args) == null) {
				continue;
			}
			handled = true;
			try {
				IrcCommands.call(handler, method, args);
			}
			catch (Exception e) {
				IrcCommands.report(e);
			}
		}
		return handled;
	}

	public void addReplyListener(ReplyServerListener listener) {
		if (!replyListeners.contains(listener)) {
			replyListeners.add(listener);
		}
	}

	public void removeReplyListener(ReplyServerListener listener) {
		replyListeners.remove(listener);
	}

	/**
	 * The head of the command chain; a new CommandHandler hands on to it.
	 */
	public CommandTarget getCommandTarget() {
		return commandTarget;
	}

	/**
	 * Puts a handler at the head of the command chain.
	 */
	public void addCommandHandler(CommandHandler handler) {
		commandTarget = handler;
	}

	/* ------------------------------------------------------------------ */
	/* Who and where */

	public String getHost() {
		return host;
	}

	/**
	 * The user's nick: the one the server knows, or the one to register with.
	 */
	public String getNick() {
		String current = nick;
		return current != null ? current : firstNick(settings());
	}

	public String getAlternativeNick() {
		return settings().getAltNick();
	}

	/**
	 * The user's real name.
	 */
	public String getName() {
		return settings().getRealName();
	}

	/**
	 * The name the server gave itself, or the host before it did.
	 */
	public String getServerName() {
		return serverName.length() > 0 ? serverName : host;
	}

	public boolean isInvisible() {
		return (settings().getFlags() & IrcSettings.FLAG_INVISIBLE) != 0;
	}

	/**
	 * Whether the connection comes from the stored configuration (not from /newserver).
	 */
	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * Whether the user is an IRC operator (user mode o).
	 */
	public boolean isOperator() {
		return userModes.indexOf('o') >= 0 || userModes.indexOf('O') >= 0;
	}

	/**
	 * Changes the identity and host used from the next connect on.
	 */
	public void update(String newNick, String altNick, String name, String newHost, boolean invisible) {
		IrcSettings old = settings();
		int flags = invisible ? old.getFlags() | IrcSettings.FLAG_INVISIBLE
				: old.getFlags() & ~IrcSettings.FLAG_INVISIBLE;
		settings = new IrcSettings(newNick, altNick, name, old.getUserName(), old.getPassword(), old.getCharset(),
				flags, old.getCommands(), old.getChannels());
		if (newHost != null && newHost.length() > 0) {
			host = newHost;
		}
	}

	public IrcUser getUser() {
		return user;
	}

	public StatusSource getStatusSource() {
		return status;
	}

	/**
	 * The channel lists of the connection.
	 */
	public Iterator getChannelLists() {
		return new ArrayList<ChannelListSource>(lists).iterator();
	}

	/**
	 * Opens a channel list source, unless the connection has one.
	 */
	public ChannelListSource createChannelList() {
		if (!lists.isEmpty()) {
			return lists.get(0);
		}
		ChannelListSource list = new ChannelListSource(this);
		lists.add(list);
		openSource(list, true);
		return list;
	}

	/* ------------------------------------------------------------------ */
	/* Parameters and services */

	/**
	 * The connection's parameters.
	 */
	public ChannelContext getContext() {
		return params;
	}

	public String getProperty(String key) {
		return params == null ? null : params.getValue(key);
	}

	public boolean getBooleanProperty(String key) {
		return Boolean.parseBoolean(getProperty(key));
	}

	/**
	 * Sets a parameter; with save it is kept with the parameters that are saved.
	 */
	public void setProperty(String key, Boolean value, boolean save) {
		String text = String.valueOf(value);
		if (save) {
			params.saveProperty(key, text);
		}
		else {
			params.setValue(key, text);
		}
	}

	/**
	 * The table of texts.
	 */
	public MessageLookup getFormatter() {
		return messages;
	}

	/**
	 * A text of the table with its arguments; without the text, the arguments.
	 */
	public String text(int id, String... args) {
		String found = messages == null ? null : messages.getMessage(id, args);
		if (found != null) {
			return found;
		}
		return String.join(" ", args);
	}

	/**
	 * A text made fit for a title: without IRC formatting codes.
	 */
	public String formatText(String text) {
		return TextUtil.stripFormatting(text);
	}

	/**
	 * The emoticons.
	 */
	public EmoticonSource getEmoticons() {
		return emoticons;
	}

	public SoundPlayback getSounds() {
		return sounds;
	}

	public AlertManager getAlertManager() {
		return alerts;
	}

	public SecuredProvider getSecurity() {
		return security;
	}

	ServerSupport support() {
		return support;
	}

	/* ------------------------------------------------------------------ */
	/* Ignoring */

	public void setIgnoredNicks(Set nicks) {
		synchronized (ignored) {
			ignored.clear();
			for (Object each : nicks) {
				ignored.add(String.valueOf(each));
			}
		}
	}

	public void addIgnoredNick(String ignoredNick) {
		synchronized (ignored) {
			ignored.add(ignoredNick);
		}
	}

	public void removeIgnoredNick(String ignoredNick) {
		synchronized (ignored) {
			ignored.remove(ignoredNick);
		}
	}

	public void setIgnoreEnabled(boolean enabled) {
		ignoreEnabled = enabled;
	}

	public boolean isIgnoreEnabled() {
		return ignoreEnabled;
	}

	public boolean isIgnored(String who) {
		synchronized (ignored) {
			return ignored.contains(who);
		}
	}

	private List<String> ignoredNicks() {
		synchronized (ignored) {
			return new ArrayList<String>(ignored);
		}
	}

	/* ------------------------------------------------------------------ */
	/* Sources */

	/**
	 * Opens a source: the plugins and GUI are told of it.
	 */
	public void openSource(final IrcSource source, boolean show) {
		if (sources.contains(source)) {
			return;
		}
		sources.add(source);
		final Boolean shown = Boolean.valueOf(show);
		visible.put(source, shown);
		toPlugins(new Consumer<IrcPlugin>() {
			public void accept(IrcPlugin p) {
				p.sourceAdded(source, shown);
			}
		});
	}

	/**
	 * Closes a source: the plugins and GUI are told it is gone.
	 */
	public void closeSource(final IrcSource source) {
		if (!sources.remove(source)) {
			return;
		}
		visible.remove(source);
		if (source instanceof ChannelInfo) {
			channels.remove(key(source.getName()));
		}
		else if (source instanceof QuerySource) {
			queries.remove(key(source.getName()));
		}
		else if (source instanceof ChannelListSource) {
			lists.remove(source);
		}
		toPlugins(new Consumer<IrcPlugin>() {
			public void accept(IrcPlugin p) {
				p.sourceRemoved(source);
			}
		});
	}

	/**
	 * The query with a nick, opened if there is none.
	 */
	QuerySource openQuery(String other, boolean show) {
		QuerySource query = queries.get(key(other));
		if (query == null) {
			query = new QuerySource(this, other);
			queries.put(key(other), query);
			openSource(query, show);
		}
		return query;
	}

	ChannelInfo findChannel(String name) {
		return channels.get(key(name));
	}

	QuerySource findQuery(String other) {
		return queries.get(key(other));
	}

	private static String key(String name) {
		return name.toLowerCase();
	}

	/* ------------------------------------------------------------------ */
	/* Output */

	/**
	 * Shows a line in the status source.
	 */
	public void display(String text) {
		status.report(text);
	}

	private void report(String text) {
		status.report(text);
	}

	/**
	 * Reports a failure to the programs that read the status (lines that start with "QNEXT
	 * REPORT:" are not shown).
	 */
	private void reportError(String text) {
		status.report("QNEXT REPORT:" + text);
	}

	/**
	 * Runs a command without its '/', in the status: execute("names #chat").
	 */
	public void execute(String command) {
		status.sendString('/' + command);
	}

	/**
	 * Sends a message (PRIVMSG) to a nick or channel as it is, CTCP marks included.
	 */
	public void sendMessage(String target, String text) {
		sendLine("PRIVMSG " + target + " :" + text);
	}

	/**
	 * Sends a protocol line; false when there is no connection to send it on.
	 */
	boolean sendLine(String line) {
		synchronized (writeLock) {
			if (output == null) {
				return false;
			}
			try {
				output.write(encode(line + "\r\n"));
				output.flush();
				return true;
			}
			catch (IOException e) {
				closeQuietly(socket);
				return false;
			}
		}
	}

	/**
	 * Sends a line the user asked for; reports when there is no connection.
	 */
	void sendOrReport(IrcSource source, String line) {
		if (!sendLine(line)) {
			source.report(text(IrcCoreIds.SERVER_NOT_CONNECTED, host));
		}
	}

	/**
	 * Says a text (or an action) to a channel or nick, in pieces short enough for the protocol, and
	 * shows it in the source.
	 */
	void say(IrcSource source, String target, String text, boolean action) {
		for (String piece : TextUtil.splitLength(text, MAX_TEXT)) {
			String sent = action ? '\u0001' + "ACTION " + piece + '\u0001' : piece;
			if (!sendLine("PRIVMSG " + target + " :" + sent)) {
				source.report(text(IrcCoreIds.SERVER_NOT_CONNECTED, host));
				return;
			}
			if (action) {
				source.fireAction(getNick(), piece);
			}
			else {
				source.fireMessage(getNick(), piece);
			}
		}
	}

	/**
	 * Runs a line in a source: "/command" through the command chain, other text said in the source
	 * (typed) or sent to the server as it is.
	 */
	void interpret(IrcSource source, String line, boolean typed) {
		if (line == null) {
			return;
		}
		String[] lines = line.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			String each = lines[i];
			if (each.length() > 1 && each.charAt(0) == '/') {
				String[][] split = splitCommand(each.substring(1));
				if (split[0].length == 0) {
					continue;
				}
				String name = split[0][0].toLowerCase();
				// "/ignore" and "/ignore on|off" switch the connection's ignoring itself; the
				// command chain's handlers take the nicks.
				boolean ignoring = "ignore".equals(name) && (split[0].length == 1 || split[0][1].matches("(?i)on|off"));
				(ignoring ? new CommandInterpreter(this) : commandTarget).execute(source, name, split[0], split[1]);
			}
			else if (each.length() == 0 || (each.length() == 1 && each.charAt(0) == '/')) {
				continue;
			}
			else if (typed) {
				source.sendText(each);
			}
			else {
				sendOrReport(source, each);
			}
		}
	}

	/**
	 * The words of a command line, and for each word the rest of the line from it on.
	 */
	static String[][] splitCommand(String body) {
		List<String> words = new ArrayList<String>();
		List<String> rests = new ArrayList<String>();
		int pos = 0;
		int length = body.length();
		while (pos < length) {
			while (pos < length && body.charAt(pos) == ' ') {
				pos++;
			}
			if (pos >= length) {
				break;
			}
			int end = body.indexOf(' ', pos);
			if (end < 0) {
				end = length;
			}
			words.add(body.substring(pos, end));
			rests.add(body.substring(pos));
			pos = end;
		}
		return new String[][] { words.toArray(new String[words.size()]), rests.toArray(new String[rests.size()]) };
	}

	/* ------------------------------------------------------------------ */
	/* Input */

	private void lineReceived(int attempt, String raw) {
		if (attempt != generation) {
			return;
		}
		IrcLine line = IrcLine.parse(raw);
		if (line != null) {
			handle(line);
		}
	}

	/**
	 * Acts on one line from the server.
	 */
	void handle(IrcLine line) {
		String command = line.command;
		if (line.isNumeric()) {
			numeric(line);
			return;
		}
		switch (command) {
		case "PING":
			sendLine("PONG :" + line.last());
			break;
		case "ERROR":
			report(text(IrcCoreIds.SERVER_ERROR, line.last()));
			if (!userQuit) {
				reportError(text(IrcCoreIds.SERVER_ERROR, line.last()));
			}
			break;
		case "JOIN":
			joined(line);
			break;
		case "PART":
			parted(line);
			break;
		case "KICK":
			kicked(line);
			break;
		case "QUIT":
			quitted(line);
			break;
		case "NICK":
			nickChanged(line);
			break;
		case "MODE":
			modeChanged(line);
			break;
		case "TOPIC": {
			ChannelInfo channel = findChannel(line.param(0));
			if (channel != null) {
				channel.setTopic(line.param(1), line.nick());
			}
			break;
		}
		case "INVITE":
			status.fireInvited(line.nick(), line.param(1));
			report(line.nick() + " INVITE " + line.param(1));
			break;
		case "PRIVMSG":
			message(line, false);
			break;
		case "NOTICE":
			message(line, true);
			break;
		default:
			report(line.last());
		}
	}

	private boolean isMe(String who) {
		return who.equalsIgnoreCase(getNick());
	}

	private void joined(IrcLine line) {
		String name = line.param(0);
		String who = line.nick();
		if (isMe(who)) {
			ChannelInfo channel = findChannel(name);
			boolean fresh = channel == null;
			if (fresh) {
				channel = new ChannelInfo(this, name);
				channels.put(key(name), channel);
			}
			channel.selfJoined();
			if (fresh) {
				openSource(channel, true);
			}
			channel.join(who, line.mask());
			sendLine("MODE " + name);
		}
		else {
			ChannelInfo channel = findChannel(name);
			if (channel != null) {
				channel.join(who, line.mask());
			}
		}
	}

	private void parted(IrcLine line) {
		ChannelInfo channel = findChannel(line.param(0));
		if (channel == null) {
			return;
		}
		String who = line.nick();
		channel.part(who, line.param(1));
		if (isMe(who)) {
			channel.selfGone();
			closeSource(channel);
		}
	}

	private void kicked(IrcLine line) {
		ChannelInfo channel = findChannel(line.param(0));
		if (channel == null) {
			return;
		}
		String victim = line.param(1);
		channel.kick(victim, line.nick(), line.param(2));
		if (isMe(victim)) {
			channel.selfGone();
		}
	}

	private void quitted(IrcLine line) {
		String who = line.nick();
		for (ChannelInfo channel : channels.values()) {
			if (channel.hasNick(who)) {
				channel.quit(who, line.param(0));
			}
		}
		QuerySource query = findQuery(who);
		if (query != null) {
			query.report(who + " QUIT " + line.param(0));
		}
	}

	private void nickChanged(IrcLine line) {
		String old = line.nick();
		String renamed = line.param(0);
		if (isMe(old)) {
			nick = renamed;
			status.fireNickChanged(renamed);
		}
		for (ChannelInfo channel : channels.values()) {
			if (channel.hasNick(old)) {
				channel.rename(old, renamed);
			}
		}
		QuerySource query = queries.remove(key(old));
		if (query != null) {
			queries.put(key(renamed), query);
			query.rename(renamed);
		}
	}

	private void modeChanged(IrcLine line) {
		String target = line.param(0);
		if (support.isChannel(target)) {
			ChannelInfo channel = findChannel(target);
			if (channel != null) {
				channel.applyModes(line.params, 1, line.nick());
			}
		}
		else if (isMe(target)) {
			applyUserModes(line.param(1));
			status.fireModeChanged(line.param(1));
		}
	}

	private void applyUserModes(String change) {
		StringBuilder modes = new StringBuilder(userModes);
		boolean set = true;
		for (int i = 0; i < change.length(); i++) {
			char c = change.charAt(i);
			if (c == '+' || c == '-') {
				set = c == '+';
			}
			else if (set && modes.indexOf(String.valueOf(c)) < 0) {
				modes.append(c);
			}
			else if (!set) {
				int at = modes.indexOf(String.valueOf(c));
				if (at >= 0) {
					modes.deleteCharAt(at);
				}
			}
		}
		userModes = modes.toString();
	}

	private void message(IrcLine line, boolean notice) {
		String from = line.nick();
		String target = line.param(0);
		String text = line.last();
		if (line.fromUser() && ignoreEnabled && isIgnored(from)) {
			return;
		}
		IrcLine.Ctcp ctcp = IrcLine.splitCtcp(text);
		for (String request : ctcp.requests) {
			if (notice) {
				ctcpReply(from, request);
			}
			else {
				ctcpRequest(from, target, request);
			}
		}
		if (!ctcp.requests.isEmpty() && ctcp.plain.length() == 0) {
			return;
		}
		String plain = ctcp.requests.isEmpty() ? text : ctcp.plain;
		if (support.isChannel(target)) {
			ChannelInfo channel = findChannel(target);
			if (channel == null) {
				report(from + " " + target + ": " + plain);
			}
			else if (notice) {
				channel.notice(from, plain);
			}
			else {
				channel.message(from, plain);
			}
		}
		else if (notice) {
			QuerySource query = line.fromUser() ? findQuery(from) : null;
			(query != null ? (IrcSource) query : status).fireNotice(from, plain);
		}
		else {
			privateSource(from).fireMessage(from, plain);
		}
	}

	/**
	 * Where a private message from a nick is shown: its query, opened if needed, or the status
	 * when queries are turned off ("disablequeries").
	 */
	private IrcSource privateSource(String from) {
		QuerySource query = findQuery(from);
		if (query != null) {
			return query;
		}
		if (getBooleanProperty("disablequeries")) {
			return status;
		}
		alerts.trigger(getProperty("soundquery"));
		return openQuery(from, false);
	}

	private void ctcpRequest(String from, String target, String request) {
		String command = IrcLine.Ctcp.command(request);
		String argument = IrcLine.Ctcp.argument(request);
		switch (command) {
		case "ACTION":
			if (support.isChannel(target)) {
				ChannelInfo channel = findChannel(target);
				if (channel != null) {
					channel.action(from, argument);
				}
			}
			else {
				privateSource(from).fireAction(from, argument);
			}
			break;
		case "PING":
			report(text(IrcCoreIds.CTCP_PING, from));
			ctcpAnswer(from, "PING " + argument);
			break;
		case "VERSION":
			ctcpAnswer(from, "VERSION " + text(IrcCoreIds.VERSION_PREFIX));
			break;
		case "CLIENTINFO":
			ctcpAnswer(from, "CLIENTINFO ACTION CLIENTINFO DCC FINGER PING TIME USERINFO VERSION");
			break;
		case "TIME":
			ctcpAnswer(from, "TIME " + new Date());
			break;
		case "FINGER":
			ctcpAnswer(from, "FINGER " + nonNull(getProperty("fingerreply")));
			break;
		case "USERINFO":
			ctcpAnswer(from, "USERINFO " + nonNull(getProperty("userinforeply")));
			break;
		case "DCC":
			dcc(from, argument);
			break;
		default:
			break;
		}
	}

	private void ctcpAnswer(String to, String answer) {
		sendLine("NOTICE " + to + " :" + '\u0001' + answer + '\u0001');
	}

	private void ctcpReply(String from, String reply) {
		String command = IrcLine.Ctcp.command(reply);
		String argument = IrcLine.Ctcp.argument(reply);
		if ("PING".equals(command)) {
			try {
				long sent = Long.parseLong(argument.trim());
				long seconds = Math.max(0, System.currentTimeMillis() - sent) / 1000;
				report(text(IrcCoreIds.CTCP_PING_REPLY, from, Long.toString(seconds)));
				return;
			}
			catch (NumberFormatException e) {
				// not our time stamp: shown as it is
			}
		}
		if ("CLIENTINFO".equals(command)) {
			report(text(IrcCoreIds.CLIENTINFO_REPLY, from, argument));
		}
		else {
			report(text(IrcCoreIds.NOTICE_REPLY, from, reply));
		}
	}

	/* ------------------------------------------------------------------ */
	/* DCC */

	private void dcc(String from, String request) {
		List<String> words = dccWords(request);
		String type = words.isEmpty() ? "" : words.get(0).toUpperCase();
		if ("CHAT".equals(type) && words.size() >= 4) {
			if (!getBooleanProperty("allowdccchat")) {
				report(text(IrcCoreIds.DCC_CHAT_REQUEST_SECURITY_WARNING, from));
				return;
			}
			String address = DccSession.decodeAddress(words.get(2));
			report(text(IrcCoreIds.DCC_CHAT_REQUEST, from));
			toHandlers("onChatRequest", this, from, address, words.get(3));
		}
		else if ("SEND".equals(type) && words.size() >= 4) {
			if (!getBooleanProperty("allowdccfile")) {
				report(text(IrcCoreIds.DCC_GET_REQUEST_SECURITY_WARNING, from, words.get(1)));
				return;
			}
			String name = words.get(1);
			String address = DccSession.decodeAddress(words.get(2));
			long size = words.size() > 4 ? parseLong(words.get(4)) : 0;
			int port = (int) parseLong(words.get(3));
			offers.put(key(from), new DccOffer(from, name, address, port, size));
			report(text(IrcCoreIds.DCC_GET_REQUEST, from, name, Long.toString(size)));
			String asSent = name.indexOf(' ') >= 0 ? '"' + name + '"' : name;
			toHandlers("onFileOffer", this, from, asSent, Integer.valueOf((int) Math.min(size, Integer.MAX_VALUE)),
					address, words.get(3));
		}
		else if ("RESUME".equals(type) && words.size() >= 4) {
			int port = (int) parseLong(words.get(2));
			long position = parseLong(words.get(3));
			for (DccSession session : transfers) {
				if (session instanceof DccFileSession && ((DccFileSession) session).resume(port, position)) {
					String name = words.get(1).indexOf(' ') >= 0 ? '"' + words.get(1) + '"' : words.get(1);
					sendMessage(from, "\u0001DCC ACCEPT " + name + ' ' + port + ' ' + position + '\u0001');
					return;
				}
			}
		}
		else if ("ACCEPT".equals(type) && words.size() >= 4) {
			int port = (int) parseLong(words.get(2));
			long position = parseLong(words.get(3));
			for (DccSession session : transfers) {
				if (session instanceof DccFileSession && ((DccFileSession) session).accepted(port, position)) {
					return;
				}
			}
		}
	}

	/**
	 * The words of a DCC request; a file name in double quotes is one word.
	 */
	static List<String> dccWords(String request) {
		List<String> words = new ArrayList<String>();
		int pos = 0;
		int length = request.length();
		while (pos < length) {
			char c = request.charAt(pos);
			if (c == ' ') {
				pos++;
			}
			else if (c == '"') {
				int end = request.indexOf('"', pos + 1);
				if (end < 0) {
					end = length;
				}
				words.add(request.substring(pos + 1, end));
				pos = end + 1;
			}
			else {
				int end = request.indexOf(' ', pos);
				if (end < 0) {
					end = length;
				}
				words.add(request.substring(pos, end));
				pos = end;
			}
		}
		return words;
	}

	/**
	 * Takes the file a nick offered last, if there is one (see DccFileSession).
	 */
	public DccOffer takeFileOffer(String nick) {
		return nick == null ? null : offers.remove(key(nick));
	}

	public void addTransfer(DccSession session, boolean activate, boolean openSource) {
		if (!transfers.contains(session)) {
			transfers.add(session);
		}
		if (openSource && session.getSource() != null) {
			openSource(session.getSource(), activate);
		}
	}

	/**
	 * Forgets a DCC session that has ended.
	 */
	public void removeTransfer(DccSession session) {
		transfers.remove(session);
	}

	/* ------------------------------------------------------------------ */
	/* Numeric replies */

	private void numeric(IrcLine line) {
		String code = line.command;
		boolean hidden = ("303".equals(code) && status.isIsonPending())
				|| ("302".equals(code) && status.isUserhostPending());
		for (ReplyServerListener listener : replyListeners) {
			try {
				if (Boolean.TRUE.equals(listener.replyReceived(line.prefix, code, line.params, this))) {
					hidden = true;
				}
			}
			catch (RuntimeException e) {
				IrcCommands.report(e);
			}
		}
		switch (code) {
		case "001":
			registered(line);
			break;
		case "005":
			support.read(line.params);
			break;
		case "221":
			userModes = line.param(1).replace("+", "");
			status.fireModeChanged(line.param(1));
			break;
		case "311":
			whoisUser(line);
			break;
		case "317":
			report(text(IrcCoreIds.REPLY_IDLE, line.param(1), line.param(2)));
			if (line.params.length > 4) {
				report(text(IrcCoreIds.REPLY_SIGNON, line.param(1),
						new Date(parseLong(line.param(3)) * 1000).toString()));
			}
			break;
		case "321":
			currentList().begin();
			break;
		case "322":
			currentList().add(new ChannelEntry(line.param(1), line.params.length > 3 ? line.last() : "",
					(int) parseLong(line.param(2))));
			break;
		case "323":
			currentList().end();
			break;
		case "324": {
			ChannelInfo channel = findChannel(line.param(1));
			if (channel != null) {
				channel.setModes(line.params, 2);
			}
			else if (!hidden) {
				show(line);
			}
			break;
		}
		case "332": {
			ChannelInfo channel = findChannel(line.param(1));
			if (channel != null) {
				channel.setTopic(line.last(), "");
			}
			else if (!hidden) {
				show(line);
			}
			break;
		}
		case "341": {
			ChannelInfo channel = findChannel(line.param(2));
			if (channel != null) {
				channel.invited(line.param(1), getNick());
			}
			if (!hidden) {
				show(line);
			}
			break;
		}
		case "346":
			channelList(line, true, false);
			break;
		case "347":
			channelList(line, false, false);
			break;
		case "367":
			channelList(line, true, true);
			break;
		case "368":
			channelList(line, false, true);
			break;
		case "353": {
			ChannelInfo channel = findChannel(line.param(2));
			if (channel != null && channel.isJoined()) {
				channel.addNames(line.last());
			}
			else if (!hidden) {
				show(line);
			}
			break;
		}
		case "366": {
			ChannelInfo channel = findChannel(line.param(1));
			if (channel != null && channel.isJoined()) {
				channel.endNames();
			}
			else if (!hidden) {
				show(line);
			}
			break;
		}
		case "432":
		case "433":
			if (state == STATE_REGISTERING) {
				nick = nextNick();
				sendLine("NICK " + nick);
			}
			if (!hidden) {
				show(line);
			}
			break;
		default:
			if (!hidden) {
				show(line);
			}
		}
	}

	/**
	 * Shows a reply in the status: its parameters after the user's nick.
	 */
	private void show(IrcLine line) {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i < line.params.length; i++) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(line.params[i]);
		}
		report(text.toString());
	}

	private void registered(IrcLine line) {
		state = STATE_CONNECTED;
		stopIdent();
		nick = line.param(0);
		serverName = line.prefix == null ? host : line.prefix;
		userModes = "";
		reconnecting = false;
		reconnectAttempt = 0;
		show(line);
		toPlugins(new Consumer<IrcPlugin>() {
			public void accept(IrcPlugin p) {
				p.connectionEstablished(IrcConnection.this);
			}
		});
		IrcSettings identity = settings();
		String[] commands = identity.getCommands();
		for (int i = 0; i < commands.length; i++) {
			status.sendString(commands[i]);
		}
		List<String> join = new ArrayList<String>();
		for (ChannelInfo channel : channels.values()) {
			join.add(channel.getName());
		}
		String[] wanted = identity.getChannels();
		for (int i = 0; i < wanted.length; i++) {
			String name = wanted[i].trim();
			if (name.length() > 0 && !support.isChannel(name)) {
				name = '#' + name;
			}
			if (name.length() > 0 && !containsIgnoreCase(join, name)) {
				join.add(name);
			}
		}
		for (String name : join) {
			sendLine("JOIN " + name);
		}
	}

	/**
	 * Runs the ident server while the connection registers, when "useidentserver" asks for it.
	 */
	private synchronized void startIdent() {
		if (ident != null || !getBooleanProperty("useidentserver")) {
			return;
		}
		ident = new IdentServer(this, userName(settings()));
		String port = getProperty("identport");
		ident.start(IntLists.parse(port, 113)[0]);
	}

	private synchronized void stopIdent() {
		if (ident != null) {
			ident.stop();
			ident = null;
		}
	}

	/**
	 * The local and the server's port of the connection to the server, or null without one.
	 */
	int[] localPorts() {
		Socket current = socket;
		return current == null ? null : new int[] { current.getLocalPort(), current.getPort() };
	}

	private static boolean containsIgnoreCase(List<String> names, String name) {
		for (String each : names) {
			if (each.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private void whoisUser(IrcLine line) {
		String who = line.param(1);
		String info = line.param(2) + '@' + line.param(3) + ' ' + line.last();
		QuerySource query = findQuery(who);
		if (query != null) {
			query.setWhois(info);
		}
		for (ChannelInfo channel : channels.values()) {
			if (channel.hasNick(who)) {
				channel.whoisUpdated(who, info);
			}
		}
		show(line);
	}

	private void channelList(IrcLine line, boolean entry, boolean bans) {
		ChannelInfo channel = findChannel(line.param(1));
		if (channel == null) {
			show(line);
			return;
		}
		if (entry && bans) {
			channel.banListAdd(line.param(2), line.param(3));
		}
		else if (entry) {
			channel.inviteListAdd(line.param(2), line.param(3));
		}
		else if (bans) {
			channel.banListEnd();
		}
		else {
			channel.inviteListEnd();
		}
	}

	/**
	 * The channel list a LIST reply goes to, opened if there is none.
	 */
	ChannelListSource currentList() {
		return createChannelList();
	}

	/* ------------------------------------------------------------------ */
	/* Servers */

	/**
	 * Moves the connection to another server: { host, port, nick, user, real name, password,
	 * channels }, empty fields keeping what they were.
	 */
	void changeServer(String[] server) {
		if (state == STATE_DISCONNECTED) {
			useServer(server);
			connect();
		}
		else {
			pendingServer = server;
			quit(getProperty("quitmessage"));
			if (state == STATE_DISCONNECTED) {
				pendingServer = null;
				useServer(server);
				connect();
			}
		}
	}

	private void useServer(String[] server) {
		host = server[0];
		if (server[1].length() > 0) {
			ports = IntLists.parse(server[1], 6667);
		}
		IrcSettings old = settings();
		settings = new IrcSettings(or(server[2], old.getNick()), old.getAltNick(), or(server[4], old.getRealName()),
				or(server[3], old.getUserName()), or(server[5], old.getPassword()), old.getCharset(), old.getFlags(),
				old.getCommands(), server[6].length() > 0 ? TextUtil.tokenize(server[6].replace(',', ' '))
						: old.getChannels());
		nick = null;
		userQuit = false;
	}

	/**
	 * Opens a further connection to a server (see changeServer for the fields), when the
	 * "multiserver" parameter allows it.
	 */
	IrcConnection newServer(String[] server) {
		if (!getBooleanProperty("multiserver")) {
			report(text(IrcCoreIds.INTERPRETOR_MULTISERVER_DISABLED));
			return null;
		}
		IrcConnection added = new IrcConnection(root, server[0], ports, settings());
		added.useServer(server);
		connections.add(added);
		if (root.opened) {
			added.added();
		}
		added.connect();
		return added;
	}

	private static String or(String value, String otherwise) {
		return value.length() > 0 ? value : otherwise;
	}

	/* ------------------------------------------------------------------ */
	/* Helpers */

	private IrcSettings settings() {
		IrcSettings current = settings;
		if (current == null) {
			current = new IrcSettings(null, null, null, null, null, "auto", 0, null, null);
		}
		return current;
	}

	private static String firstNick(IrcSettings identity) {
		String wanted = identity.getNick();
		if (wanted == null || wanted.length() == 0) {
			wanted = identity.getAltNick();
		}
		return (wanted == null || wanted.length() == 0) ? "guest" : wanted;
	}

	/**
	 * The nick to try when the last one is taken: the alternative nick, then the nick with a
	 * number.
	 */
	private String nextNick() {
		IrcSettings identity = settings();
		nickAttempt++;
		String alternative = identity.getAltNick();
		String first = firstNick(identity);
		if (nickAttempt == 1 && alternative != null && alternative.length() > 0
				&& !alternative.equalsIgnoreCase(first)) {
			return alternative;
		}
		return first + nickAttempt;
	}

	private static String userName(IrcSettings identity) {
		String name = identity.getUserName();
		if (name == null || name.length() == 0) {
			name = firstNick(identity);
		}
		StringBuilder clean = new StringBuilder();
		for (int i = 0; i < name.length() && clean.length() < 10; i++) {
			char c = name.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-') {
				clean.append(c);
			}
		}
		return clean.length() == 0 ? "user" : clean.toString();
	}

	private byte[] encode(String text) {
		String charset = settings().getCharset();
		if (charset == null || "auto".equalsIgnoreCase(charset)) {
			return text.getBytes(StandardCharsets.UTF_8);
		}
		try {
			return text.getBytes(Charset.forName(charset));
		}
		catch (RuntimeException e) {
			return text.getBytes(StandardCharsets.UTF_8);
		}
	}

	/**
	 * Decodes a line: in its character set, or with "auto" as UTF-8 when it is valid UTF-8 and
	 * as ISO-8859-1 when it is not.
	 */
	String decode(byte[] bytes) {
		String charset = settings().getCharset();
		if (charset != null && !"auto".equalsIgnoreCase(charset)) {
			try {
				return new String(bytes, Charset.forName(charset));
			}
			catch (RuntimeException e) {
				// unknown character set: read as auto
			}
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		}
		catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	private static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}

	private static void closeQuietly(Socket closing) {
		if (closing == null) {
			return;
		}
		try {
			closing.close();
		}
		catch (IOException e) {
			// already closed
		}
	}
}
