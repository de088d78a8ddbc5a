package com.zalrelix.skin;

/**
 * An interface to support user generated control panels.
 *
 */
public interface SkinControlPaneBridge
{
   /**
    * Starts a top-most control panel.
    *
    * @param controlPanel   The control for which the bridge object will
    *                       receive action request tokens.
    * @param template       The template the component is associated with.
    * @return boolean       If the control can be successfully initialized true
    *                       is returned.	If the control cannot be initialized
    *                       false is returned.
    */
   public abstract boolean initialize(SkinControlPanel controlPanel, FrameTemplate template);


   /**
    * Process the given action command.
    *
    * @param query           The component to query.
    * @param args            The action tokens to perform.
    * @param numberOfArgs    The number of arguments specified.
    */
   public abstract void parseAction(InstanceQuery query, String[] args, int numberOfArgs);


   /**
    * Return the component that is to be given focus when the frame the
    * control pane resides on is activated.
    */
   public abstract InstanceQuery getInitialFocus();


   /**
    * The panel is being displayed.
    */
   public abstract void show();


   /**
    * The panel is being hidden.
    */
   public abstract void hide();


   /**
    * The panel is being activated.
    */
   public abstract void activate();


   /**
    * The panel is being deactivated.
    */
   public abstract void deactivate();


}
