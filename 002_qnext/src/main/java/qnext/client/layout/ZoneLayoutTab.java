/*
 * Manages one zone's editable layout tab. It builds a nested Swing panel stack around a GridPanel
 * that uses a GraphPaperLayout on a 100 by 100 grid, fills that grid from the zone's service
 * sessions, and lets the user add, move, resize, reorder, hide and remove service panels.
 * Component index 0 of the grid panel is expected to be the background panel, so every loop over
 * service panels starts at index 1. Each service panel keeps two rectangles as hit areas: a grid
 * anchor and a left/top/width/height adjustment. These become its layout constraints and are
 * copied into new Zone sessions by saveLayout. graphPanel stays null until initialize has run, and
 * most methods here dereference it.
 */
package qnext.client.layout;

import com.zalrelix.skin.GraphPaperLayout;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JPanel;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerServiceDescriptor;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.Zone;
import qnext.services.proxy.PeerServiceCalls;
import qnext.services.proxy.PeerClientHelper;

public class ZoneLayoutTab {

    /**
     * Mode codes read by applyResizeMode and applyMoveMode to choose how a selected panel's second
     * rectangle is derived from its current pixel bounds.
     */
    public static final int MODE_TILE = 0;
    public static final int MODE_SPLIT = 1;
    public static final int MODE_STACK = 2;

    /**
     * Supplies the server through getClient and receives closeItem from registerTab.
     */
    private ItemRegistry host;
    /**
     * Zone being edited; null when the id was not found, and replaced by a freshly built Zone on
     * every saveLayout.
     */
    private Zone layout = null;
    /**
     * Maps each ServiceBoxPanel to its ServiceConfiguration; entries are added when panels are
     * created and removed when services are removed or cleared.
     */
    private ServicePanelList bindingRegistry = new ServicePanelList(this);
    private boolean autoSave = true;
    private boolean changed = false;
    private boolean panelVisible = false;
    /**
     * Both counts stay -1 until updateServiceCounts first finds the background in place.
     */
    private int visibleServiceCount = -1;
    private int serviceCount = -1;
    private ZoneLayoutTab self = this;

    /**
     * initialize nests these as tabPanel, then centerPanel, then contentPanel, then graphPanel,
     * each filling the CENTER of its parent.
     */
    private JPanel tabPanel = new JPanel(new BorderLayout());
    private JPanel centerPanel = new JPanel(new BorderLayout());
    private JPanel contentPanel = new JPanel(new BorderLayout());
    private GridPanel graphPanel = null;

    protected ZonePanel backgroundPanel = null;

    public ZoneLayoutTab(ItemRegistry host, int zoneIndex) {

        this.host = host;
        // The zone is looked up in the currently selected session; a missing id leaves layout
        // null, so initialize returns false and the tab name is empty.
        layout = getServer().getUserAccounts().getSelectedSession().getZones().findZoneById(zoneIndex);
    }

    public QNextServer getServer() {
        return host.getClient();
    }

    public String getTabName() {
        if (layout != null) {
            return layout.getName();
        }
        return "";
    }

    /**
     * The zone uid serves as the tab index, with 0 when no zone was found.
     */
    public int getTabIndex() {
        if (layout == null) {
            return 0;
        }
        return layout.getUid();
    }

    public void updateServiceCounts() {

        // The background at index 0 is not counted. Before anything is added the array is empty
        // and count is -1, so nothing is reported. A background plus three services gives count 3.
        int count = graphPanel.getComponents().length - 1;
        int visibleCount = graphPanel.countShownCells();

// ensure initialization phase has completed

        if (count < 0) {
            return;
        }

        // The skin receives both counts as key=value state strings, and the fields are updated
        // only after that.
        host.getClient().skin.performStateAction("ConfigurationServiceCount=" + count);
        host.getClient().skin.performStateAction("ConfigurationVisibleServiceCount=" + visibleCount);

        serviceCount = count;
        visibleServiceCount = visibleCount;
    }

    /**
     * Counts are refreshed on every change flag update, and panelVisible follows the same value.
     */
    public void setChanged(boolean value) {

        updateServiceCounts();
        changed = value;
        panelVisible = value;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setPanelVisible(boolean value) {
        panelVisible = value;
    }

    public boolean isPanelVisible() {
        return panelVisible;
    }

    public Component getTabPanel() {
        return tabPanel;
    }

    public GridPanel getGraphPanel() {
        return graphPanel;
    }

    public void setAutoSave(boolean value) {
        autoSave = value;
    }

    private String resolveName(String original, int ordinal) {

        return original;
    }

    /**
     * Editability is not stored here; it is read from and written to the grid's visibility on
     * graphPanel.
     */
    public boolean isGraphEditable() {
        return graphPanel.isGridVisible();
    }

    public void setGraphEditable(boolean value) {
        graphPanel.setGridVisible(value);
    }

    public boolean isResizable() {
        return graphPanel.isTitleShown();
    }

    /**
     * The zone container is resized after the flag changes because showing or hiding titles
     * changes the space panels need; the skin is then told the new state.
     */
    public void setTitleVisible(boolean value) {
        graphPanel.setTitleShown(value);
        getServer().getZoneFrame().getZoneContainer().resizeComponents();
        getServer().skin.performStateAction("ZoneLayoutTitleVisible=" + value);
    }

    public boolean isBorderVisible() {
        return graphPanel.isPaddingEnabled();
    }

    /**
     * Padding works like the title flag: resize the container first, then report the new state to
     * the skin.
     */
    public void setBorderVisible(boolean value) {
        graphPanel.setPaddingEnabled(value);
        getServer().getZoneFrame().getZoneContainer().resizeComponents();
        getServer().skin.performStateAction("ZoneLayoutBorderVisible=" + value);
    }

    public ServiceConfiguration getBinding(ServiceBoxPanel panel) {
        return bindingRegistry.findPanel(panel);
    }

// returns the active binding whose service matches the given one

    protected synchronized ServiceConfiguration findBinding(PeerService service) {

        // Only active configurations are compared, and the comparison is on configuration
        // identification strings through compareTo. An exception on one panel is printed and the
        // scan moves on to the next. Returns null when nothing matches.
        ServiceConfiguration configuration;
        ServiceBoxPanel panel;
        Component comp[] = graphPanel.getComponents();

        for (int i = 1; i < comp.length; i++) {

            try {
                panel = (ServiceBoxPanel)comp[i];

                configuration = bindingRegistry.findPanel(panel);
                if (!configuration.isActive()) {
                    continue;
                }

                if (PeerServiceCalls.getServiceConfigurationIdentification(configuration.getService()).compareTo(PeerServiceCalls.getServiceConfigurationIdentification(service)) != 0) {
                    continue;
                }
                return configuration;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns false for an unknown identification or for a service that already has an active
     * binding, so one service cannot be placed twice. On success the new panel is inserted at
     * index 1, just above the background, and the tab is marked changed.
     */
    public synchronized boolean addService(String identification, Point point) {

        ServiceBoxPanel panel;
        PeerServiceDescriptor descriptor;
        int x, y;
        ServiceConfiguration configuration;
        Rectangle rect = new Rectangle(0, 0, 50, 50);
        Insets insets;
        Rectangle rect2;
        PeerService service;
        PeerClient client;

        service = getServer().findService(identification);

        if (service == null) {
            return false;
        }
        if (findBinding(service) != null) {
            return false;
        }

// find the size and position of the grid panel

        rect2 = graphPanel.getBounds();

// compute the size of one grid square

        double w = (rect2.width - (graphPanel.getInsets().left + graphPanel.getInsets().right)) / 100.0;
        // One grid cell in pixels on each axis. A 520-pixel-wide panel with 10-pixel left and
        // right insets gives (520 - 20) / 100 = 5.0 pixels per cell.
        double h = (rect2.height - (graphPanel.getInsets().top + graphPanel.getInsets().bottom)) / 100.0;

// convert the drop point to a grid coord

        x = (int)((point.x - (rect2.x + graphPanel.getInsets().left)) / w);
        // Pixel drop point to grid cell. With point.x 260, rect2.x 0 and a left inset of 10, x
        // becomes (260 - 10) / 5.0 = 50.
        y = (int)((point.y - (rect2.y + graphPanel.getInsets().top)) / h);

// move the drawing rectagle around the drop point and clip if necessary

        rect.x = x - rect.width / 2;
        // Centres the 50x50 default anchor on the drop cell, then clamps it to 0..50 so it stays
        // inside the 100-cell grid. Drop cell 50 gives x 25, and drop cell 90 gives 65, which is
        // clamped to 50.
        rect.y = y - rect.height / 2;
        rect.x = Math.max(rect.x, 0);
        rect.y = Math.max(rect.y, 0);
        rect.x = Math.min(rect.x, 100 - rect.width);
        rect.y = Math.min(rect.y, 100 - rect.height);

// create a config block to match the new panel

        descriptor = new PeerServiceDescriptor();
        descriptor.setAnchor(rect);
        descriptor.setName(identification);
        // If client name or version cannot be read, the error is printed and the panel is still
        // created without them.
        try {
            descriptor.setClientName(PeerServiceCalls.getServiceClientIdentification(service));
            descriptor.setClientVersion(PeerServiceCalls.getServiceClientVersion(service));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
// create the new panel and add it to the grid panel

        panel = new ServiceBoxPanel();
        panel.setLayout(new BorderLayout());

        // The registry creates the configuration for this panel; that configuration's margins,
        // location and hidden flag drive the steps below.
        configuration = bindingRegistry.addPanel(panel, service, descriptor);
        try {
            // A minimum size is set only when the host has a client registered under the service's
            // client identification.
            client = (PeerClient)getServer().getHostClients().getClient(PeerServiceCalls.getServiceClientIdentification(service));
            if (client != null) {
                panel.setMinimumSize(PeerClientHelper.getPeerMinimumSize(client));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        panel.setHandle(configuration);
        // coords[0] is the grid anchor in cells, and coords[1] holds the descriptor's left, top,
        // width and height values.
        Rectangle coords[] = new Rectangle[2];
        coords[0] = descriptor.getAnchor();
        coords[1] = new Rectangle(descriptor.getLeft(), descriptor.getTop(),
                                  descriptor.getWidth(), descriptor.getHeight());

// use the margins as coordinates if the margins make sense

        insets = configuration.getMargins();
        // Margins replace the anchor only when they form a plausible grid box, read as left, top,
        // width and height. Margins of 10, 20, 40, 30 give an anchor at cell (10,20) sized 40x30.
        if ((insets.right > 0) && (insets.bottom > 0) && (insets.left >= 0) && (insets.right <= 100) &&
            (insets.top >= 0) && (insets.bottom <= 100)) {

            coords[0].x = insets.left;
            coords[0].y = insets.top;
            coords[0].width = insets.right;
            coords[0].height = insets.bottom;
        }

// use the location as size if the location make sense

        Point loc = configuration.getLocation();
        // A positive location gives a pixel size. The anchor is re-centred so the panel is centred
        // on the drop point. With loc.x 100, point.x 260, left inset 10 and 5.0 pixels per cell:
        // (260 - 10 - 50) / 5.0 = 40, and the width adjustment becomes 100.
        if (loc.x > 0) {
            coords[0].x = (int)((point.x - (rect2.x + graphPanel.getInsets().left) - loc.x / 2) / w);
            coords[1].width = loc.x;
        }
        if (loc.y > 0) {
            coords[0].y = (int)((point.y - (rect2.y + graphPanel.getInsets().top) - loc.y / 2) / h);
            coords[1].height = loc.y;
        }

        // Clamping runs after both the margin and the location adjustments, so values from either
        // are covered.
        GridPanel.clampRectangle(coords[0]);

// insert just above the background panel
        graphPanel.add(panel, coords, 1);

        // The panel keeps the same rectangles it was added with; move, resize, reorder and save
        // read them back from here.
        panel.setHitAreas(coords);

        if (!configuration.isHidden()) {
            panel.setVisible(false);
        }

        panel.setName(resolveName(configuration.getDescription(), descriptor.getLocalID()));

        // An empty rectangle is passed when deselecting the other panels, so only this new panel
        // stays selected.
        if (configuration.isHidden()) {
            panel.setSelected(true);
            Rectangle rect1 = new Rectangle(0, 0, 0, 0);
            graphPanel.deselectOthers(panel, rect1);
        }

        // Data is loaded only after the panel is in the grid and named; default painting is
        // switched on afterwards.
        configuration.loadData();
        panel.setUseDefaultPaint(true);

        if (configuration.isHidden()) {
            graphPanel.revalidate();
            graphPanel.repaint();
            refreshLayout();
        }

        setChanged(true);

        return true;
    }

    public synchronized void refreshLayout() {

        // Redisplay is delegated to the zone frame, which receives this tab.
        getServer().getZoneFrame().refreshTab(this);
    }

    /**
     * The background's click changed which service panels are selected: the tab is shown anew.
     */
    public synchronized void resetSelection() {

        refreshLayout();
    }

    /**
     * Returns null when the grid is not built yet or when the checked count is not exactly one.
     * Otherwise it scans the service panels from index 1 and returns the first selected one.
     */
    public synchronized ServiceBoxPanel getSelectedPanel() {

        Component comp[];
        ServiceBoxPanel panel = null;

        if (graphPanel == null) {
            return null;
        }

        if (graphPanel.countChecked() != 1) {
            return panel;
        }

        comp = graphPanel.getComponents();
        for (int i = 1; i < comp.length; i++) {

            panel = (ServiceBoxPanel)comp[i];

            if (panel.isSelected()) {
                return panel;
            }
        }
        return panel;
    }

    /**
     * Properties are initialised on a separate thread so the caller does not wait for the handle's
     * init; a null panel is passed through and ignored by the thread.
     */
    public void startShowProperties(ServiceBoxPanel panel) {

        Thread thread;

        thread = new ShowPropertiesThread(panel);

        thread.start();
    }

    public void showSelected() {
        startShowProperties(getSelectedPanel());
    }

    /**
     * Each selected panel is deselected and hidden, but stays in the grid and in the registry; the
     * tab is then refreshed and the grid relaid out.
     */
    public synchronized void hideSelected() {

        ServiceBoxPanel panel;
        Component comp[];

        comp = graphPanel.getComponents();
        for (int i = 1; i < comp.length; i++) {

            panel = (ServiceBoxPanel)comp[i];

            if (panel.isSelected()) {

                panel.setSelected(false);
                panel.setVisible(false);
            }
        }

        refreshLayout();

        graphPanel.revalidate();
        graphPanel.repaint();
    }

    /**
     * Panels that are currently invisible and whose configuration reports isHidden are shown and
     * selected; every other panel is deselected, so only those newly shown panels remain selected.
     */
    public synchronized void toggleVisibility() {

        Component comp[];
        ServiceBoxPanel panel;
        ServiceConfiguration config;

        comp = graphPanel.getComponents();
        for (int i = 1; i < comp.length; i++) {

            panel = (ServiceBoxPanel)comp[i];

            config = bindingRegistry.findPanel(panel);

            if (!panel.isVisible() && config.isHidden()) {

                panel.setSelected(true);
                panel.setVisible(true);
            } else {
                panel.setSelected(false);
            }
        }

        refreshLayout();

        graphPanel.revalidate();
        graphPanel.repaint();
    }

    /**
     * For each selected panel, the size adjustment is rebuilt from its current pixel bounds and
     * then written to both the layout constraints and the hit areas, so the two stay equal.
     * Unselected panels keep their constraints.
     */
    public synchronized void applyResizeMode(int mode, boolean width) {

        Rectangle coords[], box_rect;
        ServiceConfiguration config;
        ServiceBoxPanel panel;
        Component comp[];
        double w,h;
        Point loc;
        Rectangle bounds = graphPanel.getBounds();
        GraphPaperLayout layout = (GraphPaperLayout)graphPanel.getLayout();

        comp = graphPanel.getComponents();

        for (int i = 1; i < comp.length; i++) {

            panel = (ServiceBoxPanel)comp[i];

            config = bindingRegistry.findPanel(panel);

            box_rect = panel.getBounds();

            coords = new Rectangle[2];

            // Copies are taken so the stored hit areas change only through setHitAreas after the
            // new values are worked out.
            coords[0] = new Rectangle(panel.getHitAreas()[0]);
            coords[1] = new Rectangle(panel.getHitAreas()[1]);

            if (!panel.isSelected()) {
                continue;
            }

            // setChanged runs once per selected panel, and each call recounts services.
            setChanged(true);

            switch (mode) {

                case (MODE_TILE) :

                    if (width) {
                        coords[1].width = box_rect.width;
                    } else {
                        coords[1].height = box_rect.height;
                    }
                    break;

                // Width is measured from the grid's inner right edge. With bounds x 0, width 520
                // and right inset 10, that edge is at 510; a panel at x 100 with width 200 gives
                // 300 - 510 = -210.
                case (MODE_SPLIT) :

                    if (width) {
                        coords[1].width = box_rect.x + box_rect.width - (bounds.x + bounds.width - graphPanel.getInsets().right);
                    } else {
                        coords[1].height = box_rect.y + box_rect.height - (bounds.y + bounds.height - graphPanel.getInsets().bottom);
                    }
                    break;

                // The panel's pixel size is turned into grid cells and the pixel adjustment is
                // zeroed. A 200-pixel width at 5.0 pixels per cell gives a width of 40 cells.
                case (MODE_STACK) :

                    if (width) {
                        w = (bounds.width - (graphPanel.getInsets().left + graphPanel.getInsets().right)) / 100.0;

                        coords[0].width = (int)(box_rect.width / w);
                        coords[1].width = 0;
                    } else {
                        h = (bounds.height - (graphPanel.getInsets().top + graphPanel.getInsets().bottom)) / 100.0;

                        coords[0].height = (int)(box_rect.height / h);
                        coords[1].height = 0;
                    }
                    break;
            }

            // A positive configured location overrides the mode's result, so fixed-size services
            // keep their pixel size.
            loc = config.getLocation();
            if (loc.x > 0) {
                coords[1].width = loc.x;
            }
            if (loc.y > 0) {
                coords[1].height = loc.y;
            }

            GridPanel.clampRectangle(coords[0]);

            layout.setConstraints(panel, coords);
            panel.setHitAreas(coords);
        }

        graphPanel.revalidate();
        graphPanel.repaint();
    }

    /**
     * Like applyResizeMode, but it rewrites position instead of size for each selected panel and
     * keeps the constraints and hit areas equal.
     */
    public synchronized void applyMoveMode(int mode, boolean x) {

        Rectangle coords[], box_rect;
        ServiceBoxPanel panel;
        Component comp[];
        double w, h;
        Rectangle bounds = graphPanel.getBounds();
        GraphPaperLayout layout = (GraphPaperLayout)graphPanel.getLayout();

        comp = graphPanel.getComponents();

        for (int i = 1; i < comp.length; i++) {

            panel = (ServiceBoxPanel)comp[i];
            box_rect = panel.getBounds();

            coords = new Rectangle[2];

            coords[0] = new Rectangle(panel.getHitAreas()[0]);
            coords[1] = new Rectangle(panel.getHitAreas()[1]);

            if (!panel.isSelected()) {
                continue;
            }

            setChanged(true);

            switch (mode) {

                // The offset is in pixels from the grid's left or top edge, forced to at least 1
                // so it is never zero.
                case (MODE_TILE) :

                    if (x) {
                        coords[1].x = Math.max(1, (box_rect.x - bounds.x));
                    } else {
                        coords[1].y = Math.max(1, (box_rect.y - bounds.y));
                    }
                    break;

                // The offset is in pixels from the grid's right or bottom edge, forced to at most
                // -1. A panel at x 300 in a grid from 0 to 520 gives -220.
                case (MODE_SPLIT) :

                    if (x) {
                        coords[1].x = Math.min(-1, box_rect.x - (bounds.x + bounds.width));
                    } else {
                        coords[1].y = Math.min(-1, box_rect.y - (bounds.y + bounds.height));
                    }
                    break;

                // The pixel position becomes a grid cell and the pixel offset is zeroed. With x
                // 300, a left inset of 10 and 5.0 pixels per cell: (300 - 10) / 5.0 = 58.
                case (MODE_STACK) :

                    if (x) {
                        w = (bounds.width - (graphPanel.getInsets().left + graphPanel.getInsets().right)) / 100.0;

                        coords[0].x = (int)((box_rect.x - (bounds.x + graphPanel.getInsets().left)) / w);
                        coords[1].x = 0;
                    } else {
                        h = (bounds.height - (graphPanel.getInsets().top + graphPanel.getInsets().bottom)) / 100.0;

                        coords[0].y = (int)((box_rect.y - (bounds.y + graphPanel.getInsets().top)) / h);
                        coords[1].y = 0;
                    }
                    break;
            }

            GridPanel.clampRectangle(coords[0]);
            layout.setConstraints(panel, coords);
            panel.setHitAreas(coords);
        }

        graphPanel.revalidate();
        graphPanel.repaint();
    }

// move each selected visible panel one place past an unselected visible
//neighbour in the given direction, then re-add all panels in the new order

    public synchronized void reorderComponents(boolean up) {

        // Moving up walks the pairs (i-1, i) from index 2 upwards; moving down walks (i+1, i) from
        // the last index downwards, stopping before 0, so the background is never swapped. A panel
        // that has just moved becomes the selected member of the next pair and is not swapped
        // again, so it moves one place per call. Example: [background, A, B*] moved up becomes
        // [background, B*, A].
        ServiceBoxPanel panel1, panel2;
        Component comp[];
        Rectangle coords[];

        comp = graphPanel.getComponents();
        int start = 2;
        int limit = comp.length;
        int increment = 1;

        if (!up) {
            start = comp.length - 2;
            limit = 0;
            increment = -1;
        }

        for (int i = start; up ? i < limit : i > limit; i += increment) {

            panel1 = (ServiceBoxPanel)comp[i - increment];
            panel2 = (ServiceBoxPanel)comp[i];

            // A swap needs both panels' handles to report isHidden, the first panel to be
            // unselected and the second to be selected.
            if (panel1.getHandle().isHidden()) {

                if (!panel1.isSelected() && panel1.getHandle().isHidden()) {

                    if (panel2.isSelected() && panel2.getHandle().isHidden()) {

                        comp[i] = panel1;
                        comp[i - increment] = panel2;
                    }
                }
            }
        }

// put them in place

        graphPanel.removeAll();
        // The order of the add calls sets the new component order. The background goes back first
        // with the full 100x100 anchor, and each service panel is re-added with its stored hit
        // areas.
        coords = new Rectangle[2];
        coords[0] = new Rectangle(0, 0, 100, 100);
        coords[1] = new Rectangle(0, 0, 0, 0);
        graphPanel.add(comp[0], coords);

        for (int i = 1; i < comp.length; i++) {

            panel1 = (ServiceBoxPanel)comp[i];
            graphPanel.add(panel1, panel1.getHitAreas());
        }

        graphPanel.revalidate();
        graphPanel.repaint();

        setChanged(true);
    }

    /**
     * Matches on service identification, not on configuration identification as findBinding does.
     * The loop runs over an array taken before any removal, so removing a panel does not disturb
     * it. Panels without a handle or service are skipped. The tab is always refreshed, and
     * repainting is up to the caller.
     */
    public synchronized void removeService(PeerService service, boolean repaint) {

        ServiceBoxPanel panel;
        Component comp[];
        ServiceConfiguration config;

        if (service == null) {
            return;
        }

        comp = graphPanel.getComponents();

// note that the first element is the background
        for (int i = 1; i < comp.length; i++) {

            panel = (ServiceBoxPanel)comp[i];
            config = panel.getHandle();

            if (config == null) {
                continue;
            }
            if (config.getService() == null) {
                continue;
            }
            try {
                // A lookup failure on one panel is printed and that panel is left in place.
                if (!PeerServiceCalls.getServiceIdentification(config.getService()).equals(PeerServiceCalls.getServiceIdentification(service))) {
                    continue;
                }

                config.closeConfiguration();
                bindingRegistry.removePanel(config);

                graphPanel.remove(panel);

                setChanged(true);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        refreshLayout();

        if (repaint) {
            graphPanel.repaint();
        }
    }

    /**
     * With all set, the background and every service panel are removed; otherwise only selected
     * panels go. Each removed panel's configuration is closed and dropped from the registry before
     * the panel leaves the grid.
     */
    public synchronized void clearServices(boolean all, boolean repaint) {

        ServiceBoxPanel panel;
        Component comp[];
        ServiceConfiguration config;

        comp = graphPanel.getComponents();

        if (all) {
            graphPanel.remove(comp[0]);
        }

// note that the first element is the background
        for (int i = 1; i < comp.length; i++) {

            panel = (ServiceBoxPanel)comp[i];

            if (!panel.isSelected() && !all) {
                continue;
            }

            config = panel.getHandle();

            if (config == null) {
                continue;
            }

            config.closeConfiguration();
            bindingRegistry.removePanel(config);

            graphPanel.remove(panel);

            setChanged(true);
        }

        refreshLayout();

        if (repaint) {
            graphPanel.repaint();
        }
    }

    /**
     * Integer action codes are dispatched to tab operations, and codes not listed are ignored.
     * Code 1 reloads from the stored zone: clearServices(true, ...) also drops the background, and
     * loadServices adds it back before the stored services.
     */
    public void performAction(int action) {

        switch (action) {

            case 0 :
                saveLayout(true);
                break;

            case 1 :
                clearServices(true, false);
                loadServices();
                setChanged(false);
                break;

            case 2 :
                getServer().getZoneFrame().resetLayout();
                break;

            case 3 :
                clearServices(false, true);
                break;

            case 4 :
                reorderComponents(true);
                break;
            case 5 :
                reorderComponents(false);
                break;

            case 10 :
                hideSelected();
                break;

            case 11 :
                toggleVisibility();
                break;

            case 12 :
                setBorderVisible(!isBorderVisible());
                break;

            case 13 :
                setGraphEditable(!isGraphEditable());
                break;

            case 14 :
                showSelected();
                break;

            case 15 :
                new ServicesDialog(this).showDialog();
                break;

            default :
        }
    }

    /**
     * Fills the whole 100x100 grid with zero adjustment; it must be added before any service panel
     * so that it sits at index 0.
     */
    private void addBackground() {

        backgroundPanel = new ZonePanel(graphPanel);
        Rectangle rect[] = new Rectangle[2];
        rect[0] = new Rectangle(0, 0, 100, 100);
        rect[1] = new Rectangle(0, 0, 0, 0);
        graphPanel.add(backgroundPanel, rect);
    }

    /**
     * Three steps run one after another through Toolbox.invokeAndWait: set the status text, build
     * a panel for each stored session, then load each configuration's data. The services list
     * carries the configurations from the second step to the third.
     */
    private void loadServices() {

        final ArrayList services = new ArrayList();

        Runnable runAdd = new Runnable() {
            public void run() {
                getServer().getLiveFrame().setStatus(getServer().skin.findStringTableEntry("zone.layout.initialize"));
            }
        };

        Runnable runLoad = new Runnable() {
            public void run() {

                PeerServiceSession session;
                ServiceConfiguration configuration;
                ServiceBoxPanel panel;

                // The grid's font is initialised from a temporary Graphics that is disposed right
                // after.
                Graphics g = graphPanel.getGraphics();

                graphPanel.initFont(g);

                g.dispose();

// add the background panel

                addBackground();

                for (int i = 0; i < layout.getServiceCount(); i++) {

                    session = layout.getService(i);

                    // Sessions whose service is null get no panel and are not added to the
                    // services list.
                    if (session.getService() == null) {
                        continue;
                    }

                    panel = new ServiceBoxPanel();
                    configuration = bindingRegistry.addPanel(panel, session.getService(), session.createDescriptor());
                    try {
                        PeerClient client;

                        client = (PeerClient)getServer().getHostClients().getClient(PeerServiceCalls.getServiceClientIdentification(session.getService()));
                        if (client != null) {
                            panel.setMinimumSize(PeerClientHelper.getPeerMinimumSize(client));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    panel.setHandle(configuration);
                    panel.setOpaque(false);

                    panel.setLayout(new BorderLayout());

                    if (!configuration.isHidden()) {
                        panel.setVisible(false);
                    }
                    Rectangle coords[] = new Rectangle[2];
                    // The stored anchor and left/top/width/height become the panel's constraints
                    // and hit areas, the same pair that saveLayout writes back.
                    coords[0] = session.getAnchor();
                    coords[1] = new Rectangle(session.getLeft(), session.getTop(), session.getWidth(), session.getHeight());
                    graphPanel.add(panel, coords);
                    panel.setHitAreas(coords);

                    panel.setName(resolveName(configuration.getDescription(), session.getLocalId()));

                    services.add(configuration);
                }

                graphPanel.validate();
                graphPanel.repaint();

                refreshLayout();
            }
        };

        Runnable runRepaint = new Runnable() {
            public void run() {

                ServiceConfiguration configuration;

                for (int i = 0; i < services.size(); i++) {

                    configuration = (ServiceConfiguration)services.get(i);

                    configuration.loadData();

                    ((ServiceBoxPanel)configuration.getPanel()).setUseDefaultPaint(true);
                }

                graphPanel.validate();
                graphPanel.repaint();
            }
        };

        Toolbox.invokeAndWait(runAdd);

        Toolbox.invokeAndWait(runLoad);

        Toolbox.invokeAndWait(runRepaint);

        getServer().getLiveFrame().setStatus("");
    }

    /**
     * Returns false only when no zone was found. The panel tree is built and the tab added under
     * the lock. An exception from loadServices is printed, and the tab is still reported as
     * initialised and marked unchanged.
     */
    protected boolean initialize() {

        if (layout == null) {
            return false;
        }

        synchronized (this) {

            graphPanel = new GridPanel(this);
            // A 100x100 grid with no gaps; this is the coordinate space behind every division by
            // 100.0 in this class.
            graphPanel.setLayout(new GraphPaperLayout(new Dimension(100, 100), 0, 0));

            tabPanel.add(centerPanel, BorderLayout.CENTER);
            tabPanel.setOpaque(false);
            centerPanel.setOpaque(false);
            contentPanel.setOpaque(false);
            graphPanel.setOpaque(false);

            centerPanel.add(contentPanel, BorderLayout.CENTER);

            contentPanel.add(graphPanel, BorderLayout.CENTER);

            getServer().getLayoutTabs().addTab(layout.getName(), tabPanel);
        }

        try {
            loadServices();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setChanged(false);

        return true;
    }

    public void registerTab() {

        host.closeItem(this);
    }

    /**
     * Rebuilds the zone instead of editing it in place. A new Zone gets the old name, uid and
     * advertisement, plus one session per service panel in component order. That zone is swapped
     * into the session's zone list and registered. Zone access is updated with (false, true)
     * before the swap and (true, false) after it, and the config is written only for a global
     * save.
     */
    protected void saveLayout(boolean globalSave) {

        Component comp[];
        ServiceConfiguration config;
        ServiceBoxPanel panel;
        Zone newLayout;
        PeerServiceSession session;
        PeerServiceDescriptor descriptor;
        ClientTreeNode node;
        boolean b1, b2;

// copy the services to establish a new list in the new layout

        for (int i = 0; i < bindingRegistry.count(); i++) {

            bindingRegistry.getPanel(i).unload();
        }

        newLayout = new Zone(getServer());

        newLayout.setName(layout.getName());
        newLayout.setUid(layout.getUid());
        newLayout.getAdvertisement().copyFrom(layout.getAdvertisement());

        comp = graphPanel.getComponents();

// note that the first element is the background

        for (int i = 1; i < comp.length; i++) {

            panel = (ServiceBoxPanel)comp[i];

            config = panel.getHandle();

            session = new PeerServiceSession(getServer(), newLayout);
            descriptor = config.getDescriptor();

            Rectangle coords[] = new Rectangle[2];

            coords[0] = new Rectangle(panel.getHitAreas()[0]);
            coords[1] = new Rectangle(panel.getHitAreas()[1]);

            session.setAnchor(coords[0]);

            session.setClientName(descriptor.getClientName());
            session.setClientVersion(descriptor.getClientVersion());
            session.setData(descriptor.getData());
            session.setServerData(descriptor.getServerData());
            session.setLeft(coords[1].x);
            session.setTop(coords[1].y);
            session.setWidth(coords[1].width);
            session.setHeight(coords[1].height);

            // Local ids follow component order starting at 1, so reordering panels and then saving
            // changes their ids.
            session.setLocalId(i);
            session.setName2(descriptor.getName());

            panel.setName(resolveName(config.getDescription(), session.getLocalId()));

            panel.repaint();

            session.setService(config.getService());

            newLayout.addService(session);
        }

        layout.setShuttingDown(true);

        node = getServer().getUserAccounts().getSelectedSession().getPeers().getWorldNode();

        getServer().updateZoneAccess(node, layout, false, true);

        // Records whether the old zone was the one registered under its uid, and after the swap
        // whether the new one is; a LocalZoneEvent is posted if either holds.
        b1 = getServer().getUserAccounts().getSelectedSession().getZones().findZoneById(layout.getUid()) == layout;

// swap out the zone info

        getServer().getUserAccounts().getSelectedSession().getZones().replaceZone(layout, newLayout);

        b2 = getServer().getUserAccounts().getSelectedSession().getZones().findZoneById(newLayout.getUid()) == newLayout;

        layout.setShuttingDown(true);
        newLayout.register();
        layout = newLayout;

        if (b1 || b2) {

            getServer().eventHandler.postEvent(new qnext.client.events.LocalZoneEvent(newLayout.getUid(), 2));
        }

        if (globalSave) {

            getServer().writeConfig();
        }

// update the active nodes and properties

        getServer().updateZoneAccess(node, layout, true, false);

        setChanged(false);
    }

    /**
     * Saves first when autoSave is on, then closes every configuration. tabPanel is nulled after
     * removal so the tab is removed from the tab list only once.
     */
    public synchronized void dispose() {

        if (autoSave) {
            saveLayout(true);
        }

        for (int i = 0; i < bindingRegistry.count(); i++) {

            bindingRegistry.getPanel(i).closeConfiguration();
        }

        if (tabPanel != null) {
            getServer().getLayoutTabs().remove(tabPanel);
            tabPanel = null;
        }
    }

    /**
     * Runs the panel handle's init off the caller's thread, showing a status message meanwhile and
     * marking the tab changed when done.
     */
    private class ShowPropertiesThread extends Thread {

        private ServiceBoxPanel panel;

        public ShowPropertiesThread(ServiceBoxPanel panel) {
            this.panel = panel;
        }

        public void run() {

            if (panel == null) {
                return;
            }

            getServer().getLiveFrame().setStatus(getServer().skin.findStringTableEntry("zone.layout.showprop"));

            panel.getHandle().init();

            getServer().getLiveFrame().setStatus("");

            setChanged(true);
        }
    }
}
