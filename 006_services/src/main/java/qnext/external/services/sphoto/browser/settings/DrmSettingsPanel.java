/*
 * Backs the DRM settings dialog: boolean settings are stored as the strings "true" and "false"
 * through the inherited property methods, and onLoaded looks up the slider, label, checkbox, text
 * field and OK button by the keys of DrmSettingsKeys. The quality slider indexes QUALITY_LABELS,
 * and the label beside it shows the chosen entry. The component getters return null until onLoaded
 * has run.
 */
package qnext.external.services.sphoto.browser.settings;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceTextField;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.skin.ComponentSkin;
import qnext.external.services.common.gui.skin.SkinPanel;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;

public class DrmSettingsPanel extends SkinPanel
{
    /**
     * Indexed by slider position, from 0 for the smallest limit to 5 for no limit; onLoaded sets
     * the slider maximum from this length.
     */
    private static final String[] QUALITY_LABELS = new String[]
    {
        "(640 x 480)", "(800 x 600)", "(1024 x 768)",
        "(1280 x 1024)", "(1600 x 1200)", "(no limit)"
    };

    public final static String WATERMARK_ENABLED = "WatermarkEnabled";
    public final static String DRM_ENABLED = "DRMEnabled";
    public final static String ORIGINAL_DOWNLOAD_FORBIDDEN = "OriginalDownloadForbidden";


    private InstanceSlider qualitySlider;
    private InstanceTextField watermarkField;
    private InstanceCheckBox watermarkCheckBox;
    private InstanceButton okButton;
    private String title;


    public InstanceSlider getQualitySlider()
    {
        return qualitySlider;
    }

    public InstanceTextField getWatermarkField()
    {
        return watermarkField;
    }

    public InstanceButton getOkButton()
    {
        return okButton;
    }


    public String getTitle()
    {
        return title;
    }

    public boolean getBoolean(String key)
    {
        // Boolean.valueOf yields true only for "true" in any letter case, so a missing or other
        // value reads as false.
        return Boolean.valueOf(getProperty2(key)).booleanValue();
    }

    public boolean setBoolean(String key, boolean value)
    {
        return updateProperty(key, String.valueOf(value));
    }

    public void toggle(String key)
    {
        // Reads, then writes, with no lock: a stored "TRUE" reads as true and is written back as
        // "false"; the result of updateProperty is dropped here.
        setBoolean(key, !getBoolean(key));
    }

    @Override
    protected ComponentSkin getComponentSkin()
    {
        return DrmSettingsKeys.getInstance();
    }

    public InstanceCheckBox getWatermarkCheckBox()
    {
        return watermarkCheckBox;
    }

    @Override
    protected void onLoaded()
    {
        super.onLoaded();
        DrmSettingsKeys key = DrmSettingsKeys.getInstance();
        qualitySlider = (InstanceSlider) findComponent(key.sliderKey);
        final InstanceLabel qualityLabel = (InstanceLabel) findComponent(key.selectedQualityLabelKey);
        watermarkCheckBox = (InstanceCheckBox) findComponent(key.watermarkCheckBoxKey);
        watermarkField = (InstanceTextField) findComponent(key.watermarkFieldKey);
        okButton = (InstanceButton) findComponent(key.okButtonKey);

        // set up the dialog title
        title = SkinStrings.getStringFromApi(getSkinApi(), SkinLocalePhoto.drmTitleKey);

        // connect listener
        ChangeListener sliderListener = new ChangeListener()
        {
            // The listener ignores its event, which lets onLoaded call it directly with null to
            // fill the label.
            public void stateChanged(ChangeEvent event)
            {
                // The slider value is used directly as the array index, e.g. 2 shows "(1024 x
                // 768)".
                String qualityText = QUALITY_LABELS[qualitySlider.getValue()];
                qualityLabel.setText(qualityText);
            }
        };

        // set up maximum
        int maximum = QUALITY_LABELS.length - 1;
        // The maximum is 6 - 1 = 5, the last index of QUALITY_LABELS.
        qualitySlider.setMaximum(maximum);
        qualitySlider.addChangeListener(sliderListener);
        // trigger state change to initialize quality label
        sliderListener.stateChanged(null);
    }

    /**
     * The watermark dialog is modal: its caller reads the answer once it is hidden.
     */
    @Override
    public boolean isStandalone()
    {
        return true;
    }

    // this dialog is always valid
    public boolean isAlwaysValid()
    {
        return true;
    }
}
