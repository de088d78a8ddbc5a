package qnext.external.services.file.client.gui.live;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * Methods an implementor should provide.
 * 
 * 
 */
public interface LiveView extends SkinActionHandler {

    /* *****************************************************************
     * Methods
     ***************************************************************** */

    /**
     * Shows a combo box for selecting the type of content to view.
     * 
     * @param whichPane
     *            Indicates which pane to show the menu for.
     * 
     */
    public abstract void selectItems(int whichPane);

    /**
     * Shows the view context menu.
     * 
     * @param whichPane
     *            Which pane the context menu is for.
     * @param parentWindow
     *            The window in which the dialog gets deployed.
     */
    public abstract void showViews(int whichPane, JComponent parentWindow);

    /**
     * Shows the filter menu.
     * 
     * @param whichPane
     *            Indicates which pane to show the menu for.
     * @param parentWindow
     *            The parent window.
     */
    public abstract void showFilter(int whichPane, JComponent parentWindow);

    /**
     * Refreshes the live session directory.
     * 
     * @param whichPane
     *            Indicates which pane to refresh.
     * 
     */
    public abstract void refresh(int whichPane);

    /**
     * Sets the dialog parent.
     * 
     * @param parent
     *            dialog parent.
     */
    public abstract void setDialogParent(JComponent parent);

    /**
     * New folder
     * 
     * @param whichPane
     *            Indicates which pane is selected.
     */
    public abstract void newFolder(int whichPane);

    /**
     * Delete selected.
     * 
     * @param whichPane
     *            Indicates which pane is selected.
     */
    public abstract void deleteSelected(int whichPane);

    /**
     * Rename selected.
     * 
     * @param whichPane
     *            Indicates which pane is selected.
     */
    public abstract void rename(int whichPane);

    /**
     * Select all.
     * 
     * @param whichPane
     *            Indicates which pane is selected.
     */
    public abstract void selectAll(int whichPane);

    /**
     * Performs the view function.
     * 
     * @param whichPane
     *            Indicates which pane is selected.
     */
    public abstract void showView(int whichPane);

    /* *****************************************************************
     * Queue methods
     ***************************************************************** */

    /**
     * Raises the queue priority.
     */
    public abstract void raisePriority();

    /**
     * Lowers the queue priority.
     */
    public abstract void lowerPriority();

    /**
     * Starts the selected transfers. Queue menu.
     */
    public abstract void startTransfer();

    /**
     * Starts all the transfers. Queue menu.
     */
    public abstract void startAllTransfers();

    /**
     * Pauses the selected transfers. Queue menu.
     */
    public abstract void pauseTransfer();

    /**
     * Pauses all the transfers. Queue menu.
     */
    public abstract void pauseAllTransfers();

    /**
     * Deletes the selected transfers. Queue menu.
     */
    public abstract void deleteTransfer();

    /**
     * Deletes all the transfers. Queue menu.
     */
    public abstract void deleteAllTransfers();

    /**
     * Swaps to select or un-select all of the transfers.
     */
    public abstract void toggleSelectedTransfer();

    /* *****************************************************************
     * View methods
     ***************************************************************** */

    /**
     * Sets the icon view.
     * 
     * @param wView
     *            The icon view mode.
     */
    public abstract void setIconView(Integer wView);

    /**
     * Selects or unselects all transfers.
     */
    public abstract void selectAllTransfers();

}// end LiveView interface
