package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import qnext.external.services.debuglog.DebugLog;

/**
 * Displays a toolbar and handles the toolbar interactions
 */
public abstract class ToolbarGui extends SkinLayout
{
   /** Holds the toolbar button display for this application */
   protected InstanceToolIcon toolIcon;

   protected ImageIcon longImage;

   protected ImageIcon newImage;

   protected ImageIcon nullImage;
   
   protected AbstractButton secondaryButton;

   protected AbstractButton primaryButton;

   private AbstractButton tertiaryButton;
   /**
    * Called after all the skin components have been loaded.
    * Must load all components again if reloadComponents() is called.
    */
   @Override
   protected void onLoaded()
   {
      // Get the toolbar icon out of the application
      toolIcon = (InstanceToolIcon)findComponent(getSkinNamespace() + "." + "InstanceState");
      // Any of these lookups can return null if the skin does not define the component.
      primaryButton =
         (AbstractButton)findComponent(qnext.external.services.skin.SkinKeys.STATE_BUTTON);
      secondaryButton =
         (AbstractButton)findComponent(qnext.external.services.skin.SkinKeys.TRY_BUTTON);
      tertiaryButton =
         (AbstractButton)findComponent(qnext.external.services.skin.SkinKeys.DO_BUTTON);
      longImage = Skin.findImage(qnext.external.services.skin.SkinKeys.LONG_ICON);
      newImage = Skin.findImage(qnext.external.services.skin.SkinKeys.NEW_ICON);
      nullImage = Skin.findImage(qnext.external.services.skin.SkinKeys.NULL_ICON);
   }

   /**
    * The name the toolbar's component names start with.
    */
   public String getSkinNamespace()
   {
      return getComponentPrefix();
   }

   /**
    * @return toolIcon.
    */
   public InstanceToolIcon getToolIcon() {
      return toolIcon;
   }


   /**
    * @return secondaryButton.
    */
   public AbstractButton getSecondaryButton()
   {
      return secondaryButton;
   }

   /**
    * @return primaryButton.
    */
   public AbstractButton getPrimaryButton()
   {
      return primaryButton;
   }

   /**
    * @return longImage.
    */
   public ImageIcon getLongImage() {
      return longImage;
   }

   /**
    * @return newImage.
    */
   public ImageIcon getNewImage() {
      return newImage;
   }

   /**
    * @return nullImage.
    */
   public ImageIcon getNullImage() {
      return nullImage;
   }

   /**
    * @return tertiaryButton.
    */
   public AbstractButton getTertiaryButton()
   {
      return tertiaryButton;
   }

   /**
    * Returns a property of the toolbar.
    *
    * @param name The name of the property to get. 
    * @return The goods for the specified property.
    */
   public String getProperty2(String name)
   {
      // Throws if loadComponents did not find the tool icon.
      return getToolIcon().getFrameComponent().getProperty(name);
   }

   /**
    * Changes a property of the notification area.
    * (always returns immediately)
    *
    * @param name The name of the property to change.
    * @param value The value to set the property to. 
    */
   public void setProperty(String name, String value) 
   {
      getToolIcon().getFrameComponent().putProperty(name, value);
   }

    /**
    * Changes a property of the notification area.
    *
    * @param property The property to change.
    * @param value The new value for the property.
    * @return true if the property changed, false otherwise.
    */
   public boolean updateProperty(String property, String value)
   {
      // value must not be null; an equal value skips the write so no update is fired.
      if (true == value.equals( getProperty2( property )))
         return false;
      setProperty(property, value);
      return true;
   }

   /**
    * Updates the GUI for the notification area.
    */
   public void notifyUpdate()
   {
      if (false == SwingUtilities.isEventDispatchThread())
        {
         // This only logs; it still runs on the calling thread.
         DebugLog.log("updateGui() called outside swing thread", DebugLog.LogLevel.ERROR, true);
        }
      // Get the list of the action listeners (already added to the object).
      ActionListener[] listeners = getToolIcon().getActionListeners();
      // Send the action should be fired for the action listeners.
      for (int i = 0; i < listeners.length; i++)
         listeners[i].actionPerformed
            (new ActionEvent(getToolIcon(), ActionEvent.ACTION_PERFORMED, null));
   }


   /**
    * Set the On or Off flag of the button.
    */
   public void setStateFlag(boolean on) 
   {
      // Listeners are notified only when the stored "true"/"false" value actually changes.
      if (updateProperty(qnext.external.services.skin.SkinKeys.BOOLEAN_PROPERTY, String.valueOf(on) ) )
         notifyUpdate();
   }
}
