/*
 * Toolbar frame that looks up its tool icon, three buttons and three images from the skin when
 * initialized, and stores string properties on the tool icon's frame component. A boolean property
 * is written only when it differs from the stored value, and the change is then reported to the
 * tool icon's action listeners. onInitialize must have run before any property method is used,
 * since they all go through toolIcon.
 */
package qnext.external.services.skin;

import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import qnext.external.services.debuglog.DebugLog;

public abstract class AbstractToolbarPanel extends ServiceFrame
{
	protected InstanceToolIcon toolIcon;
	protected ImageIcon longIcon;
	protected ImageIcon newIcon;
	protected ImageIcon nullIcon;
	protected AbstractButton tryButton;
	protected AbstractButton stateButton;

    private AbstractButton doButton;

	@Override
	protected void onInitialize()
	{
		// The tool icon id is the frame name followed by ".InstanceState".
		this.toolIcon = (InstanceToolIcon) findQueryComponent(this.getName() + "." + "InstanceState");
		// Each lookup uses a key from SkinKeys; the casts assume the skin defines these ids as
		// buttons.
		this.stateButton = (AbstractButton) this.findQueryComponent(SkinKeys.STATE_BUTTON);
		this.tryButton = (AbstractButton) this.findQueryComponent(SkinKeys.TRY_BUTTON);
		this.doButton = (AbstractButton) this.findQueryComponent(SkinKeys.DO_BUTTON);
		
		this.longIcon = Skin.findImage(SkinKeys.LONG_ICON);
		this.newIcon = Skin.findImage(SkinKeys.NEW_ICON);
		this.nullIcon = Skin.findImage(SkinKeys.NULL_ICON);
	}
	
	public InstanceToolIcon getToolIcon()
    {
	    return toolIcon;
    }
	
	public AbstractButton getTryButton()
    {
	    return tryButton;
    }

	public AbstractButton getStateButton()
    {
	    return stateButton;
    }

	public ImageIcon getLongIcon()
    {
	    return longIcon;
    }

	public ImageIcon getNewIcon()
    {
	    return newIcon;
    }

	public ImageIcon getNullIcon()
    {
	    return nullIcon;
    }

	public AbstractButton getDoButton()
    {
	    return doButton;
    }

	public String getProperty2(String name)
	{
		return getToolIcon().getFrameComponent().getProperty(name);
	}
	
	public void setProperty(String name, String string)
	{
		getToolIcon().getFrameComponent().putProperty(name, string);
	}
	
	public boolean updatePropertyIfChanged(String name, String value)
	{
		// value must not be null, since equals is called on it; a stored null never equals a
		// value, so it is replaced.
		if (true == value.equals(getProperty2(name)))
		{
			return false;
		}

		setProperty(name, value);
		return true;
	}

	public void fireActionPerformed()
	{
		if (false == SwingUtilities.isEventDispatchThread())
		{
			DebugLog.log("updateGui() called outside swing thread",
			        DebugLog.Level.WARNING, true);
		}
		
		// Each listener gets its own ACTION_PERFORMED event with the tool icon as source and a
		// null command; off the event thread this only logs a warning.
		final ActionListener[] listeners = getToolIcon().getActionListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			final ActionEvent event = new ActionEvent(getToolIcon(), ActionEvent.ACTION_PERFORMED, null);
			listeners[i].actionPerformed(event);
		}
	}
	
	public void setBooleanProperty(boolean value)
	{
		// The boolean is stored as "true" or "false", so setting the same value twice fires the
		// listeners once.
		if (updatePropertyIfChanged(SkinKeys.BOOLEAN_PROPERTY, String.valueOf(value)))
		{
			fireActionPerformed();
		}
	}
}
