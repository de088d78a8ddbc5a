/*
 * Dispatches skin action commands for the live tile to a LiveView. onAction treats the command
 * collection as a sequence of tokens. The first token either picks one of four icon views, names
 * the local or remote pane, or names the transfer queue. For a pane or the queue, a second token
 * picks the operation, which is forwarded to the matching LiveView method. Commands do nothing
 * until setHandler has stored a LiveView, and tokens that match no constant are ignored without
 * error.
 */
package qnext.external.services.file.client.gui.live;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.common.gui.skin.SkinActionRouter;

/** The <code>LiveCommandHandler</code> class handles all actions for the main
 * PLFTCLNT_LIVE tile.
 */
public class LiveCommandHandler extends SkinActionRouter {

    /* ************************************************************************
     * Data fields
     **************************************************************************/

    /* Menu Constants */
    private static final String REMOTE              = "remote";
    private static final String LOCAL               = "local";

    /* Function Constants */
    private static final String VIEW                = "view";
    /**
     * Tokens are matched with case-sensitive equals, so the mixed case of values such as
     * "startAll" against "deleteall" must match the skin's action strings exactly.
     */
    private static final String VIEWS               = "views";
    private static final String FILTER              = "filter";
    private static final String REFRESH             = "refresh";
    private static final String SELECT_ALL          = "selectall";
    private static final String NEW_FOLDER          = "newfolder";
    private static final String DELETE              = "delete";
    private static final String RENAME              = "rename";
    private static final String QUEUE               = "queue";
    private static final String PRIORITY_UP         = "priorityup";
    private static final String PRIORITY_DOWN       = "prioritydown";
    private static final String START               = "start";
    private static final String START_ALL           = "startAll";
    private static final String PAUSE               = "pause";
    private static final String PAUSE_ALL           = "pauseAll";
    private static final String DELETE_ALL          = "deleteall";
    /**
     * Used twice: after a pane token it opens the combo box selection, and after the queue token
     * it toggles the selected transfer.
     */
    private static final String SELECTED            = "selected";
    /**
     * Differs from SELECT_ALL ("selectall"): only the queue branch checks this value, and the pane
     * branch checks only SELECT_ALL.
     */
    private static final String SELECTED_ALL        = "selectedAll";

    /* View Constants */
    private static final String LARGE_ICON_VIEW     = "largeIconView";
    private static final String SMALL_ICON_VIEW     = "smallIconView";
    private static final String LIST_ICON_VIEW      = "listIconView";
    private static final String DETAILS_ICON_VIEW   = "detailsIconView";

    private static final boolean FLAG = false;

    /* ************************************************************************
     * Virtual methods
     **************************************************************************/

    /** Handle actions
     * @param instance Instance calling action
     * @param code List containing commands
     */
    @Override
    protected void onAction(InstanceQuery instance, Collection code) {

        // With no handler stored, every command is dropped, including an empty collection.
        if (handler == null) {
            return;
        }

        // The cast holds for handlers stored through setHandler, because that method stores only
        // LiveView instances.
        LiveView viewer = (LiveView) handler;

        Object action = "";
        Iterator arguments = code.iterator();

        // A collection with too few tokens ends inside this block: an empty one fails on the first
        // next(), and ["remote"] alone fails on the second, so no view method runs.
        try {

            // Grab first command
            action = arguments.next();

            // View commands (0 = large icons, 1 = small icons, 2 = list, 3 = details)
            if (action.equals(LARGE_ICON_VIEW)) {
                viewer.setIconView(new Integer(0));
            } else if (action.equals(SMALL_ICON_VIEW)) {
                viewer.setIconView(new Integer(1));
            } else if (action.equals(LIST_ICON_VIEW)) {
                viewer.setIconView(new Integer(2));
            } else if (action.equals(DETAILS_ICON_VIEW)) {
                viewer.setIconView(new Integer(3));

            // Path bar commands
            } else if (action.equals(LOCAL) || action.equals(REMOTE)) {

                // Parse action: 1 = local pane, 2 = remote pane
                int whichPane = 1;
                if (action.equals(REMOTE)) {

                    whichPane = 2;

                }// end if

                // The second token is read only after the pane number is fixed, so each operation
                // below gets 1 for "local" or 2 for "remote".
                action = arguments.next();

                // The base component is fetched before dispatch because showViews needs it as the
                // parent for the menu it opens.
                JComponent component = instance.getBaseComponent();

                if (action.equals(SELECTED)) {

                    // Combobox
                    viewer.selectItems(whichPane);

                } else if (action.equals(VIEWS)) {

                    // Views
                    viewer.showViews(whichPane, component);

                } else if (action.equals(FILTER)) {

                    // Filter
                    viewer.showFilter(whichPane, instance.getBaseComponent());

                } else if (action.equals(NEW_FOLDER)) {

                    // New Folder
                    viewer.newFolder(whichPane);

                } else if (action.equals(DELETE)) {

                    // Delete
                    viewer.deleteSelected(whichPane);

                } else if (action.equals(RENAME)) {

                    // Rename
                    viewer.rename(whichPane);

                } else if (action.equals(SELECT_ALL)) {

                    // Select All
                    viewer.selectAll(whichPane);

                } else if (action.equals(REFRESH)) {

                    // Refresh
                    viewer.refresh(whichPane);

                } else if (action.equals(VIEW)) {

                    // "view" (singular) is a different token from "views"; it calls showView, not
                    // the views menu.
                    viewer.showView(whichPane);

                }// end if

            // Queue commands
            } else if (action.equals(QUEUE)) {

                // Queue operations take no pane number and read only this second token.
                action = arguments.next();

                if (action.equals(PRIORITY_UP)) {
                    viewer.raisePriority();
                } else if (action.equals(PRIORITY_DOWN)) {
                    viewer.lowerPriority();
                } else if (action.equals(SELECTED_ALL)) {
                    viewer.selectAllTransfers();
                } else if (action.equals(START)) {
                    viewer.startTransfer();
                } else if (action.equals(START_ALL)) {
                    viewer.startAllTransfers();
                } else if (action.equals(PAUSE)) {
                    viewer.pauseTransfer();
                } else if (action.equals(PAUSE_ALL)) {
                    viewer.pauseAllTransfers();
                } else if (action.equals(DELETE)) {
                    viewer.deleteTransfer();
                } else if (action.equals(DELETE_ALL)) {
                    viewer.deleteAllTransfers();
                } else if (action.equals(SELECTED)) {
                    viewer.toggleSelectedTransfer();
                }// end if

            }// end if

        } catch (NoSuchElementException e) {}

    }// end onAction()

    /** Sets the action handler for this instance
     * @param handler Action handler for this instance
     */
    @Override
    public void setHandler(SkinActionHandler handler) {

        // A handler that is not a LiveView is ignored, and any handler stored earlier stays in
        // place.
        if ((handler != null) && (handler instanceof LiveView)) {
            this.handler = handler;
        }// end if

    }// end setHandler()

    /** Returns the <code>PLFTCLNT_LIVE</code> component ID
     * @return <code>PLFTCLNT_LIVE</code> component ID
     **/
    @Override
    protected String getApplicationName() {
        // Returns the tile tag defined in LiveComponentIds, the same value LiveLayout returns as
        // its skin name.
        return LiveComponentIds.LIVE_TAG;
    }// end getApplicationName()

}// end LiveCommandHandler class
