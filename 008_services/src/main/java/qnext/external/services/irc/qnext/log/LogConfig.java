/*
 * Reads the connection context's parameters under the log: prefix and supplies the log parameter
 * definitions.
 */
package qnext.external.services.irc.qnext.log;

import qnext.external.services.irc.core.ChannelContext;
import qnext.external.services.irc.core.PrefixedParamStore;
import qnext.external.services.irc.qnext.params.ParamDefinitions;
import qnext.external.services.irc.qnext.params.ParamSource;

public class LogConfig extends PrefixedParamStore implements ParamSource
{
    private static final String logPrefix = "log:";
    protected ParamDefinitions settings;

    public LogConfig(final ChannelContext context) {
        super(context, "log:");
    }

    /**
     * The definitions are created on the first request, and the same LogSettings instance is
     * returned on every later call.
     */
    public ParamDefinitions getDefinitions() {
        if (this.settings == null) {
            this.settings = new LogSettings();
        }
        return this.settings;
    }
}
