package qnext.external.services.irc.qnext.gui.qnext.chat;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTab;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

/**
 * Skin layout for the chat window that keeps references to the main panel, task bar tab, status
 * label and topic field.
 */
public class ChatWindowPanel extends XmlSkinLayout 
{
    private InstancePanel mainPanel;
    private InstanceTab taskBarTab;
    private InstanceLabel statusLabel;
    private InstanceTextField topicField;

    /**
     * Shared singleton; every panel reads its keys from the same instance.
     */
    private static final ChatWindowSkin skin = ChatWindowSkin.getInstance();
    
    /**
     * Returns skin for this component.
     */
    @Override
    protected SkinComponentBase createTemplate() 
    {
        return skin;
    }

    @Override
    protected void onLoaded()
    {
        // call super implementation first
        super.onLoaded();
    
        // look up the skin components being used here
        mainPanel = 
            (InstancePanel)findComponent(skin.mainPanelKey);
        // Each cast fails if the skin maps the key to a component of another type.
        taskBarTab = 
            (InstanceTab)findComponent(skin.taskBarPanelKey);
        statusLabel =
            (InstanceLabel)findComponent(skin.statusLabelKey);
        topicField =
            (InstanceTextField)findComponent(skin.topicFieldKey);
    }

    /**
     * These return null until onLoaded() has run.
     */
    public InstancePanel getMainPanel() { return mainPanel; }
    public InstanceTab getTaskBarTab() { return taskBarTab; }
    public InstanceLabel getStatusLabel() { return statusLabel; }
    public InstanceTextField getTopicField() { return topicField; }

    /**
     * Sets channel management button state.
     * @param state
     *  Boolean state
     */
    public void setChannelManagementEnabled(boolean state)
    {
        // fireUpdate() runs only when updateProperty reports a change, so setting the same value
        // again fires nothing.
        if (true == updateProperty("ChannelManagementEnabled", Boolean.toString(state)))
        {
            fireUpdate();
        }
    }

    /**
     * Sets retrieve channels button state.
     * @param state
     *  Boolean state
     */
    public void setRetrieveChannelsEnabled(boolean state)
    {
        if (true == updateProperty("RetrieveChannelsEnabled", Boolean.toString(state)))
        {
            fireUpdate();
        }
    }
    
    /**
     * Sets connection state to the channel.
     * @param state
     *  Connection state string.
     */
    public void setConnectionState(String state)
    {
        // The state string is passed through unchanged.
        if (true == updateProperty("ConnectionState", state))
        {
            fireUpdate();
        }
    }
    
    /**
     * Sets retrieve channels task state.
     * @param state
     *  Retrieve channels state string.
     */
    public void setRetrieveChannelsState(String state)
    {
        if (true == updateProperty("RetrieveChannelsState", state))
        {
            fireUpdate();
        }
    }
}
