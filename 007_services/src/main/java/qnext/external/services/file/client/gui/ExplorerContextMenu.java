package qnext.external.services.file.client.gui;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import qnext.external.services.file.client.gui.live.LiveLayout;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.gui.tableview.FileTableFilter;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.services.api.SkinAPI;

/**
 * Provides context menu support for explorer.
 * Creates and controls menus and dispatches "view mode change" events
 * through controller.
 */
public class ExplorerContextMenu implements Resettable {
    private TransferCodes controller_;

    private int primaryViewMode;
    private int secondaryViewMode;

    private FileTableFilter currentFilter;

    /** Used for setting filter in appropriate table view */
    private SkinPopupMenu filterMenu;
    /**
     * Used for setting view mode (small icons, large icons, details...) of
     * appropriate table view
     */
    private SkinPopupMenu viewMenu;

    private InstanceMenuItem filterMusicItem;
    private InstanceMenuItem filterPicturesItem;
    private InstanceMenuItem filterMoviesItem;
    private InstanceMenuItem filterSoftItem;
    private InstanceMenuItem filterDocsItem;
    private InstanceMenuItem filterAllFilesItem;

    public static final int VIEW_LARGE_ICONS = 0;
    public static final int VIEW_SMALL_ICONS = 1;
    public static final int VIEW_LIST = 2;
    public static final int VIEW_DETAILS = 3;
    /**
     * These codes are not used anywhere in this class.
     */
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;

    private SkinAPI skinApi;
    private LiveLayout guiServiceHost;   // Provides the skin API

    boolean flag;

    private FileTableFilter primaryFilter;
    private FileTableFilter secondaryFilter;

    private InstanceMenuItem viewLargeIconsItem;
    private InstanceMenuItem viewSmallIconsItem;
    private InstanceMenuItem viewListItem;
    private InstanceMenuItem viewDetailsItem;

    /**
     * Integer, flag to indicate which table view is active. Possible values are
     * 1 for the primary and 2 for the secondary table view
     */
    private int activeTarget;

    /**
     * Constructs a new explorer ContextMenu
     *
     * @param controller_
     *            - Client controller
     * @param guiServiceHost
     *            - Reference to this module's Gui Service Host
     */
    public ExplorerContextMenu(final TransferCodes controller_,
            final LiveLayout guiServiceHost) {
        super();
        this.controller_ = controller_;
        this.guiServiceHost = guiServiceHost;
        // guiServiceHost must be non-null, and the skin API must be available when the object is
        // constructed, because init builds all menus right away.
        this.skinApi = this.guiServiceHost.getSkinApi();
        init();
    }

    /**
     * Called from the constructor.
     * Builds the menus without showing them.
     */
    private void init() {
        buildMenus();
    }

    /**
     * Does the real work of creating the view filter and view menus. This
     * method is called from init.
     */
    private void buildMenus() {
        // View menu creation
        final SkinMenu skinMenu = skinApi.getUtility().getSkinMenu();
        viewMenu = new SkinPopupMenu();

        // The popup is initialized before any items are constructed, and each item is constructed
        // with this popup as its parent.
        skinMenu.initializePopup(viewMenu);

        viewLargeIconsItem =
                skinMenu
                .constructMenuItem("FileShare.MenuItem.Explorer.ViewLargeIcons",
                        null, null, viewMenu, 0);
        viewSmallIconsItem =
                skinMenu
                .constructMenuItem("FileShare.MenuItem.Explorer.ViewSmallIcons",
                        null, null, viewMenu, 0);
        viewListItem =
                skinMenu.constructMenuItem(
                        "FileShare.MenuItem.Explorer.ViewList", null, null,
                        viewMenu, 0);
        viewDetailsItem =
                skinMenu.constructMenuItem(
                        "FileShare.MenuItem.Explorer.ViewDetailsView", null,
                        null, viewMenu, 0);

        viewMenu.add(viewLargeIconsItem);
        viewMenu.add(viewSmallIconsItem);
        viewMenu.add(viewListItem);
        viewMenu.add(viewDetailsItem);

        // The view codes sent here are the same constants showViewMenu compares against to tick
        // items. Renumbering them changes both the event payload and the ticks.
        viewLargeIconsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispatchViewMode(VIEW_LARGE_ICONS);
            }
        });
        viewSmallIconsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispatchViewMode(VIEW_SMALL_ICONS);
            }
        });
        viewListItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispatchViewMode(VIEW_LIST);
            }
        });
        viewDetailsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispatchViewMode(VIEW_DETAILS);
            }
        });

        // Filter menu creation
        final SkinMenu skinMenu1 = skinApi.getUtility().getSkinMenu();
        filterMenu = new SkinPopupMenu();

        skinMenu1.initializePopup(filterMenu);

        filterMusicItem =
                skinMenu1.constructMenuItem(
                        "FileShare.MenuItem.Explorer.FilterMusic", null, null,
                        filterMenu, 0);
        filterPicturesItem =
                skinMenu1.constructMenuItem(
                        "FileShare.MenuItem.Explorer.FilterPictures", null,
                        null, filterMenu, 0);
        filterMoviesItem =
                skinMenu1.constructMenuItem(
                        "FileShare.MenuItem.Explorer.FilterMovies", null, null,
                        filterMenu, 0);
        filterSoftItem =
                skinMenu1.constructMenuItem(
                        "FileShare.MenuItem.Explorer.FilterSoft", null, null,
                        filterMenu, 0);
        filterDocsItem =
                skinMenu1.constructMenuItem(
                        "FileShare.MenuItem.Explorer.FilterDocs", null, null,
                        filterMenu, 0);
        filterAllFilesItem =
                skinMenu1.constructMenuItem(
                        "FileShare.MenuItem.Explorer.FilterAllFiles", null,
                        null, filterMenu, 0);

        // The display order here differs from the construction order, and "all files" comes first.
        // The filter codes are tied to the listeners below, not to the position in the menu.
        filterMenu.add(filterAllFilesItem);
        filterMenu.add(filterMusicItem);
        filterMenu.add(filterMoviesItem);
        filterMenu.add(filterPicturesItem);
        filterMenu.add(filterDocsItem);
        filterMenu.add(filterSoftItem);

        // Codes 0 to 5 passed to applyFilter must match the values FileTableFilter.getType() returns,
        // because showFilterMenu ticks items by comparing against the same numbers.
        filterMusicItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyFilter(0);
            }
        });
        filterPicturesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyFilter(1);
            }
        });
        filterMoviesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyFilter(2);
            }
        });
        filterSoftItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyFilter(3);
            }
        });
        filterDocsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyFilter(4);
            }
        });
        filterAllFilesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyFilter(5);
            }
        });
    }

    /**
     * Updates the view menu items for the table view determined by target
     * parameter and shows the menu below the invoker component
     *
     * @param invoker
     *            - Invoker component, instance of <code>JComponent</code>
     * @param target
     *            - Integer, determines which table view should have it's view
     *            mode changed (1 primary, otherwise secondary).
     */
    public void showViewMenu(final JComponent invoker, final int target) {
        // Unlike showFilterMenu, any target other than 1 selects the secondary table view. With
        // mode 4 or higher no view item is ticked.
        int mode = 0;
        if (1 == target) {
            mode = primaryViewMode;
            activeTarget = 1;
        } else {
            mode = secondaryViewMode;
            activeTarget = 2;
        }
        // The ticks are recomputed every time the menu is shown. They follow the last
        // setPrimaryViewMode or setSecondaryViewMode call rather than the last menu click, so the
        // owner must call those setters after a mode change.
        viewLargeIconsItem.setState(mode == VIEW_LARGE_ICONS);
        viewSmallIconsItem.setState(mode == VIEW_SMALL_ICONS);
        viewListItem.setState(mode == VIEW_LIST);
        viewDetailsItem.setState(mode == VIEW_DETAILS);
        // The popup opens at x 0, y equal to the invoker's height, so its top edge sits at the
        // invoker's bottom edge.
        viewMenu.show(invoker, 0, invoker.getHeight());
    }

    /**
     * Sends the new view mode to the Client Controller.
     *
     * @param type
     *            - Integer, representing new view mode determed by cases:
     *            <ol>
     *            <li><code>VIEW_LARGE_ICONS</code>, large icons view</li>
     *            <li><code>VIEW_SMALL_ICONS</code>, small icons view</li>
     *            <li><code>VIEW_LIST</code>, list view</li>
     *            <li><code>VIEW_DETAILS</code>, details view</li>
     *            </ol>
     */
    private void dispatchViewMode(final int type) {
        // The event carries only the mode, not activeTarget. Whichever table it applies to is
        // decided by the controller, not by this menu.
        controller_.convert(60, new Integer(
                type));
    }

    /**
     * Updates the filter menu items for the table view determined by target
     * parameter and shows the menu below the invoker component
     *
     * @param invoker
     *            - Invoker component, instance of Component
     * @param target
     *            - Integer, determines which table view should be filtered
     *            (1 primary, 2 secondary).
     */
    public void showFilterMenu(final JComponent invoker, final int target) {
        // A target other than 1 or 2 leaves currentFilter and activeTarget as the last call set
        // them. In that case the menu shows, and later changes, the previously chosen table's
        // filter.
        if (1 == target) {
            currentFilter = primaryFilter;
            activeTarget = 1;
        } else if (2 == target) {
            currentFilter = secondaryFilter;
            activeTarget = 2;
        }

        // A null filter ticks every item at once, including "all files". Otherwise exactly one
        // item is ticked, the one whose code matches getType().
        filterMusicItem.setState(currentFilter == null
                || currentFilter.getType() == 0);
        filterPicturesItem.setState(currentFilter == null
                || currentFilter.getType() == 1);
        filterMoviesItem.setState(currentFilter == null
                || currentFilter.getType() == 2);
        filterSoftItem.setState(currentFilter == null
                || currentFilter.getType() == 3);
        filterDocsItem.setState(currentFilter == null
                || currentFilter.getType() == 4);
        filterAllFilesItem.setState(currentFilter == null
                || currentFilter.getType() == 5);

        filterMenu.show(invoker, 0, invoker.getHeight());
    }

    /**
     * Sends a refresh request to the Client Controller.
     */
    public void refresh() {
        // Event 800 is sent with no payload.
        controller_.convert(800,
                null);
    }

    /**
     * Notifies Client Controller component to apply the filter on appropriate
     * table view, filter type is determined by parameter
     *
     * @param type
     *            - Integer, representing filter type determined by cases:<br>
     *            <ol>
     *            <li><code>0</code>, music</li>
     *            <li><code>1</code>, pictures</li>
     *            <li><code>2</code>, movies</li>
     *            <li><code>3</code>, software</li>
     *            <li><code>4</code>, documents</li>
     *            <li><code>5</code>, all files</li>
     *            </ol>
     */
    private void applyFilter(final int type) {
        // currentFilter is only set by showFilterMenu, so a filter item fired before that menu was
        // first shown, or while the chosen table's filter is null, throws a NullPointerException
        // here. The filter object is mutated in place, so the change is also seen by whoever
        // passed it to setPrimaryFilter or setSecondaryFilter.
        currentFilter.setType(type);
        // activeTarget is shared with showViewMenu, so the event goes to whichever table last
        // opened either menu. Before any menu is shown it is 0 and no event is sent, though the
        // filter type has already been changed.
        if (1 == activeTarget) {
            controller_.convert(62,
                    currentFilter);
        } else if (2 == activeTarget) {
            controller_.convert(63,
                    currentFilter);
        }
    }

    /**
     * Determines if file table drop is allowed on the file table
     *
     * @return A value indicating if file table drop is allowed
     */
    public boolean isDropAllowed() {
        // Drops on the file table are never allowed.
        return false;
    }

    /**
     * Releases the reference to the controller
     */
    public void release() {
        // After release, any menu click or refresh call throws a NullPointerException, because the
        // listeners stay attached and still dispatch through the controller.
        controller_ = null;
    }

    /**
     * The window disposing its menus releases them.
     */
    public void dispose() {
        release();
    }

    /**
     * Sets filter for the primary table view
     *
     * @param primaryFilter
     *            - Filter instance
     */
    public void setPrimaryFilter(final FileTableFilter primaryFilter) {
        this.primaryFilter = primaryFilter;
    }

    /**
     * Sets filter for the secondary table view
     *
     * @param secondaryFilter
     *            - Filter instance
     */
    public void setSecondaryFilter(final FileTableFilter secondaryFilter) {
        this.secondaryFilter = secondaryFilter;
    }

    /**
     * Sets the view mode for the secondary table view
     *
     * @param secondaryViewMode
     *            int value indicating the view mode
     */
    public void setSecondaryViewMode(final int secondaryViewMode) {
        this.secondaryViewMode = secondaryViewMode;
    }

    /**
     * Sets the view mode for the primary table view
     *
     * @param primaryViewMode
     *            int value indicating the view mode
     */
    public void setPrimaryViewMode(final int primaryViewMode) {
        this.primaryViewMode = primaryViewMode;
    }
}
