package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

/**
 * Perform panel.
 */
public class PerformPanel extends ConfigurablePanel
{
	// skin component fields
    private InstanceTextEdit performTextEdit;
    private InstanceComboBox performComboBox;
    private InstanceCheckBox performCheckBox;

    @Override
    protected SkinComponentBase createTemplate()
    {
        return StartupPerformOptions.getInstance();
    }

    /**
     * Re-retrieves all the objects from the
     * skin layout.
     */
    @Override
    protected void onLoaded()
    {
		super.onLoaded();
		
		// Cast to StartupPerformOptions, the object that createTemplate() returns.
		StartupPerformOptions skin = (StartupPerformOptions)getSkinKeys();
		// get all tab UI objects
		performTextEdit = 
		    (InstanceTextEdit)findComponent(skin.COMMANDS_KEY);
		performComboBox = 
            (InstanceComboBox)findComponent(skin.NETWORKS_KEY);
		performCheckBox = 
            (InstanceCheckBox)findComponent(skin.ENABLE_KEY);
    }
    
    public InstanceTextEdit getPerformTextEdit() { return performTextEdit; }
    public InstanceComboBox getPerformComboBox() { return performComboBox; }
    
    /**
     * Throws NullPointerException if called before onLoaded().
     */
    public boolean isPerformSelected()
    {
    	return performCheckBox.isSelected();
    }
    
    /**
     * Sets perform checkbox state.
     * Needs to ensure, that <code>firePerformListeners()</code> method
     * is fired as well when state is set.
     * @param state
     *  Boolean state
     */
    public void setPerformSelected(boolean state)
    {
        // The listeners below run even when the property did not change.
        if (true == updateProperty("PerformCheckboxSelected", String.valueOf(state)))
        {
            fireUpdate();
        }
        firePerformListeners();
    }

    /**
     * Fires all action listeners that are attached to checkbox,
     * as a button push would.
     */
    private void firePerformListeners()
    {
        // Each listener is called directly with an ACTION_PERFORMED event whose command is null.
        ActionListener[] list = performCheckBox.getActionListeners();
        for (int i = 0; i < list.length; i++)
        {
            list[i].actionPerformed(
                new ActionEvent(
                    getEventSource(),
                    ActionEvent.ACTION_PERFORMED,
                    null));
        }
    }

    /**
     * Sets buttons state according to 
     * selected item state inside combo box.
     * 
     * @param state
     *  Boolean state
     */
    public void setComboBoxItemSelected(boolean state)
    {
        // Fires an update only when the stored value actually changed.
        if (true == updateProperty("ComboBoxItemSelected", String.valueOf(state)))
        {
            fireUpdate();
        }
    }
}
