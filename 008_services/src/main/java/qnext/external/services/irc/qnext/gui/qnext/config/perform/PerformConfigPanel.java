package qnext.external.services.irc.qnext.gui.qnext.config.perform;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextEdit;
import com.zalrelix.skin.SkinDialog;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.gui.SortedComboBoxModel;
import qnext.external.services.common.gui.list.ListDialog;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.ChannelListActionHandler;
import qnext.external.services.irc.qnext.gui.qnext.options.PerformPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.StartupPerformOptions;
import qnext.services.api.SkinAPI;

/**
 * Configuration panel that displays the list of IRC perform items.
 */
public class PerformConfigPanel extends AbstractIrcConfigPanel
        implements PerformConfigView, SkinStateListener {

    // ~ Nested classes

    /**
     * Implements list model that ignores null and equivalent items when adding
     */
    private static class UniqueListModel extends SortedComboBoxModel {

        /**
         * Null items and items whose network is already listed are silently ignored.
         */
        @Override
        public void addElement(Object item) {
            if(null != item) {
                if(false == items.contains(item)) {
                    super.addElement(item);
                }
            }
        }
    }

    // ~ Methods

    /**
     * Constructs perform configuration panel
     */
    public PerformConfigPanel(SkinAPI api) {
        super(api);

        // create the model and controller
        try {
            view = new PerformPanel();
            model = view.getContext();
            model.setSkinApi(api);

            ApplicationActionHandler handler = new ChannelListActionHandler();
            handler.setOwner(this);
            model.setCallback(handler);
            listModel = new UniqueListModel();
            listeners = new LinkedList();

        }
        catch (Exception e) {
            // On failure the fields stay null, so later calls on this panel can throw.
            DebugLog.log("KIRCStartupPerformGui not initialized", DebugLog.LogLevel.CRITICAL, true);
        }
    }

    /**
     * Initializes view so that it can be first shown
     */
    @Override
    public void initializeView() throws Exception {
        super.initializeView();
        PerformPanel perform = (PerformPanel)model.getLayout();
        commandEdit = perform.getPerformTextEdit();
        commandEdit.setText("");
        networkCombo = perform.getPerformComboBox();
        networkCombo.setModel(listModel);
        itemListener = new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // The item leaving selection first saves the editor text into itself, then
                        // the newly selected item loads its commands, keeping edits per network.
                        PerformItem item = (PerformItem)e.getItem();
                        if(ItemEvent.SELECTED == e.getStateChange()) {
                            String cmds = item.getCommandsText();
                            commandEdit.setText(cmds);
                        }
                        else if(ItemEvent.DESELECTED == e.getStateChange()) {
                            item.setCommandsText(commandEdit.getText());
                        }
                        // change remove button state
                        refreshSelection();
                    }
                };
        networkCombo.addItemListener(itemListener);
    }

    /**
     * Changes visible state of remove button, checks if some item is selected
     * in combo box and enables or disables remove button
     */
    private void refreshSelection() {
        boolean isSelected =
            (networkCombo.getSelectedIndex() != -1) ? true : false;
        ((PerformPanel)view).setComboBoxItemSelected(isSelected);
        // With nothing selected the editor is cleared so text is not attributed to the wrong
        // network.
        if(false == isSelected) {
            commandEdit.setText("");
        }
    }

    /**
     * Sets reference to irc server settings
     */
    public void setIrcSettings(IrcServerList settings) {
        ircSettings = settings;
    }

    /** Adds listener for perform callbacks */
    public void addListener(PerformListener listener) {
        if(listener != null) {
            listeners.add(listener);
            // push initial state
            listener.setConfig(ircSettings);
            // Assumes configuration is a PerformGui; a new listener receives the current list
            // straight away.
            listener.attachList(((PerformGui)configuration).getData());
        }
    }

    /** Removes perform listener */
    public void removeListener(PerformListener listener) {
        if(listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Read actual content of the perform gui and store it to configuration
     * tree node associated with this panel
     */
    @Override
    public void checkActive() {
        if(canShow()) {
            // save currently displayed commands
            String cmds = commandEdit.getText();

            // save current change and synchronize with configuration
            PerformItem item = (PerformItem)listModel.getSelectedItem();
            if(item != null) {
                item.setCommandsText(cmds);
            }
            // sync data with configuration
            ((PerformGui)configuration).syncData(true);
            // notify all interested listeners about new perform list
            try {
                PerformListener listener = null;
                for(Iterator it = listeners.iterator(); it.hasNext();) {
                    listener = (PerformListener)it.next();
                    listener.attachList(((PerformGui)configuration).getData());
                }
            } catch(Exception e) {
                DebugLog.log(e, DebugLog.LogLevel.ERROR);
            }
        }
    }

    /**
     * Shows dialog with list of supported networks
     */
    public void showNetworksDialog() {
        // The dialog is created once and reused; its network list reflects the settings at first
        // creation.
        if(null == networksDialog) {
            createNetworksDialog();
        }
        networksDialog.show2();
    }

    /**
     * Creates network selection dialog
     */
    private void createNetworksDialog() {
        // Each size comes from the skin table, falling back to the StartupPerformOptions defaults.
        int width = getSkin2().getSkin().findIntegerTableEntry(
            "Irc.Config.NetworksListDlg.width",
            (int)StartupPerformOptions.DEFAULT_SIZE.getWidth());
        int height = getSkin2().getSkin().findIntegerTableEntry(
            "Irc.Config.NetworksListDlg.height",
            (int)StartupPerformOptions.DEFAULT_SIZE.getHeight());
        int minWidth = getSkin2().getSkin().findIntegerTableEntry(
            "Irc.Config.NetworksListDlg.width.min",
            (int)StartupPerformOptions.MIN_SIZE.getWidth());
        int minHeight = getSkin2().getSkin().findIntegerTableEntry(
            "Irc.Config.NetworksListDlg.height.min",
            (int)StartupPerformOptions.MIN_SIZE.getHeight());
        int maxWidth = getSkin2().getSkin().findIntegerTableEntry(
            "Irc.Config.NetworksListDlg.width.max",
            (int)StartupPerformOptions.MAX_SIZE.getWidth());
        int maxHeight = getSkin2().getSkin().findIntegerTableEntry(
            "Irc.Config.NetworksListDlg.height.max",
            (int)StartupPerformOptions.MAX_SIZE.getHeight());
        Dimension defaultSize = new Dimension(width, height);
        Dimension minSize = new Dimension(minWidth, minHeight);
        Dimension maxSize = new Dimension(maxWidth, maxHeight);

        String title = IrcMessages.initialize(api.getSkin())
            .getMessageById(ModeFlags.NETWORKS_DIALOG_TITLE);
        String message = IrcMessages.initialize(api.getSkin())
            .getMessageById(ModeFlags.NETWORKS_DIALOG_MESSAGE);

        // use skin api dialogs
        networksDialog = new ListDialog(api, (SkinDialog)(model.getSkinFrame()), this);
        networksDialog.setDialogTitle(title);
        networksDialog.setMessage2(message);
        networksDialog.setCenteredSize(defaultSize);
        networksDialog.setResizeLimits(minSize, maxSize, true);
        // fill in dialog
        Set networks = new TreeSet();
        for(Iterator it = ircSettings.groupIterator(); it.hasNext(); ) {
            networks.add(it.next());
        }
        networksDialog.setItems(networks.toArray());
    }

    /**
     * Remove selected items from the combo box
     */
    public void removeSelectedNetwork() {
        Object obj = listModel.getSelectedItem();
        // Removing a null selection is passed to the model as is; refreshSelection then updates
        // the remove button and editor.
        listModel.removeElement(obj);
        refreshSelection();
    }

    /** Called when dialog gets activated */
    public void onActivate() {
        // Selecting in a loop leaves the last added network selected; duplicates are skipped by
        // the model and the already listed entry is selected instead.
        addNetworks(networksDialog.getSelectedValues());
        onDeactivate();
    }

    /** Adds all network names from the array and move cursor to last one */
    private void addNetworks(Object[] networks) {
        for(int i=0; i < networks.length; i++) {
            Object item = networks[i];
            PerformItem networkitem = new PerformItem(item.toString());
            listModel.addElement(networkitem);
            for(int j=0; j < listModel.getSize(); j++) {
                if(networkitem.equals(listModel.getElementAt(j))) {
                    networkitem = (PerformItem)listModel.getElementAt(j);
                    break;
                }
            }
            listModel.setSelectedItem(networkitem);
        }
    }

    /** Called when dialog gets deactivated */
    public void onDeactivate() {
        model.getSkinFrame().getSkinContentPane().requestFocus();
    }

    /**
     * Disposes the panel and its private components.
     */
    @Override
    public void dispose() {
        // Listeners are cleared first so no notification reaches them during teardown.
        listeners.clear();
        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                networkCombo.removeItemListener(itemListener);
                listModel.removeAllElements();
                if(networksDialog != null) {
                    networksDialog.dispose();
                }
            }
        });

        super.dispose();
    }

    // ~ Members

    private ItemListener itemListener;
    private LinkedList listeners;
    private SortedComboBoxModel listModel;
    private InstanceTextEdit commandEdit;
    private InstanceComboBox networkCombo;
    private ListDialog networksDialog;
    private IrcServerList ircSettings;
}
