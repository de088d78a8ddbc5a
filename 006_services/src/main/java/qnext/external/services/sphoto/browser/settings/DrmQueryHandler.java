/*
 * Forwards skin query actions to a DrmSettingsPanel: only the first element of the collection is
 * used, its string form naming the setting to flip, after which the panel fires an update; an
 * empty collection changes nothing.
 */
package qnext.external.services.sphoto.browser.settings;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;

import qnext.external.services.common.gui.skin.SkinActionRouter;

/**
 * Toggles the setting named by a query result in the settings panel.
 */
public class DrmQueryHandler extends SkinActionRouter
{
    private final DrmSettingsPanel settings;

    public DrmQueryHandler(DrmSettingsPanel settings)
    {
        this.settings = settings;
    }

    // basic query result management
    @Override
    protected void onAction(InstanceQuery query, Collection to)
    {
        Iterator iterator = to.iterator();

        if (iterator.hasNext())
        {
            Object item = iterator.next();
            String key = item.toString();
            settings.toggle(key);
            settings.fireUpdate();
        }
    }

    @Override
    protected String getApplicationName()
    {
        // Actions are routed under the same base prefix as the DRM skin keys.
        return DrmSettingsKeys.getInstance().getBasePrefix();
    }
}
