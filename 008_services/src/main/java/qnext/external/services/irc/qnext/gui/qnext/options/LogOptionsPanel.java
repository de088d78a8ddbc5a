/*
 * Looks up the logging panel's checkboxes from the LoggingOptions skin when the layout loads and
 * hands them out directly, so callers read and change their state themselves. Every getter returns
 * null until onLoaded has run.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

/**
 * Logging panel
 */
public class LogOptionsPanel extends ConfigurablePanel
{
	// skin component fields
    private InstanceCheckBox logCheckBox;
    private InstanceCheckBox timestampCheckBox;
    private InstanceCheckBox beepCheckBox;
    private InstanceCheckBox flashCheckBox;
	private InstanceCheckBox ignoreCheckBox;
	private InstanceCheckBox highlightCheckBox;

    @Override
    protected SkinComponentBase createTemplate()
    {
        return LoggingOptions.getInstance();
    }
    
    /**
     * Re-retrieves all the objects from the
     * skin layout.
     */
    @Override
    protected void onLoaded()
    {
		super.onLoaded();
		
		// The cast assumes getSkinKeys returns the LoggingOptions instance supplied by
		// createTemplate.
		LoggingOptions skin = (LoggingOptions)getSkinKeys();
		// get all tab UI objects
		logCheckBox = 
		    (InstanceCheckBox)findComponent(skin.enableKey);
		// The pairing of fields to keys is fixed only here. For example, timestampCheckBox is
		// filled from logPublicsKey and highlightCheckBox from stripCodesKey, so keep these lines
		// in step with the skin keys.
		timestampCheckBox = 
		    (InstanceCheckBox)findComponent(skin.logPublicsKey);
		beepCheckBox = 
		    (InstanceCheckBox)findComponent(skin.logPrivatesKey);
		flashCheckBox = 
		    (InstanceCheckBox)findComponent(skin.logStatusKey);
		ignoreCheckBox =
			(InstanceCheckBox)findComponent(skin.timestampKey);
		highlightCheckBox =
			(InstanceCheckBox)findComponent(skin.stripCodesKey);
    }
    
	public InstanceCheckBox getLogCheckBox() { return logCheckBox; }
    public InstanceCheckBox getTimestampCheckBox() { return timestampCheckBox; }
	public InstanceCheckBox getBeepCheckBox() { return beepCheckBox; }
    public InstanceCheckBox getFlashCheckBox() { return flashCheckBox; }
	public InstanceCheckBox getHighlightCheckBox() { return highlightCheckBox; }
	public InstanceCheckBox getIgnoreCheckBox() { return ignoreCheckBox; }
}
