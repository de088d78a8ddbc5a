package qnext.external.services.file.client.gui.live;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextField;

import java.awt.Color;

import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * Adds capabilities to get the objects from the Skin.
 * 
 **/
public class LiveLayout extends LiveLayoutBase {

    // ------------------------------------------------------------
    // Data fields
    // ------------------------------------------------------------

    /**
     * Layout file information.
     */
    private static final String PACKAGE_PATH = "qnext/external/services/file";
    private static final String LAYOUT_FILE = "client_live.xml";

    /**
     * Panel components.
     */
    protected InstanceLabel localZoneTitleLabel;
    protected InstanceLabel remoteZoneTitleLabel;
    protected ImageIcon folderClosedIcon;
    protected ImageIcon folderClosedLargeIcon;
    protected ImageIcon fileIcon;
    protected ImageIcon fileLargeIcon;
    private InstanceComboBox localComboBox;
    private InstanceComboBox remoteComboBox;
    private InstanceButton localUpButton;
    private InstanceButton remoteUpButton;
    private Color baseColor;
    private Color translucentColor;
    private static final float ALPHA_FACTOR = 0.5f;
    private InstanceLabel remoteLoadLabel;

    /**
     * Creates a new instance.
     */
    public LiveLayout() {

        // Nothing to do.

    }// end public LiveLayout()

    // ------------------------------------------------------------
    // Virtual methods
    // ------------------------------------------------------------

    /**
     * requires: Loads all of the components and associates them with data
     * variables. Effects: Creates a reference to each component in the current
     * layout.
     * 
     */
    @Override
    protected void onLoaded() {

        // Load components
        super.onLoaded();

        // Splitters
        mainSplitter = (InstanceSplitter) super
                .findComponent(LiveComponentIds.MAIN_SPLITTER);
        // findInstance returns the object whose id matches in the loaded layout. A component of a
        // different type in the skin would cause a ClassCastException here.
        localRemoteSplitter = (InstanceSplitter) super
                .findComponent(LiveComponentIds.LOCAL_REMOTE_SPLITTER);

        // Icons
        folderClosedIcon = loadIcon(LiveComponentIds.FOLDER_CLOSED_ICON);
        // A missing icon does not stop loading: loadIcon logs a warning and leaves the field null.
        // Callers of the icon getters must therefore allow for null.
        folderClosedLargeIcon = loadIcon(LiveComponentIds.FOLDER_CLOSED_LARGE_ICON);
        fileIcon = loadIcon(LiveComponentIds.FILE_ICON);
        fileLargeIcon = loadIcon(LiveComponentIds.FILE_LARGE_ICON);

        // Combo boxes
        localComboBox = (InstanceComboBox) super
                .findComponent(LiveComponentIds.LOCAL_COMBO_BOX);
        localUpButton = (InstanceButton) super
                .findComponent(LiveComponentIds.LOCAL_UP_BUTTON);

        remoteComboBox = (InstanceComboBox) super
                .findComponent(LiveComponentIds.REMOTE_COMBO_BOX);
        remoteUpButton = (InstanceButton) super
                .findComponent(LiveComponentIds.REMOTE_UP_BUTTON);

        // Queue Table
        InstanceTable table = (InstanceTable) super
                .findComponent(LiveComponentIds.QUEUE_PANEL);
        // The queue table is created through CellSelectionTable.create. The local and
        // remote tables go through createCellSelection instead.
        queueTable = CellSelectionTable.create(context, table);

        // Create local table
        table = (InstanceTable) super.findComponent(LiveComponentIds.LOCAL_TABLE);
        // This reuses the same local variable for each InstanceTable. Each lookup must come right
        // before the table that wraps it.
        localTable = createCellSelection(context, table);

        localZoneTitleLabel = (InstanceLabel) super.findComponent(LiveComponentIds.LOCAL_ZONE_TITLE_LABEL);

        // Create remote table
        table = (InstanceTable) super.findComponent(LiveComponentIds.REMOTE_TABLE);
        remoteTable = createCellSelection(context, table);

        remoteZoneTitleLabel = (InstanceLabel) super.findComponent(LiveComponentIds.REMOTE_ZONE_TITLE_LABEL);
        
        // The color read from the skin must not be null, because its components are dereferenced
        // straight away on the next line.
        baseColor = getSelectionColor();
        // The same color at half its alpha, truncated to an int. An opaque alpha of 255 becomes
        // 127, and 0 stays 0.
        translucentColor = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), (int) (baseColor.getAlpha() * ALPHA_FACTOR));

        remoteLoadLabel = (InstanceLabel) super.findComponent(LiveComponentIds.REMOTE_LOAD_LABEL);

        InstanceTextField statusText = (InstanceTextField) super
                .findComponent(LiveComponentIds.STATUS_LINE_MESSAGE);
        // The status field is used as a display line, so autoscrolling and dragging text out of it
        // are turned off. A missing STATUS_LINE_MESSAGE component throws a NullPointerException
        // here.
        statusText.setAutoscrolls(false);
        statusText.setDragEnabled(false);
    }// end onLoaded()

    /**
     * Looks up an image component by tag and returns its icon. It returns null, after logging a
     * warning, when the tag is absent from the layout.
     */
    private ImageIcon loadIcon(String iconName) {
        
        InstanceImage instanceImage = (InstanceImage) super.findComponent(iconName);
        ImageIcon icon = null;

        if (null != instanceImage) {
            icon = instanceImage.getIcon();
        } else {
            DebugLog.log("Cannot find an icon for tag: " + iconName, DebugLog.LogLevel.WARNING, true);
        }
        
        return icon;
     }// end loadIcon()
    
    /**
     * Lets child classes provide a skin dialog for extended initialization.
     * 
     * @return Skin key set or null.
     */
    @Override
    public SkinKeys getSkinKeys() {
        // This tile has no extra skin dialog to contribute.
        return null;
    }// end getSkinKeys()

    /**
     * Gets the path to the tile resources.
     * 
     * @return The path to the tile resources.
     */
    public String getSkinFolder() {
        // The layout file LAYOUT_FILE is resolved relative to this path.
        return PACKAGE_PATH;
    }// end getSkinFolder()

    /**
     * Gets the skin tag.
     * 
     * @return The skin tag.
     */
    public String getSkinName() {
        return LiveComponentIds.LIVE_TAG;
    }// end getSkinName()

    /**
     * Gets the layout file name relative to the path.
     * 
     * @return The layout file name.
     */
    public String getSkinFileName() {
        return LAYOUT_FILE;
    }// end getSkinFileName()

    /**
     * Retrieves the local zone title label for the live view.
     * @return local zone title label
     */
    public InstanceLabel getLocalZoneTitleLabel() {

        return localZoneTitleLabel;

    }// end getLocalZoneTitleLabel()

    /**
     * Retrieves the remote zone title label for the live view.
     * @return remote zone title label
     */
    public InstanceLabel getRemoteZoneTitleLabel() {

        return remoteZoneTitleLabel;

    }// end getRemoteZoneTitleLabel()

    /**
     * Gets the folder closed icon
     * 
     * @return the folder closed icon
     */
    public ImageIcon getFolderClosedIcon() {
        return folderClosedIcon;
    }// end getFolderClosedIcon()

    /**
     * Gets the large folder closed icon.
     * 
     * @return the large folder closed icon
     */
    public ImageIcon getFolderClosedLargeIcon() {
        return folderClosedLargeIcon;
    }// end getFolderClosedLargeIcon()

    /**
     * Gets the file icon.
     * 
     * @return The file icon.
     */
    public ImageIcon getNullImage() {
        // The plain file icon also serves as the fallback image. It is null if FILE_ICON was not
        // found in the skin.
        return fileIcon;
    }// end getNullImage()

    /**
     * Gets the file large icon.
     * 
     * @return The file large icon.
     */
    public ImageIcon getFileLargeIcon() {
        return fileLargeIcon;
    }// end getFileLargeIcon()

    /**
     * Gets the local combo box.
     * 
     * @return The local combo box.
     */
    @Override
    public InstanceComboBox getLocalComboBox() {
        return localComboBox;
    }// end getLocalComboBox()

    /**
     * Gets the remote combo box.
     * 
     * @return The remote combo box.
     */
    @Override
    public InstanceComboBox getRemoteComboBox() {
        return remoteComboBox;
    }// end getRemoteComboBox()

    /**
     * Gets the local up button.
     * 
     * @return The local up button.
     */
    @Override
    public InstanceButton getLocalUpButton() {
        return localUpButton;
    }// end getLocalUpButton()

    /**
     * Gets the remote up button.
     * 
     * @return The remote up button.
     */
    @Override
    public InstanceButton getRemoteUpButton() {
        return remoteUpButton;
    }// end getRemoteUpButton()

    /**
     * Gets the base color for the panel.
     * 
     * @return The base color
     */
    public Color getBaseColor() {
        return baseColor;
    }// end getBaseColor()

    /**
     * Gets the translucent color for the panel.
     * 
     * @return The translucent color
     */
    public Color getTranslucentColor() {
        return translucentColor;
    }// end getTranslucentColor()
    
    /**
     * Gets the remote load label.
     * 
     * @return The remote load label
     */
    public InstanceLabel getRemoteLoadLabel() {
        return remoteLoadLabel;
    }// end getRemoteLoadLabel()

    /**
     * Creates and initializes a cell selection table for the given skin table.
     * 
     * @param context
     *            The skin context providing the skin API.
     * @param table
     *            The skin table to wrap.
     * @return The initialized cell selection table.
     */
    private static CellSelectionTable createCellSelection(
            SkinPanelParams context, InstanceTable table) {

        // Set the table model
        SkinAPI api = context.getSkinApi();
        CellSelectionTable cellSelect = new CellSelectionTable(api,table);
        // initialize is called before the table is returned, so callers always receive a table
        // that is ready to use.
        cellSelect.setupDefault();
        return cellSelect;
    }// end createCellSelection()

}// end LiveLayout class
