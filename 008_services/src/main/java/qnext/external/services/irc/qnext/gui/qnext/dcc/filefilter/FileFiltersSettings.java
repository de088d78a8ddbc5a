/*
 * Binds a FileFiltersConfig to two option panels: a form for the general DCC settings and a table
 * panel for the filter list. The active flag sets the direction of every transfer: true copies
 * values from the panels into the config, false copies the config into the panels. Panels that
 * have not been set are skipped. readXml and writeXml touch only the config, so loaded data
 * reaches the panels only through a later update or setSkin call with active false.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFilterSet;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFiltersTableModel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.settings.DccSettings;
import qnext.external.services.irc.qnext.gui.qnext.options.AutoOptionsPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.DccFileFiltersPanel;

public class FileFiltersSettings extends ZoneConfigurationBase {
    private AutoOptionsPanel editForm;
    private DccFileFiltersPanel listPanel;
    /**
     * Created once and never replaced; update and setSkin change its DccSettings and FileFilterSet
     * in place.
     */
    private final FileFiltersConfig config = new FileFiltersConfig();

    public void setEditForm(AutoOptionsPanel editForm) {
        this.editForm = editForm;
    }

    public void setListPanel(DccFileFiltersPanel listPanel) {
        this.listPanel = listPanel;
    }

    public FileFiltersConfig getConfig() {
        return config;
    }

    /**
     * Syncs each panel that has been set, the edit form first.
     */
    @Override
    public void update(boolean active) {
        if (null != editForm) {
            transferItemForm(active);
        }

        if (null != listPanel) {
            transferList(active);
        }
    }

    /**
     * Chooses the panel by identity with the supplied layout and syncs only that one; a layout
     * that is neither panel is ignored.
     */
    @Override
    public void setSkin(boolean active, SkinLayout layout) {
        if (editForm == layout) {
            transferItemForm(active);
        }
        else if (listPanel == layout) {
            transferList(active);
        }
    }

    /**
     * The table model shows the default item as row 0 and the list items after it, so the default
     * item and the list are transferred separately, along with the enabled checkbox.
     */
    private void transferList(boolean active) {
        final FileFilterSet filterSet = config.getFilterSet();
        final FileFiltersTableModel model = (FileFiltersTableModel)listPanel.getFileFiltersTable().getModel();
        if (active) {
            filterSet.setEnabled(listPanel.isFileFiltersSelected());
            filterSet.setItems(model.getRows());
            filterSet.setDefaultItem(model.getDefaultItem());
        }
        else {
            // Loading into the panel ends by putting the delete control into its no-selection
            // state, the same call the table's selection listener makes when no row is selected.
            model.setDefaultItem(filterSet.getDefaultItem());
            model.setRows(filterSet.getItems());
            listPanel.setFileFiltersSelected(filterSet.isEnabled());
            listPanel.updateDeleteState(false);
        }
    }

    /**
     * Each form control is paired with one DccSettings property, and both directions use the same
     * pairing, so writing the config to the form and reading it back keeps every value. The three
     * text values are trimmed only when read from the form.
     */
    private void transferItemForm(boolean active) {
        final DccSettings settings = config.getGeneralConfig();
        if (active) {
            settings.setPortAuto(editForm.isAutoSelected());
            settings.setPort(editForm.getHost().trim());
            settings.setNotifySend(editForm.isAutoJoinSelected());
            settings.setNotifyGet(editForm.isAutoReconnectSelected());
            settings.setNotifyChat(editForm.isAutoAwaySelected());
            settings.setCloseSend(editForm.isAutoIdentifySelected());
            settings.setCloseGet(editForm.isAutoRejoinSelected());
            settings.setCloseChat(editForm.isAutoOpSelected());
            settings.setRequestTimeout(editForm.getPassword().trim());
            settings.setConnectionTimeout(editForm.getNick().trim());
        }
        else {
            editForm.setAutoSelected(settings.isPortAuto());
            editForm.setHost(settings.getPort());
            editForm.setAutoJoinSelected(settings.isNotifySend());
            editForm.setAutoReconnectSelected(settings.isNotifyGet());
            editForm.setAutoAwaySelected(settings.isNotifyChat());
            editForm.setAutoIdentifySelected(settings.isCloseSend());
            editForm.setAutoRejoinSelected(settings.isCloseGet());
            editForm.setAutoOpSelected(settings.isCloseChat());
            editForm.setPassword(settings.getRequestTimeout());
            editForm.setNick(settings.getConnectionTimeout());
        }
    }

    public void readXml(Element element) {
        config.readXml(element);
    }

    public void writeXml(Element element) {
        config.writeXml(element);
    }
}
