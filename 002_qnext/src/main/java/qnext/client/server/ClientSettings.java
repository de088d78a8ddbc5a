/*
 * Holds one account's window options, starting from the defaults (group view, ask on close, action
 * 1, warn on close), and writes them as nested XML lines through the server's line writer. The
 * changed flag is set only by callers through setOptionsChanged; writing clears it.
 */
package qnext.client.server;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * An account's window options, kept in config.xml under the account's options element: the
 * contact view, whether closing the main window asks first, what closing does (0 closes the
 * application, 1 minimizes it) and whether to warn about open connections on close.
 */
public class ClientSettings
{
	private String contactDisplay = "group";
	private boolean showOnClose = true;
	private int closeAction = 1;
	private boolean warnOnClose = true;
	private boolean optionsChanged = false;

	public String getDefaultView()
	{
		return contactDisplay;
	}

	public void setContactDisplay(String display)
	{
		// Null, empty or all-blank values are ignored and the previous view is kept. Other values
		// are stored trimmed, so " list " becomes "list".
		if (display != null && display.trim().length() > 0) contactDisplay = display.trim();
	}

	public void setCurrentView(String view)
	{
		setContactDisplay(view);
	}

	public boolean isCloseAsk()
	{
		return showOnClose;
	}

	public void setShowOnClose(boolean show)
	{
		showOnClose = show;
	}

	public int getCloseAction()
	{
		return closeAction;
	}

	public void setCloseAction(int action)
	{
		// No range check: any int is stored and later written as is.
		closeAction = action;
	}

	public boolean isWarningEnabled()
	{
		return warnOnClose;
	}

	public void setWarningEnabled(boolean warn)
	{
		warnOnClose = warn;
	}

	/**
	 * Sets the same field as setWarningEnabled.
	 */
	public void setWarnOnClose(boolean warn)
	{
		warnOnClose = warn;
	}

	/**
	 * Quiet: closing never warns about open connections.
	 */
	public boolean isQuietMode()
	{
		return !warnOnClose;
	}

	public void setOptionsChanged(boolean changed)
	{
		optionsChanged = changed;
	}

	public boolean isOptionsChanged()
	{
		return optionsChanged;
	}

	/**
	 * Writes the options element, read back by ConfigHandler.
	 */
	public void writeSettings(QNextServer server, OutputStreamWriter out, int depth) throws IOException
	{
		server.writeConfigLine(out, depth, "<options>");
		server.writeConfigLine(out, depth + 1, "<contacts>");
		// Each nesting level is one step deeper than its parent: options at depth, contacts and
		// close at depth + 1, their values at depth + 2.
		server.writeConfigLine(out, depth + 2, "<display>" + contactDisplay + "</display>");
		server.writeConfigLine(out, depth + 1, "</contacts>");
		server.writeConfigLine(out, depth + 1, "<close>");
		server.writeConfigLine(out, depth + 2, "<show>" + showOnClose + "</show>");
		server.writeConfigLine(out, depth + 2, "<action>" + closeAction + "</action>");
		server.writeConfigLine(out, depth + 2, "<warn>" + warnOnClose + "</warn>");
		server.writeConfigLine(out, depth + 1, "</close>");
		server.writeConfigLine(out, depth, "</options>");
		// The flag is cleared only after every line is written, so if a write throws it stays set.
		optionsChanged = false;
	}
}
