package qnext.external.services.irc.qnext.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.SourceListener;
import qnext.external.services.irc.qnext.support.TextUtil;

public abstract class AbstractChatLogger implements SourceListener {

	protected LoggerPlugin settings;

	protected IrcSource source;

	private String nickPrefix = "<";

	private String nickPostfix = ">";

	protected BufferedWriter writer;

	protected static final int STATE_LOGGING = 1;

	protected static final int STATE_PAUSED = 2;

	protected static final int STATE_CLOSED = 3;

	protected int state = STATE_PAUSED;

	protected boolean open = false;

	private static final boolean debug = false;

	public AbstractChatLogger(LoggerPlugin settings, IrcSource source) {
		this.settings = settings;
		this.source = source;
		try {
			this.nickPrefix = (String) settings.getGlobalSetting("nickprefix");
			this.nickPostfix = (String) settings.getGlobalSetting("nickpostfix");
		} catch (NullPointerException e) {
			// Keep the default prefix/postfix
		}
		source.addListener(this);
	}

	protected void onOpen() {

	}

	protected boolean isAppend() {
		return true;
	}

	protected void openLog() {
		try {

			File logdir = settings.getLogDirectory();
			String name = qnext.external.services.irc.qnext.support.DefaultFileActions
					.encodeSpaces(getFileBaseName()) + '.' + getExtension();
			File logfile = new File(logdir, name);

			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logfile, isAppend())));
			open = true;
		} catch (IOException e) {
			open = false;
			DebugLog.log(e, LogLevel.ERROR);
		}
	}

	protected String getFileBaseName() {
		String name = source.getConnection().getName();
		return name + '_' + source.getName();
	}

	protected String getExtension() {
		return (String) settings.getSetting("extension");
	}

	public void start() {
		if (!open) {
			openLog();
		}
		if (open) {
			state = STATE_LOGGING;
			writeHeader();
		}
	}

	public void pause() {
		writeFooter();
		state = STATE_PAUSED;
	}

	public void close() {
		source.removeListener(this);
		try {
			if (state != STATE_CLOSED) {
				pause();
				if (open) {
					writer.close();
				}

			}
			open = false;
			state = STATE_CLOSED;
		} catch (IOException e) {
			DebugLog.log(e, LogLevel.ERROR);
		}
	}

	// Convenience methods for string loading
	public String getText(int number) {
		return settings.getFormatter().getMessageById(number);
	}

	public String getMessageWithArg(int number, String subst) {
		return settings.getFormatter().getMessageWithArg(number, subst);
	}

	public String getMessageWithTwoArgs(int number, String subst1, String subst2) {
		return settings.getFormatter().getMessageWithTwoArgs(number, subst1, subst2);
	}

	public String getMessageWithThreeArgs(int number, String subst1, String subst2, String subst3) {
		return settings.getFormatter().getMessageWithThreeArgs(number, subst1, subst2, subst3);
	}

	/**
	 * Implements SourceListener
	 */
	public void clear(IrcSource source) {

	}

	protected void writeLine(String text, int color, boolean bold, boolean italic) {
		if (state != STATE_LOGGING) {
			return;
		}
		String formatted = text;

		if (color != 1) {
			formatted = '\u0003' + Integer.toString(color) + formatted;
		}
		if (bold) {
			formatted = '\u0002' + formatted;
		}
		if (italic) {
			formatted = '\u0019' + formatted;
		}
		// Strips out color codes
		if ((Boolean) settings.getSetting("stripcolorcodes")) {
			formatted = TextUtil.formatColors(formatted);
		}

		try {
			if ((Boolean) settings.getSetting("showtimestamp")) {
				Calendar cal = Calendar.getInstance();
				String hours = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
				if (hours.length() == 1) {
					hours = '0' + hours;
				}
				String minutes = Integer.toString(cal.get(Calendar.MINUTE));
				if (minutes.length() == 1) {
					minutes = '0' + minutes;
				}
				formatted = '[' + hours + ':' + minutes + "] " + formatted;
			}
			writer.write(formatted);
			writer.newLine();
		} catch (IOException e) {
			DebugLog.log(e, LogLevel.ERROR);
		}
	}

	protected void writeTyped(String text, int color) {
		writeLine(text, color, false, false);
	}

	protected void writeMessage(String text) {
		writeLine(text, 1, false, false);
	}

	/**
	 * Writes raw text w/o formatting into log
	 */
	protected void writeRaw(String s) {
		if (state != STATE_LOGGING) {
			return;
		}
		try {
			writer.write(s);
			writer.newLine();
		} catch (IOException e) {
			DebugLog.log(e, LogLevel.ERROR);
		}
	}

	protected void writeHeader() {
		if (state != STATE_LOGGING) {
			return;
		}
		try {
			writer.newLine();
			String head = TextUtil.sessionStart();
			writer.write(head);
			writer.newLine();
		} catch (IOException e) {
			DebugLog.log(e, LogLevel.ERROR);
		}
	}

	protected void writeFooter() {
		if (state != STATE_LOGGING) {
			return;
		}
		try {
			String foot = TextUtil.sessionEnd();
			writer.write(foot);
			writer.newLine();
		} catch (IOException e) {
			DebugLog.log(e, LogLevel.ERROR);
		}
	}

	/**
	 * Adds nickname to text and writes into log
	 */
	public void messageReceived(String nick, String text, IrcSource source) {
		String prefix = nickPrefix;
		String postfix = nickPostfix;
		String message = TextUtil.wrap(nick, prefix, postfix) + ' ' + text;
		writeMessage(message);
	}

	public void reportReceived(String text, IrcSource source) {
		// Skip qnext report messages
		if (text.startsWith("QNEXT REPORT:")) {
			return;
		}
		writeMessage(text);
	}

	public void noticeReceived(String nick, String text, IrcSource source) {
		writeTyped(TextUtil.wrapDashes(nick) + text, 5);
	}

	public void action(String nick, String text, IrcSource source) {
		writeTyped(nick + ' ' + text, 6);
	}

}
