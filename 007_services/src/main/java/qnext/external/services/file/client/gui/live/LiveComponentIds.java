package qnext.external.services.file.client.gui.live;

import qnext.external.services.common.gui.skin.SkinKeys;

/**
 * Defines common skin component IDs for the file client services.
 * 
 * 
 */
public final class LiveComponentIds extends SkinKeys {

    // --------------------------------------------------------------------
    // Data fields
    // --------------------------------------------------------------------

    /**
     * Tag for the main live tile.
     */
    public static final String LIVE_TAG = "PLFTCLNT_LIVE";

    /**
     * Prefix for every component in the main live panel.
     */
    private static final String PREFIX = LIVE_TAG + ".";

    /**
     * Prefix for the color component ids in the main live panel.
     */
    private static final String COLOR_PREFIX = PREFIX + "Color.";

    /* ******************************************************************
     * Constants
     ******************************************************************* */

    /**
     * Main splitter tag.
     */
    public static final String MAIN_SPLITTER = PREFIX + "MainSplitter";

    /**
     * Local remote splitter tag.
     */
    public static final String LOCAL_REMOTE_SPLITTER = PREFIX
            + "LocalRemoteSplitter";

    /**
     * Local Table id.
     */
    public static final String LOCAL_TABLE = PREFIX + "LocalTable";

    /**
     * Local Table Scroll pane id.
     */
    public static final String LOCAL_TABLE_SCROLL_PANE = LOCAL_TABLE
            + ".ScrollPane";

    /**
     * Remote Table id.
     */
    public static final String REMOTE_TABLE = PREFIX + "RemoteTable";

    /**
     * Remote Table Scroll pane id.
     */
    public static final String REMOTE_TABLE_SCROLL_PANE = REMOTE_TABLE
            + ".ScrollPane";

    /**
     * Up folder icon.
     */
    public static final String FOLDER_UP = PREFIX + "FolderUp";

    /**
     * The floppy drive icon.
     */
    public static final String FDD_ICON = PREFIX + "FddIcon";

    /**
     * The hard drive icon.
     */
    public static final String HDD_ICON = PREFIX + "HddIcon";

    /**
     * Queue panel id.
     */
    public static final String QUEUE_PANEL = PREFIX + "QueuePanel";

    /* *****************************************
     * File Sharing Logo
     ******************************************* */

    /**
     * File sharing logo image tag.
     */
    public static final String FILE_SHARING_LOGO = PREFIX + "FileSharingLogo";

    /* *****************************************************************
     * Local Components
     ****************************************************************** */

    /**
     * Local Prefix.
     */
    public static final String LOCAL_PREFIX = PREFIX + "Local.";

    /**
     * Local view zone title label.
     */
    public static final String LOCAL_ZONE_TITLE_LABEL = PREFIX
            + "LocalZoneTitleLabel";

    /**
     * Local titlebar panel.
     */
    public static final String LOCAL_TITLEBAR_PANEL = PREFIX
            + "PanelLocalTitlebar";

    /**
     * Remote view zone title label.
     */
    public static final String REMOTE_ZONE_TITLE_LABEL = PREFIX
            + "RemoteZoneTitleLabel";

    /**
     * Remote header Panel
     */
    public static final String REMOTE_TITLEBAR_PANEL = PREFIX
            + "PanelRemoteTitlebar";

    /**
     * Folder closed icon name
     */
    public static final String FOLDER_CLOSED_ICON = PREFIX + "FolderClosedIcon";

    /**
     * Folder closed large icon name
     */
    public static final String FOLDER_CLOSED_LARGE_ICON = PREFIX
            + "FolderClosedLargeIcon";

    /**
     * File icon name
     */
    public static final String FILE_ICON = PREFIX + "FileIcon";

    /**
     * File large icon name
     */
    public static final String FILE_LARGE_ICON = PREFIX + "FileLargeIcon";
    
    /**
     * Remote image label
     */
    public static final String REMOTE_LOAD_LABEL = PREFIX + "RemoteLoadLabel";

    /**
     * Status line message text field
     */
    public static final String STATUS_LINE_MESSAGE = PREFIX
            + "StatusLineMessage";

    /**
     * Local zone input text field
     */
    public static final String STATUS_LINE_LOCAL = PREFIX + "StatusLineLocal";

    /**
     * Queue input text field
     */
    public static final String STATUS_LINE_QUEUE = PREFIX + "StatusLineQueue";

    /**
     * Remote zone input text field
     */
    public static final String STATUS_LINE_REMOTE = PREFIX + "StatusLineRemote";

    /**
     * Table top button IDs for the local table.
     */
    public static final String[] LOCAL_BUTTON_IDS = { 
            LOCAL_PREFIX + "ViewsButton", LOCAL_PREFIX + "FilterButton",
            LOCAL_PREFIX + "RefreshButton", LOCAL_PREFIX + "SelectAllButton",
            LOCAL_PREFIX + "NewFolderButton", LOCAL_PREFIX + "DeleteButton",
            LOCAL_PREFIX + "RenameButton", LOCAL_PREFIX + "ViewButton"};

    /**
     * Combo box ID for the local table.
     */
    public static final String LOCAL_COMBO_BOX = PREFIX + "Local.ComboBox";

    /**
     * Up button ID for the local table.
     */
    public static final String LOCAL_UP_BUTTON = PREFIX + "Local.UpButton";

    /* *****************************************************************
     * Remote Components
     ****************************************************************** */
    
    /**
     * Remote Prefix.
     */
    public static final String REMOTE_PREFIX = PREFIX + "Remote.";

    /**
     * Table top button IDs for the remote table.
     */
    public static final String[] REMOTE_BUTTON_IDS = { 
        REMOTE_PREFIX + "ViewsButton", REMOTE_PREFIX + "FilterButton",
        REMOTE_PREFIX + "RefreshButton", REMOTE_PREFIX + "SelectAllButton",
        REMOTE_PREFIX + "NewFolderButton", REMOTE_PREFIX + "DeleteButton",
        REMOTE_PREFIX + "RenameButton"};

    /**
     * Combo box ID for the remote table.
     */
    public static final String REMOTE_COMBO_BOX = PREFIX + "Remote.ComboBox";

    /**
     * Up button ID for the remote table.
     */
    public static final String REMOTE_UP_BUTTON = PREFIX + "Remote.UpButton";
    
    /* *****************************************************************
     * Queue panel parts
     ****************************************************************** */

    /**
     * Transfer table buttons.
     */
    public static final String[] QUEUE_BUTTON_IDS = {
        PREFIX + "LowerPriorityButton", PREFIX + "HigherPriorityButton",
        PREFIX + "selectedAll", PREFIX + "Start", PREFIX + "StartAll",
        PREFIX + "Pause", PREFIX + "PauseAll",
        PREFIX + "DeleteTransferTask", PREFIX + "DeleteAllTransferTasks" };
    
    /* *****************************************************************
     * Menu Items
     ****************************************************************** */
    
    /**
     * Prefix for explorer menu item names.
     */
    public static final String EXPLORER_MENU_PREFIX = "FileShare.MenuItem"
            + ".Explorer.";
    
    /** Component ID for the live "View File" menu item */
    public static final String VIEW_FILE_MENU_ITEM = "FileShare.MenuItem"
        + ".ViewFile";

    /** Component ID for the live "View Large Icons" menu item */
    public static final String VIEW_LARGE_ICONS_MENU_ITEM = EXPLORER_MENU_PREFIX
    + "ViewLargeIcons";
    
    /** Component ID for the live "View Small Icons" menu item */
    public static final String VIEW_SMALL_ICONS_MENU_ITEM = EXPLORER_MENU_PREFIX
            + "ViewSmallIcons";
    
    /** Component ID for the live "View List" menu item */
    public static final String VIEW_LIST_MENU_ITEM = EXPLORER_MENU_PREFIX
            + "ViewList";
    
    /** Component ID for the live "View Details" menu item */
    public static final String VIEW_DETAILS_MENU_ITEM = EXPLORER_MENU_PREFIX
            + "ViewDetailsView";

/* *****************************************************************
     * Filter Menu Items
     ****************************************************************** */
   
    /** Component ID for the live "Filter Music" menu item */
    public static final String FILTER_MUSIC_MENU_ITEM = EXPLORER_MENU_PREFIX
            + "FilterMusic";
    
    /** Component ID for the live "Filter Pictures" menu item */
    public static final String FILTER_PICTURES_MENU_ITEM = EXPLORER_MENU_PREFIX
    + "FilterPictures";
    
    /** Component ID for the live "Filter Documents" menu item */
    public static final String FILTER_DOCS_MENU_ITEM = EXPLORER_MENU_PREFIX
            + "FilterDocs";
    
    /** Component ID for the live "Filter Software" menu item */
    public static final String FILTER_SOFT_MENU_ITEM = EXPLORER_MENU_PREFIX
            + "FilterSoft";
    
    /** Component ID for the live "Filter Movies" menu item */
    public static final String FILTER_MOVIES_MENU_ITEM = EXPLORER_MENU_PREFIX
    + "FilterMovies";
    
    /** Component ID for the live "Filter All Files" menu item */
    public static final String FILTER_ALL_FILES_MENU_ITEM =
        EXPLORER_MENU_PREFIX + "FilterAllFiles";
    
}// end LiveComponentIds class
