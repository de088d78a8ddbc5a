/*
 * Lazily created singleton that supplies the DRM skin's component keys, each built once at
 * construction by appending a fixed suffix to getPrefix(), with PhotoConfig as skin source and
 * "DRM" as skin name.
 */
package qnext.external.services.sphoto.browser.settings;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.wizard.config.ConfigPanelSkinBase;
import qnext.external.services.sphoto.core.PhotoConfig;

/**
 * Holds default keys for DRM configuration dialog.
 */
public class DrmSettingsKeys extends ConfigPanelSkinBase
{
    public final String sliderKey = getPrefix() + "Slider.Quality";
    public final String selectedQualityLabelKey = getPrefix() + "Label.SelectedQuality";
    public final String selectedQualityDisabledKey = getPrefix() + "Label.SelectedQuality.Disabled";
    public final String watermarkFieldKey = getPrefix() + "TextField.WaterMark";
    public final String watermarkCheckBoxKey = getPrefix() + "CheckBox.WaterMark";
    public final String okButtonKey = getPrefix() + "Button.OK";

    private static DrmSettingsKeys instance;

    @Override
    protected BaseService getSkinSource()
    {
        return PhotoConfig.getInstance();
    }

    @Override
    protected String getSkinName()
    {
        return "DRM";
    }

    private DrmSettingsKeys()
    {
    }

    /**
     * Synchronized so the null check and the creation happen under one lock, giving every caller
     * the same instance.
     */
    public static synchronized DrmSettingsKeys getInstance()
    {
        if (null == instance)
        {
            instance = new DrmSettingsKeys();
        }

        return instance;
    }

}
