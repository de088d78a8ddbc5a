package qnext.external.services.irc.qnext.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import qnext.external.services.common.gui.skin.PopupMenuController;
import qnext.external.services.irc.qnext.gui.qnext.chat.ChatWindowSkin;
import qnext.services.api.SkinAPI;

/**
 * Implementation for the popup menu that presents options for undocking,
 * docking, and closing
 * @see UndockController
 */
final public class ActionMenu extends PopupMenuController implements ActionListener
{

    //
    //  Fields
    //

    private UndockController currentUser;
    private static final ChatWindowSkin labels = ChatWindowSkin.getInstance();
    /**
     * The order of these keys is the bit order used by showMenu: close is bit 1, undock bit 2,
     * dock bit 4.
     */
    private static final Object[] actionCommands =
    {
        labels.taskBarCloseKey, labels.taskBarUndockKey, labels.taskBarDockKey
    };

    private static final int FLAG_VALUE_1 = 1;
    private static final int FLAG_VALUE_2 = 2;
    private static final int FLAG_VALUE_4 = 4;

    //
    //  Constructors
    //

    /**
     * Accepts a skin variable and calls up to the base class constructor
     * @see qnext.external.services.common.gui.skin.PopupMenuController#PopupMenuController( SkinAPI )
     */
    ActionMenu(SkinAPI skin)
    {
        super(skin);
    }

    //
    //  Protected methods
    //

    /**
     * Displays a custom action menu, based on some user state information
     * @param toDisplay the user object we are showing the menu for
     * @param triggerEvent the mouse event that triggered this
     */
    void showMenu(UndockController toDisplay, MouseEvent triggerEvent)
    {
        currentUser = toDisplay;
        // Close is always offered, because bit 1 is set before any check.
        int mask = FLAG_VALUE_1;

        // An item that cannot be closed gets only the close entry and neither dock nor undock.
        if (currentUser.getDock().canClose())
        {
            if (currentUser.getDock().isActive())
            {
                // if it's active, offer undocking
                mask |= FLAG_VALUE_2;
            }
            else
            {
                // if it's inactive, offer docking
                mask |= FLAG_VALUE_4;
            }
        }

        this.setEnabledState(mask);
        this.showPopup(triggerEvent.getComponent(), triggerEvent.getX(), triggerEvent.getY());
    }

    /**
     * Specific implementation for this class to get a total number of
     * available keys the menu can use
     * @return the number of elements in our static actionCommands object
     * @see qnext.external.services.common.gui.skin.PopupMenuController#getItemCount()
     */
    @Override
    protected int getComponentCount()
    {
        return actionCommands.length;
    }

    /**
     * Specific implementation for this class to get the key of a
     * particular menu element
     * @param item menu item number to get the key for
     * @return String object at the given index of our static actionCommands object
     * @see qnext.external.services.common.gui.skin.PopupMenuController#getItemKey( int )
     */
    @Override
    protected String getComponentId(int item)
    {
        // The keys come from the skin labels, so the cast holds only while they are Strings.
        return (String) actionCommands[item];
    }

    /**
     * Specific implementation for this class to get the listening
     * object that will handle the actionPerformed callbacks for
     * this class
     * @param item item number to get the listener for
     * @return, always 'this', this class implements ActionListener
     * @see qnext.external.services.common.gui.skin.PopupMenuController#createListener( int )
     */
    @Override
    protected ActionListener createListener(int item)
    {
        return this;
    }

    //
    //  Public methods from ActionListener
    //

    /**
     * Specific implementation for this class to process our popup
     * menu's event callbacks
     * @param ee any open-ended event that has been raised
     * @see java.awt.event.ActionListener#actionPerformed( ActionEvent )
     */
    public void actionPerformed(ActionEvent ee)
    {
        String eventTag = ee.getActionCommand();

        // This compares references, not contents, so it matches only when the event carries the
        // same String object as the skin label.
        if (eventTag == labels.taskBarCloseKey)
        {
            currentUser.leaveChannel();
        }
        else if (eventTag == labels.taskBarUndockKey)
        {
            currentUser.undock();
        }
        else if (eventTag == labels.taskBarDockKey)
        {
            currentUser.dock();
        }
    }

}
