/*
 * Skin layout base for a toolbar whose state lives as string properties on a tool-icon component.
 * onLoaded must run before anything else, since it resolves the tool icon, three buttons and three
 * shared images that every other method reads. updateProperty and setStateFlag write a property
 * only when it changes, and only then does setStateFlag call fireUpdate, which runs the tool
 * icon's action listeners directly.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import qnext.external.services.debuglog.DebugLog;

public abstract class SkinToolbarBase extends SkinLayout
{
    /**
     * State icon; its frame component holds the toolbar properties
     */
    protected InstanceToolIcon toolIcon;
    protected ImageIcon upIcon;
    protected ImageIcon downIcon;
    protected ImageIcon disabledIcon;

    protected AbstractButton secondButton;
    protected AbstractButton firstButton;
    private AbstractButton thirdButton;

    @Override
    protected void onLoaded()
    {    
        // The state icon is found by the layout's component prefix followed by .InstanceState.
        toolIcon = (InstanceToolIcon)findComponent(getComponentPrefix() + "." + "InstanceState");
        
        firstButton = (AbstractButton)findComponent(SkinKeys.selectViewLabel);     
        secondButton = (AbstractButton)findComponent(SkinKeys.selectAllLabel);
        thirdButton = (AbstractButton)findComponent(SkinKeys.removeLabel);
     
        // Get shared toolbar images
        upIcon = Skin.findImage(SkinKeys.sortUpImage);
        downIcon = Skin.findImage(SkinKeys.sortDownImage); 
        disabledIcon = Skin.findImage(SkinKeys.smallFileImage);
    }

	/**
     * @return the toolIcon
     */
    public InstanceToolIcon getToolIcon()
    {
        return toolIcon;
    }

    public AbstractButton getSecondButton()
    {
        return secondButton;
    }

    public AbstractButton getFirstButton()
    {
        return firstButton;
    }

    public ImageIcon getUpIcon()
    {
        return upIcon;
    }

    public ImageIcon getDownIcon()
    {
        return downIcon;
    }

    public ImageIcon getDisabledIcon()
    {
        return disabledIcon;
    }

    public AbstractButton getThirdButton()
    {
        return thirdButton;
    }

    public String getProperty2(String property)
    {
        return getToolIcon().getFrameComponent().getProperty(property);
    }

    public void setProperty(String property, String val)
    {
        getToolIcon().getFrameComponent().putProperty(property, val);
    }

    /**
     * Update property without change events if currentValue equals this value
     */
    public boolean updateProperty(String property, String val)
    {
        // val must be non-null; an equal stored value returns false with no write, so no change
        // events follow.
        if (true == val.equals(getProperty2(property)))
        {
            return false;
        }
        setProperty(property, val);
        return true;
    }
    
    /**
     * Force update of GUI state by notifying each ActionListener
     * of the tool icon.
     */
    public void fireUpdate()
    {    
        if (false == SwingUtilities.isEventDispatchThread())
        {
    		// Off the event thread the call is only logged as a warning, and the listeners still
    		// run on the calling thread.
    		DebugLog.log("updateGui() called outside swing thread", DebugLog.LogLevel.WARNING, true);
        }
        ActionListener[] listeners = getToolIcon().getActionListeners();
        for (int i=0; i < listeners.length; i++)
        {
            // Each listener gets a new event whose source is the tool icon, with id ACTION_FIRST
            // and no command string.
            listeners[i].actionPerformed(new ActionEvent(getToolIcon(), ActionEvent.ACTION_FIRST, null));
        }
    }

    /**
     * Update enabled state and fire an update <i>only if the stored value differs from b</i>.
     * @see updateProperty
     */
    public void setStateFlag(boolean b)
    {
        // Stores "true" or "false": with "true" stored, setStateFlag(true) does nothing, while
        // setStateFlag(false) stores "false" and fires an update.
        if (true == updateProperty(SkinKeys.guiEnabledKey, String.valueOf(b)) )
        {
            fireUpdate();
        }
    }

    
}
