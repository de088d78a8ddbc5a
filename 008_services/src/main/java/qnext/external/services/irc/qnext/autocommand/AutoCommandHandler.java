/*
 * Runs as a connection plugin that, once a server connection is up, sends the user's saved command
 * lists through the connection's status source. Items whose network is "All" go out first for
 * every server. Then the connected host is looked up in the server list, and the items whose
 * network matches that server's group, ignoring case, are sent. The perform list and the server
 * list must be supplied through attachList and setConfig before a connection opens, because both
 * are read without null checks.
 */
package qnext.external.services.irc.qnext.autocommand;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.StatusSource;
import qnext.external.services.irc.core.plugin.IrcPlugin;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.config.perform.PerformList;
import qnext.external.services.irc.qnext.gui.qnext.config.perform.PerformListener;

/**
 * Sends the configured perform commands when a server connection is opened.
 */
public class AutoCommandHandler extends IrcPlugin implements PerformListener {
    private IrcServerList m_ServerList;
    private PerformList m_Options;
    private static final boolean DEBUG = false;

    public AutoCommandHandler(IrcConnection uplink) {
        super(uplink);
    }

	/*
	 * @see qnext.external.services.irc.core.plugin.IrcPlugin#sourceOpened(qnext.external.services.irc.core.IrcConnection)
	 */
	@Override
	public void connectionEstablished(IrcConnection event) {
        // The instanceof test is false only for a null event, so this returns on null.
        if(false == event instanceof IrcConnection) {
            return;
        }
        
        // With perform disabled nothing is sent, not even the "All" items.
        if(false == m_Options.isEnabled()) {
            return;
        }
        // Send the commands of the "All" group first, regardless of the server
        sendAllCommands(event);
        String host = event.getHost();
        IrcServerList.IrcServer server = m_ServerList.findByHost(host);
        
        String group = null;
        
        // Try to find the server in the server list
        if(server != null) {
            group = server.getGroup();
        }
        
        // A host missing from the server list, or a server with no group, leaves group null, so
        // only the "All" items are sent.
        if(group != null) {
            for(int k2 = 0; k2 < m_Options.getItems().length; k2++) {
                try {
                    if(group.equalsIgnoreCase(m_Options.getItems()[k2].getNetwork())) {
                    	String[] commands = m_Options.getItems()[k2].getCommands();
                        sendCommands(event, commands);
                    }
                }
                catch(Exception except) {
                	// A failing item is logged and skipped, so the remaining items are still
                	// tried.
                	DebugLog.log(except, LogLevel.ERROR);  
                }
            }
        }
	}

    private static void sendCommands(IrcConnection uplink, String[] commands) {
        StatusSource source = uplink.getStatusSource();
        // Commands go out in array order, one string per call.
        for(int i = 0; i < commands.length; i++) {
            source.sendString(commands[i]);
        }
    }
    
    private void sendAllCommands(IrcConnection uplink) {
        for(int i = 0; i < m_Options.getItems().length; i++) {
            try {
                if("All".equalsIgnoreCase(m_Options.getItems()[i].getNetwork())) {
                    sendCommands(uplink, m_Options.getItems()[i].getCommands());
                }
            }
            catch(Exception except) {
                DebugLog.log(except, LogLevel.ERROR); 
            }
        }
    }

    public void setConfig(IrcServerList config) {
        m_ServerList = config;
    }
    
    public void attachList(PerformList list) {
        m_Options = list;
    }
}
