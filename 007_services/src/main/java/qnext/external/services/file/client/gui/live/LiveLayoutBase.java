package qnext.external.services.file.client.gui.live;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceSplitter;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;

/**
 * LiveLayoutBase provides a common set of methods for getting different skin
 * components.
 * 
 * 
 */

public abstract class LiveLayoutBase extends SkinToolbarBase {

    /* ******************************************************************
     * Components data fields
     ****************************************************************** */

    /**
     * Main splitter for panel.
     */
    protected InstanceSplitter mainSplitter;

    /**
     * Local remote splitter.
     */
    protected InstanceSplitter localRemoteSplitter;

    /**
     * Transfer queue table.
     */
    protected CellSelectionTable queueTable;

    /**
     * Local file table.
     */
    protected CellSelectionTable localTable;

    /**
     * Remote file table.
     */
    protected CellSelectionTable remoteTable;

    /**
     * The file sharing logo.
     */
    protected InstanceImage fileSharingLogo;

    /* *****************************************************************
     * Accessing methods.
     ****************************************************************** */

    /**
     * Gets the main splitter.
     * 
     * @return The main splitter.
     */
    public InstanceSplitter getMainSplitter() {
        // The splitters and tables are assigned only by the subclass's loadComponents. Until then,
        // every accessor here returns null.
        return mainSplitter;
    }// end getMainSplitter()

    /**
     * Gets the local remote splitter.
     * 
     * @return The local remote splitter.
     */
    public InstanceSplitter getLocalRemoteSplitter() {
        return localRemoteSplitter;
    }// end getLocalRemoteSplitter()

    /**
     * Gets the queue table.
     * 
     * @return The queue table.
     */
    public CellSelectionTable getQueueTable() {
        // The three tables are not set by this class: they stay null until the concrete layout
        // fills them in while loading components.
        return queueTable;
    }// end getQueueTable()

    /**
     * Gets the local table.
     * 
     * @return The local table.
     */
    public CellSelectionTable getLocalTable() {
        return localTable;
    }// end getLocalTable()

    /**
     * Gets the remote table.
     * 
     * @return The remote table.
     */
    public CellSelectionTable getRemoteTable() {
        return remoteTable;
    }// end getRemoteTable()

    /**
     * Gets the local combo box.
     * 
     * @return The local combo box.
     */
    public abstract InstanceComboBox getLocalComboBox();

    /**
     * Gets the remote combo box.
     * 
     * @return The remote combo box.
     */
    public abstract InstanceComboBox getRemoteComboBox();

    /**
     * Gets the local up button.
     * 
     * @return The local up button.
     */
    public abstract InstanceButton getLocalUpButton();

    /**
     * Gets the remote up button.
     * 
     * @return The remote up button.
     */
    public abstract InstanceButton getRemoteUpButton();

    /**
     * Gets the names the given components carry in this layout's copy of its template: with an
     * instance id in mode 2, unchanged otherwise.
     * 
     * @param names The component names of the template.
     * @return The names to look the components up by in the frame.
     */
    public String[] getInstanceNames(String[] names) {
        String[] instanceNames = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            instanceNames[i] = (2 == getMode()) ? appendInstanceId(names[i]) : names[i];
        }
        return instanceNames;
    }// end getInstanceNames()

}// end LiveLayoutBase class
