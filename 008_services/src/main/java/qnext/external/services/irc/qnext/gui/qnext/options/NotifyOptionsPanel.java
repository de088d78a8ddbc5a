/*
 * Binds the notify options panel to the NotifyOptions skin. onLoaded fills the enable checkbox,
 * the notify table and four display checkboxes; the methods below read checkbox state directly but
 * write it through named skin properties. A setter calls fireUpdate only when updateProperty
 * returns true, and the enable checkbox setter also runs that box's action listeners. Fields stay
 * null until onLoaded runs, so no accessor may be used before the layout is loaded.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

/**
 * Notify panel
 */
public class NotifyOptionsPanel extends ConfigurablePanel
{
	// skin component fields
    private InstanceCheckBox notifyCheckBox;
    private InstanceTable table;
    private InstanceCheckBox popupWindowCheckBox;
    private InstanceCheckBox showInActiveCheckBox;
    private InstanceCheckBox displayAddressCheckBox;
    private InstanceCheckBox displayTimeCheckBox;

    @Override
    protected SkinComponentBase createTemplate()
    {
        return NotifyOptions.getInstance();
    }    

    /**
     * Re-retrieves all the objects from the
     * skin layout.
     */
    @Override
    protected void onLoaded()
    {
		super.onLoaded();
		
		// The cast relies on createTemplate having supplied NotifyOptions, and the lookups need
		// super.onLoaded() to have run first.
		NotifyOptions skin = (NotifyOptions)getSkinKeys();
		// get all tab UI objects
		notifyCheckBox = 
		    (InstanceCheckBox)findComponent(skin.ENABLE_KEY);
		table =
	        (InstanceTable)findComponent(skin.TABLE_NOTIFY_KEY);
		popupWindowCheckBox =
		    (InstanceCheckBox)findComponent(skin.POPUP_WINDOW_KEY);
		showInActiveCheckBox =
		    (InstanceCheckBox)findComponent(skin.SHOW_IN_ACTIVE_KEY);
		displayAddressCheckBox = 
		    (InstanceCheckBox)findComponent(skin.DISPLAY_ADDRESS_KEY);
		displayTimeCheckBox = 
		    (InstanceCheckBox)findComponent(skin.DISPLAY_TIME_KEY);
    }
    
    /**
     * The table is returned as is, so callers fill and query it themselves.
     */
    public InstanceTable getTable() { return table; }
    
    public boolean isNotifySelected()
    {
    	return notifyCheckBox.isSelected();
    }
    
    /**
     * Sets notify checkbox state.
     * Needs to ensure, that <code>fireNotifyListeners()</code> method
     * is fired as well when state is set.
     * @param state
     *  Boolean state
     */
    public void setNotifySelected(boolean state)
    {
        if (true == updateProperty("NotifyCheckboxSelected", String.valueOf(state)))
        {
            fireUpdate();
        }
        // Listeners run even when the property update returned false, so code that reacts to the
        // box is refreshed on every call.
        fireNotifyListeners();
    }

    /**
     * Fires all action listeners that are attached to checkbox,
     * as a button push would.
     */
    private void fireNotifyListeners()
    {
        // Each listener gets its own ACTION_PERFORMED event whose source is getEventSource() and
        // whose command is null, delivered in array order on the calling thread.
        ActionListener[] list = notifyCheckBox.getActionListeners();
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
     * selected table item state.
     * 
     * @param state
     *  Boolean state
     */
    public void setTableItemSelected(boolean state)
    {
        if (true == updateProperty("TableItemSelected", String.valueOf(state)))
        {
            fireUpdate();
        }
    }

    public boolean isPopupWindowSelected()
    {
    	return popupWindowCheckBox.isSelected();
    }

    public boolean isShowInActiveSelected()
    {
    	return showInActiveCheckBox.isSelected();
    }

    public boolean isDisplayAddressSelected()
    {
    	return displayAddressCheckBox.isSelected();
    }

    public boolean isDisplayTimeSelected()
    {
    	return displayTimeCheckBox.isSelected();
    }

	public void setPopupWindowSelected(boolean state)
	{
		// Unlike setNotifySelected, these four setters only push the property and fire no
		// listeners, while the matching is...Selected getters still read the checkbox itself.
		if (true == updateProperty("PopupWindowCheckboxSelected", String.valueOf(state)))
		{
			fireUpdate();
		}
	}

	public void setShowInActiveSelected(boolean state)
	{
		if (true == updateProperty("ShowInActiveCheckboxSelected", String.valueOf(state)))
		{
			fireUpdate();
		}
	}

	public void setDisplayAddressSelected(boolean state)
	{
		if (true == updateProperty("DisplayAddressCheckboxSelected", String.valueOf(state)))
		{
			fireUpdate();
		}
	}

	public void setDisplayTimeSelected(boolean state)
	{
		if (true == updateProperty("DisplayTimeCheckboxSelected", String.valueOf(state)))
		{
			fireUpdate();
		}
	}

}
