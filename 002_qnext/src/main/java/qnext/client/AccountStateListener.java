package qnext.client;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.BackgroundTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.user.UserAccount;
import qnext.client.user.ClientTreeNode;

/**
 * Shows the account state popup menu and applies the chosen state.
 */

public class AccountStateListener extends MouseAdapter implements ActionListener
{
    private QNextServer controller;
    private InstanceQuery instance;
    private ImageIcon[] stateIcons = new ImageIcon[6];

    /**
     * Adds us to base component's listener list to handle mouse events.
     */

    public AccountStateListener(QNextServer controller, InstanceQuery instance)
    {
        this.controller = controller;
        this.instance = instance;

        // With no instance there is nothing to listen on or decorate, so icons are left null and
        // refreshState only updates the account lookup.
        if (instance != null)
        {
            instance.getBaseComponent().addMouseListener(this);

            // Array order must match the state indexes used in createStateMenu, since refreshState
            // looks icons up by status value.
            stateIcons[0] = Skin.findImage("Protocol.Account.Online");
            stateIcons[1] = Skin.findImage("Protocol.Account.Away");
            stateIcons[2] = Skin.findImage("Protocol.Account.NA");
            stateIcons[3] = Skin.findImage("Protocol.Account.DND");
            stateIcons[4] = Skin.findImage("Protocol.Account.Busy");
            stateIcons[5] = Skin.findImage("Protocol.Account.BRB");
        }
    }

    /**
     * Invoked when a mouse button has been pressed.
     */

    public void mousePressed(MouseEvent me)
    {
        // Popup triggers fire on press on some platforms and on release on others, so both events
        // are checked.
        handlePopupTrigger(me);
    }

    /**
     * Invoked when a mouse button has been released.
     */

    public void mouseReleased(MouseEvent me)
    {
        handlePopupTrigger(me);
    }

    /**
     * Handle for both mousePressed and mouseReleased which checks and does
     * the popup trigger logic.
     */

    private void handlePopupTrigger(MouseEvent me)
    {
        if (me.isPopupTrigger())
            showPopup(me);
    }

    /**
     * Create base popup menu with all standard menu items added.
     *          
     * @return SkinPopupMenu created object.
     */

    private SkinPopupMenu createStateMenu()
    {
        SkinPopupMenu pu = new SkinPopupMenu();
        // The popup is initialized before items are added so that the items are added to a
        // prepared menu.
        controller.skin.skinMenu.initializePopup(pu);

        controller.skin.skinMenu.constructMenuItem("Menu.State.Online", "???", this, pu, 0);
        controller.skin.skinMenu.addSeparator(pu);

        controller.skin.skinMenu.constructMenuItem("Menu.State.Away", "???", this, pu, 1);
        controller.skin.skinMenu.constructMenuItem("Menu.State.NA", "???", this, pu, 2);
        controller.skin.skinMenu.constructMenuItem("Menu.State.DND", "???", this, pu, 3);
        controller.skin.skinMenu.constructMenuItem("Menu.State.Busy", "???", this, pu, 4);
        controller.skin.skinMenu.constructMenuItem("Menu.State.BRB", "???", this, pu, 5);
        controller.skin.skinMenu.addSeparator(pu);

        controller.skin.skinMenu.constructMenuItem("Menu.State.Settings", "???", this, pu, 6);
        controller.skin.skinMenu.constructMenuItem("Menu.State.Properties", "???", this, pu, 7);
        return pu;
    }

    /**
     * Display popup menu at given mouse point.
     */

    private void showPopup(MouseEvent me)
    {
        try
        {
            JComponent jc = (JComponent) me.getComponent();
            SkinPopupMenu pu = createStateMenu();
            // Skips showing the menu when the clicked component is no longer visible.
            if (pu != null && me.getComponent().isVisible())
                pu.show(me.getComponent(), me.getX(), me.getY());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Refresh state information regarding account. That is, the tooltip
     * and state icon.
     */

    protected void refreshState()
    {
        // Reads the status after setStatus has run in the background task, so the tooltip and icon
        // show the new state.
        UserAccount account = controller.getUserAccounts().getSelectedSession();

        String stm = account.getCurrentStatusMessage();

        if (instance != null)
        {
            instance.getBaseComponent().setToolTipText(stm);

            if (instance instanceof InstanceToolIcon)
                ((InstanceToolIcon)instance).setIcon(stateIcons[account.getStatus()]);
        }
    }

    /**
     * Do background thread task to set state of our client account and to
     * all peers connected.
     *          
     * @param state State index.
     */

    protected void setAccountState(int state)
    {
        // State indexes 0-5 match both stateIcons and the menu item IDs 0-5; the value is clamped
        // before the background task, so an out-of-range ID never reaches setStatus or the peers.
        final int __state = UserAccount.clampStatus(state);

        new BackgroundTask("Set Account State", true)
        {
            public void performTask()
            {
                UserAccount account = controller.getUserAccounts().getSelectedSession();

                // Status is set before the message is read, so the message sent to links and peers
                // belongs to the new state.
                account.setStatus(__state);

                String stm = account.getCurrentStatusMessage();

                // <1> Update account state

                refreshState();

                // <2> Update all globally-linked accounts

                if (account.isLink())
                    controller.getClientSubscribers().setGlobalState(__state, stm);

                // <3> Update all peers

                ArrayList a = controller.getUserAccounts().getSelectedSession().
                    getPeers().getVisibleNodes(true, true);

                // Peers without a PeerThread are skipped; only peers that have one get the update.
                for (int c = 0; c < a.size(); c++)
                {
                    PeerThread pt = ((ClientTreeNode)a.get(c)).presence.getIdleThread();
                    if (pt != null)
                        pt.sendStatusUpdate(__state, stm);
                }
            }
        }.start();
    }

    /**
     * Handles changing of account state or editing of properties. Invoked
     * by user selecting an item in this popup menu.
     */

    public void actionPerformed(ActionEvent ae)
    {
        // IDs are the last argument given to constructMenuItem: 0-5 are states, 6 and 7 are the
        // settings and properties entries.
        int id = controller.skin.skinMenu.getMenuItemID((InstanceMenuItem) ae.getSource());

        // <1> Handle misc menu selections

        switch (id)
        {
            // <A> Edit general account settings

            case 6:
                controller.qnextApp.editContactSettings();
                return;

            // <B> Edit account properties

            case 7:
                controller.qnextApp.editAccountProperties();
                return;
        }

        // <2> Handle account state changes

        setAccountState(id);
    }
}
