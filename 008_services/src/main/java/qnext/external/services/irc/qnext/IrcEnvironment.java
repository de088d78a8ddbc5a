/*
 * Supplies what every IRC service needs: skin, service configuration and base API for the session
 * builder, and the channel cache used by the logger plugin.
 */
package qnext.external.services.irc.qnext;

import qnext.external.services.irc.qnext.cache.ChannelCache;
import qnext.external.services.irc.qnext.params.ParamStore;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public interface IrcEnvironment {
    public BaseAPI getBaseApi();
    public SkinAPI getSkin2();
    public ParamStore getServiceConfig();
    public ChannelCache getCache();
}
