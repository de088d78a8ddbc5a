/*
 * Answers the platform's identity queries for the IRC server side, taking every name, version and
 * icon from the shared IrcConfig instance. The server, client and configuration versions are all
 * the same runtime version.
 */
package qnext.external.services.irc;

import javax.swing.Icon;

import qnext.external.services.irc.qnext.config.IrcConfig;
import qnext.services.DefaultServer;

/**
 * <B>IRCService</B> implements the barest functionality
 * needed by a qnext Server.
 */
public class IRCService extends DefaultServer {

    private final static IrcConfig constants = IrcConfig.getInstance();

    public String getName() {
        return constants.getLocationName(3);
    }

    public String getIdentification() {
        return constants.getServerName();
    }

    public String getVersion() {
        return constants.getRuntimeVersion();
    }

    public String getClientIdentification() {
        return constants.getClientName();
    }

    public String getClientVersion() {
        return constants.getRuntimeVersion();
    }

    public String getConfigurationIdentification() {
        return constants.getConfigName();
    }

    public String getConfigurationVersion() {
        return constants.getRuntimeVersion();
    }

    public Icon getConfigurationIcon() {
        return loadIcon(1);
    }

    public Icon getWizardIcon() {
        return loadIcon(2);
    }

    public Icon getContactIcon() {
        return loadIcon(3);
    }

    private Icon loadIcon(int imageSize) {
        // Each icon getter passes its own size number here, and the icon is looked up relative to
        // this object's runtime class.
        return constants.getIcon(getClass(), imageSize);
    }
}
