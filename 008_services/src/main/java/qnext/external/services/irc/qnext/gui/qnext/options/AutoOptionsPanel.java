/*
 * Binds the auto options panel fields to skin components and exposes their state to configuration
 * code. createTemplate supplies the DccGeneralOptions skin, and onLoaded looks up every field by
 * that skin's keys. The fields are null until onLoaded runs, so every getter and setter needs it
 * to have run first. The main auto checkbox is driven through a skin property plus a manual
 * listener fire; the other checkboxes and the text fields are set directly.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

/**
 * Auto options panel
 */
public class AutoOptionsPanel extends ConfigurablePanel
{
	// skin component fields
	private InstanceTextField hostField;
	private InstanceCheckBox autoCheckBox;
	private InstanceCheckBox autoJoinCheckBox;
	private InstanceCheckBox autoReconnectCheckBox;
	private InstanceCheckBox autoAwayCheckBox;
	private InstanceCheckBox autoIdentifyCheckBox;
	private InstanceCheckBox autoRejoinCheckBox;
	private InstanceCheckBox autoOpCheckBox;
	private InstanceTextField passwordField;
	private InstanceTextField nickField;
	
	@Override
	protected SkinComponentBase createTemplate()
	{
		// This must be the object getSkinKeys later returns, because onLoaded casts that to
		// DccGeneralOptions.
		return DccGeneralOptions.getInstance();
	}
	
	/**
	* Re-retrieves all the objects from the
	* skin layout.
	*/
	@Override
	protected void onLoaded()
	{
		// Runs first so the layout is loaded before components are searched for.
		super.onLoaded();
		
		// Which key fills which field is fixed only by the assignments below. For example,
		// hostField comes from PORT_KEY and nickField from CONNECTION_TIMEOUT_KEY, so renaming a
		// key in the skin means changing it here too.
		DccGeneralOptions skin = (DccGeneralOptions)getSkinKeys();
		// get all tab UI objects
		hostField = 
		(InstanceTextField)findComponent(skin.PORT_KEY);
		autoCheckBox = 
		(InstanceCheckBox)findComponent(skin.AUTO_KEY);			
		autoJoinCheckBox = 
		(InstanceCheckBox)findComponent(skin.NOTIFY_SEND_KEY);			
		autoReconnectCheckBox = 
		(InstanceCheckBox)findComponent(skin.NOTIFY_GET_KEY);			
		autoAwayCheckBox = 
		(InstanceCheckBox)findComponent(skin.NOTIFY_CHAT_KEY);			
		autoIdentifyCheckBox = 
		(InstanceCheckBox)findComponent(skin.CLOSE_SEND_KEY);			
		autoRejoinCheckBox = 
		(InstanceCheckBox)findComponent(skin.CLOSE_GET_KEY);			
		autoOpCheckBox = 
		(InstanceCheckBox)findComponent(skin.CLOSE_CHAT_KEY);			
		passwordField = 
		(InstanceTextField)findComponent(skin.ACCEPT_TIMEOUT_KEY);			
		nickField = 
		(InstanceTextField)findComponent(skin.CONNECTION_TIMEOUT_KEY);		
	}
	
	public void setHost(String value) { hostField.setText(value); }
	public String getHost() { return hostField.getText(); }
	
	public boolean isAutoSelected()
	{
		return autoCheckBox.isSelected();
	}
	
	/**
	* Sets auto checkbox state.
	* Needs to ensure, that <code>fireAutoListeners()</code> method
	* is fired as well when state is set.
	* @param state
	*  Boolean state
	*/
	public void setAutoSelected(boolean state)
	{
		// The new state reaches the skin through the AutoCheckboxSelected property, and the layout
		// is refreshed only when updateProperty returns true.
		if (true == updateProperty("AutoCheckboxSelected", String.valueOf(state)))
		{
			fireUpdate();
		}
		// Runs whether or not the property update returned true, so the listeners run on every
		// call, even when the state is unchanged.
		fireAutoListeners();
	}
	
	/**
	* Fires all action listeners that are attached to checkbox,
	* as a button push would.
	*/
	private void fireAutoListeners()
	{
		// Each listener receives a fresh ACTION_PERFORMED event with getEventSource() as its
		// source and a null command, delivered in array order on the caller's thread.
		ActionListener[] list = autoCheckBox.getActionListeners();
		for (int i = 0; i < list.length; i++)
		{
			list[i].actionPerformed(
			new ActionEvent(
			getEventSource(),
			ActionEvent.ACTION_PERFORMED,
			null));
		}
	}
	
	public void setPassword(String value) { passwordField.setText(value); }
	public String getPassword() { return passwordField.getText(); }
	
	public void setNick(String value) { nickField.setText(value); }
	public String getNick() { return nickField.getText(); }
	
	public boolean isAutoJoinSelected()
	{
		return autoJoinCheckBox.isSelected();
	}
	
	/**
	 * Sets the box directly, without the property update or the listener fire that setAutoSelected
	 * performs.
	 */
	public void setAutoJoinSelected(boolean state)
	{
		autoJoinCheckBox.setSelected(state);
	}
	
	public boolean isAutoReconnectSelected()
	{
		return autoReconnectCheckBox.isSelected();
	}
	
	public void setAutoReconnectSelected(boolean state)
	{
		autoReconnectCheckBox.setSelected(state);
	}
	
	public boolean isAutoAwaySelected()
	{
		return autoAwayCheckBox.isSelected();
	}
	
	public void setAutoAwaySelected(boolean state)
	{
		autoAwayCheckBox.setSelected(state);
	}
	
	public boolean isAutoIdentifySelected()
	{
		return autoIdentifyCheckBox.isSelected();
	}
	
	public void setAutoIdentifySelected(boolean state)
	{
		autoIdentifyCheckBox.setSelected(state);
	}
	
	public boolean isAutoRejoinSelected()
	{
		return autoRejoinCheckBox.isSelected();
	}
	
	public void setAutoRejoinSelected(boolean state)
	{
		autoRejoinCheckBox.setSelected(state);
	}
	
	public boolean isAutoOpSelected()
	{
		return autoOpCheckBox.isSelected();
	}
	
	public void setAutoOpSelected(boolean state)
	{
		autoOpCheckBox.setSelected(state);
	}
}
