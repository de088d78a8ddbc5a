package qnext.client.live;

import com.zalrelix.utility.Toolbox;

import java.awt.Window;
import java.util.Hashtable;
import java.util.StringTokenizer;

import qnext.client.server.QNextServer;
import qnext.client.url.QNURL;
import qnext.client.user.ClientTreeNode;
import qnext.wizard.newzone.CreateZoneWizard;

/**
 * Handles the zone based meta-commands from the HTTP service.
 */
public final class HTTPCommandParser
{
	/**
	 * Prefix that marks a URL as a command; processURL returns false for anything else so the
	 * caller can load it as a normal page.
	 */
	protected static final String QNEXT_PROTOCOL = "http://qncmd/";
	private QNextServer server;
	private static final String CMD_ZONE_TO                  = "zoneto";
	private static final String KEY_UID                      = "uid";
	private static final String KEY_NAME                     = "name";
	private static final String CMD_ADD_USER                 = "adduser";
	private static final String CMD_QUICKSTART               = "quickstart";
	private static final String CMD_FEEDBACK                 = "feedback";
	private static final String CMD_START_CREATE_ZONE        = "startcreatezone";
	private static final String KEY_TYPE                     = "type";
	private static final String CMD_OPEN_BROWSER             = "openbrowser";
	private static final String KEY_TARGET                   = "target";

	public HTTPCommandParser(QNextServer server)
	{
		this.server = server;
	}

	private void handleZoneTo(Hashtable params)
	{
		int uid = Integer.parseInt(getParam(params, KEY_UID));
		String label = getParam(params, KEY_NAME);
		String target = "qn://" + uid + "/" + label;

		server.getLiveFrame().openUrl(target);
	}

	private void handleAddUser(Hashtable params)
	{
		Toolbox.invokeLater(new Runnable()
		{
			public void run()
			{
				server.qnextApp.getUserTree().showProperties((ClientTreeNode) null, (Window) null);
			}
		});
	}

	private void handleFeedback(Hashtable params)
	{
		Toolbox.invokeLater(new Runnable()
		{
			public void run()
			{
				server.qnextApp.getMainMenu().performAction(303, null);
			}
		});
	}

	private void handleQuickstart(Hashtable params)
	{
		Toolbox.invokeLater(new Runnable()
		{
			public void run()
			{
				server.getQuickstart().show();
			}
		});
	}

	private void handleStartCreateZone(Hashtable params)
	{
		// The jar name in the type parameter is mapped to a service ID, ignoring case. native.jar
		// and gtc.jar share one ID, and a missing or unlisted type leaves the ID null when it is
		// passed to the wizard.
		final String type = getParam(params, KEY_TYPE);
		String serviceID = null;
		
		if (type != null)
		{
			if (type.equalsIgnoreCase("backgammon.jar"))
			{
				serviceID = "PLBACKGAMMONSRV";
			}
			else if (type.equalsIgnoreCase("checkers.jar"))
			{
				serviceID = "PLCHECKSRV";
			}
			else if (type.equalsIgnoreCase("chess.jar"))
			{
				serviceID = "PLCHESSSRV";
			}
			else if (type.equalsIgnoreCase("filetransfer.jar"))
			{
				serviceID = "PLFTSRV";
			}
			else if (type.equalsIgnoreCase("go.jar"))
			{
				serviceID = "PLGOSRV";
			}
			else if (type.equalsIgnoreCase("irc.jar"))
			{
				serviceID = "PLIRCSRV";
			}
			else if (type.equalsIgnoreCase("jukebox.jar"))
			{
				serviceID = "PLJBSRV";
			}
			else if (type.equalsIgnoreCase("native.jar"))
			{
				serviceID = "PLCHTSRV";
			}
			else if (type.equalsIgnoreCase("photo.jar"))
			{
				serviceID = "PLPHTSRV";
			}
			else if (type.equalsIgnoreCase("poker.jar"))
			{
				serviceID = "PLPOKERSRV";
			}
			else if (type.equalsIgnoreCase("gtc.jar"))
			{
				serviceID = "PLCHTSRV";
			}
		}
		
		// Copied into a final local so the anonymous Runnable can read it.
		final String serviceIdentification = serviceID;

		Toolbox.invokeLater(new Runnable()
		{
			public void run()
			{
				CreateZoneWizard wizard = new CreateZoneWizard(server, server.skin, server.getMainFrame(), null, serviceIdentification);
				wizard.showAndGetZone();
			}
		});
	}

	private void handleOpenBrowser(Hashtable params)
	{
		String target = getParam(params, KEY_TARGET);

		// Only http and https targets reach the browser; null targets and other schemes are
		// dropped silently.
		if (isWebURL(target))
		{
			server.nativeLink.activateBrowser(target);
		}
	}

	private static boolean isWebURL(String target)
	{
		if (target == null)
		{
			return false;
		}

		String lower = target.trim().toLowerCase();

		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public void processCommand(String command, Hashtable params)
	{
		try
		{
			// Names are compared ignoring case; an unknown command does nothing.
			if (command.equalsIgnoreCase(CMD_ZONE_TO))
			{
				handleZoneTo(params);
			}
			else if (command.equalsIgnoreCase(CMD_ADD_USER))
			{
				handleAddUser(params);
			}
			else if (command.equalsIgnoreCase(CMD_QUICKSTART))
			{
				handleQuickstart(params);
			}
			else if (command.equalsIgnoreCase(CMD_START_CREATE_ZONE))
			{
				handleStartCreateZone(params);
			}
			else if (command.equalsIgnoreCase(CMD_FEEDBACK))
			{
				handleFeedback(params);
			}
			else if (command.equalsIgnoreCase(CMD_OPEN_BROWSER))
			{
				handleOpenBrowser(params);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	private String getParam(Hashtable params, String name)
	{
		return (String) params.get(name);
	}

	private Hashtable parseParams(String params)
	{
		Hashtable hash = new Hashtable();

		// An empty query yields no tokens and so an empty table.
		StringTokenizer paramTokenizer = new StringTokenizer(params, "&");
		String param;

		while (paramTokenizer.hasMoreTokens())
		{
			param = paramTokenizer.nextToken();

			// Each token must hold '='. Without one, indexOf returns -1, substring throws and the
			// rest of the query is not handled. Keys are lowercased so the lowercase KEY_
			// constants match any case used in the URL, and a repeated key keeps its last value.
			int pos = param.indexOf("=");

			String key = QNURL.paramDecode(param.substring(0, pos)).toLowerCase();

			String value = QNURL.paramDecode(param.substring(pos + 1));

			hash.put(key, value);
		}

		return hash;
	}

	
	public boolean isCommandURL(String url)
	{
		return url.startsWith(QNEXT_PROTOCOL);
	}
	
	public void processExternal(String url)
	{
		server.nativeLink.activateBrowser(url);
	}
	
	public boolean processURL(String url)
	{
		System.out.println("Process URL Request: '" + url + "'");
		if (isCommandURL(url))
		{
			try
			{
				String remaining = url.substring(QNEXT_PROTOCOL.length());
				
				int qPos = remaining.indexOf("?");
				String command = qPos >= 0 ? remaining.substring(0, qPos) : remaining;
				String params = qPos >= 0 ? remaining.substring(qPos + 1) : "";
				
				System.out.println("Command: " + command + ", Params: " + params);
				processCommand(command, parseParams(params));
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		else
		{
			return false;
		}
		
		// True means only that the URL was a command, even if handling it failed.
		return true;
	}
}
