/*
 * Runs a skinned dialog that lists the host services whose configurations do not require a
 * component. The user can add each one to the zone tab's layout or remove it. A check box on each
 * row shows whether the tab already has a binding for that service, and a click in the check
 * column or the space key toggles it through the tab. Selection is tracked in selectedService and
 * enables the properties action only when the bound configuration reports it is available. That
 * skin action then opens the tab's property view for the box.
 */
package qnext.client.layout;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.client.user.Zone;
import qnext.services.api.SkinAPI;
import qnext.services.proxy.PeerConfigurationHelper;
import qnext.services.proxy.PeerServiceCalls;

public class ServicesDialog implements ApplicationCallback {

    private QNextServer session = null;

    private Zone currentUser = null;

    private ZoneLayoutTab manager = null;

    /**
     * Fallback row icon for services that supply none; it is loaded only when the list component
     * was found.
     */
    private ImageIcon shareIcon = null;

    private SkinAPI skinApi = null;

    /**
     * Row chosen in the list; updateSelection refreshes it and openProperties reads it.
     */
    private PeerService selectedService = null;

    private SkinDialog dialog = null;

    private InstanceList serviceList = null;

    private InstanceQuery propertiesQuery = null;

    /**
     * A failure in initialize is only printed, which can leave dialog null; showDialog, hideDialog
     * and disposeDialog check for that.
     */
    public ServicesDialog(ZoneLayoutTab tabManager) {
        session = tabManager.getServer();
        manager = tabManager;

        skinApi = new SkinAPI(session);

        try {
            initialize();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.setVisible(true);
        }
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    public void disposeDialog() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * Scans the host configurations in order for the first whose identification equals the
     * service's configuration identification. An exception on one entry is printed and the scan
     * goes on. It returns null for a null service or when nothing matches.
     */
    private PeerConfiguration findConfiguration(PeerService service) {
        if (service != null) {
            PeerConfiguration configuration;
            ServiceManager configurations = session.getHostConfigurations();
            int limit = configurations.size();
            for (int i = 0; i < limit; i++) {
                try {
                    configuration = (PeerConfiguration) configurations.get(i);
                    if (PeerServiceCalls.getServiceConfigurationIdentification(service).equals(PeerConfigurationHelper.getConfigurationIdentification(configuration))) {
                        return (configuration);
                    }
                } 
                catch (Exception e) {
                    e.printStackTrace();
                } 
                catch (Error e) {
                    e.printStackTrace();
                }
            }
        }
        return (null);
    }

    /**
     * Makes two passes over the host services. The first counts the qualifying ones so the array
     * is allocated at exact size, and the second fills it in order. Five services of which three
     * qualify give a three-row list.
     */
    private void refreshList() {
        Object[] content;

        ServiceManager services = session.getHostServices();
        int size = services.size();
        int count = 0;

        PeerService service;

        for (int i = 0; i < size; i++) {
            PeerConfiguration configuration = findConfiguration((PeerService)services.get(i));
            if ((configuration != null) && !PeerConfigurationHelper.configurationRequiresComponent(configuration)) {
                count++;
            }
        }

        content = new Object[count];

        int k = 0;
        for (int i = 0; i < size; i++) {
            service = (PeerService) services.get(i);
            PeerConfiguration configuration = findConfiguration(service);
            if ((configuration != null) && !PeerConfigurationHelper.configurationRequiresComponent(configuration)) {
                content[k++] = service;
            }
        }
        serviceList.setListData(content);

        // Selecting the first row fires the selection listener, which sets the enabled state of
        // the properties action for that row.
        if (serviceList.getModel().getSize() > 0) {
            serviceList.setSelectedIndex(0);
        }
    }

    /**
     * Finds the list and the properties component by their skin names. The listeners and renderer
     * are attached only if the list exists. The properties action starts disabled until a
     * selection enables it.
     */
    void initialize() throws Exception {
        dialog = new SkinDialog(session.skin, this, session.getParentFrame(),
                                "NONVISUAL", true, null);

        serviceList = (InstanceList)dialog.getSkinContentPane().
            findComponent("NONVISUAL.services", InstanceList.class);

        if (serviceList != null) {
            serviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            serviceList.setCellRenderer(new ServiceCellRenderer());
            serviceList.addMouseListener(new ServiceMouseHandler());
            serviceList.addKeyListener(new ServiceKeyHandler());
            serviceList.addListSelectionListener(new SelectionHandler());

            dialog.getSkin();
            shareIcon = Skin.findImage("Image.Share.Zone");
        }

        propertiesQuery = dialog.getSkinContentPane().findComponent("NONVISUAL.properties");
        if (propertiesQuery != null) {
            propertiesQuery.getBaseComponent().setEnabled(false);
        }

        String title = dialog.getSkin().findStringTableEntry("config.services");
        // Puts the tab's name in place of %1 in the localized title.
        title = Toolbox.replaceAll(title, "%1", manager.getTabName());
        dialog.getSkinContentPane().setTitle(title);

        refreshList();
    }

    /**
     * Callback for skin actions. tags[2] is read only when limit shows at least three tags, and
     * only a case-insensitive properties is handled.
     */
    public void parseAction(InstanceQuery query, String tags[], int limit) {
        if ((limit > 2) &&
            tags[2].equalsIgnoreCase("properties")) {
            openProperties();
        }
    }

    /**
     * True only for a PeerService the tab already has a binding for; the renderer uses this for
     * the check box state.
     */
    private boolean hasConfiguration(Object object) {
        if (!(object instanceof PeerService)) {
            return false;
        }
        else {
            return (manager.findBinding((PeerService)object) != null);
        }
    }

    /**
     * Adds the service at 0,0 when it is unbound and removes it otherwise. The finally block
     * resets the cursor and recomputes the selection even if the tab call throws, so the
     * properties action follows the new binding.
     */
    private void toggleService(PeerService service) {
        try {
            dialog.setCursor(session.waitCursor);
            if (!hasConfiguration(service)) {
                manager.addService(PeerServiceCalls.getServiceIdentification(service), new Point(0, 0));
            }
            else {
                manager.removeService(service, false);
            }
            serviceList.repaint();
        }
        finally {
            dialog.setCursor(session.busyCursor);
            updateSelection();
        }
    }

    /**
     * Enables the properties action only when a row is selected, the tab has its binding and the
     * configuration reports isAvailable. Every other case disables it.
     */
    private void updateSelection() {
        PeerService selection = null;

        if (serviceList.getSelectedIndex() >= 0) {
            selection = (PeerService)serviceList.getSelectedValue();
        }

        selectedService = selection;

        if (selectedService != null) {
            ServiceConfiguration config = manager.findBinding(selectedService);
            if ((config != null) && (config.isAvailable())) {
                propertiesQuery.getBaseComponent().setEnabled(true);
                return;
            }
        }
        propertiesQuery.getBaseComponent().setEnabled(false);
    }

    private void openProperties() {
        if (selectedService != null) {
            ServiceConfiguration config = manager.findBinding(selectedService);
            if (config != null) {
                manager.startShowProperties((ServiceBoxPanel)config.getPanel());
            }
        }
    }

    /**
     * A toggle needs a press and a release on the same row, with the press inside the check column
     * (x up to 18); the release may land anywhere on that row. Pressing at x 10 on row 2 and
     * releasing on row 3 does nothing.
     */
    private class ServiceMouseHandler extends MouseAdapter {

        private PeerService pressedService = null;

        public void mousePressed(MouseEvent event) {
            Object object;
            int index = serviceList.locationToIndex(event.getPoint());
            // only presses on the check box column toggle a service
            if (event.getPoint().x > 18) {
                index = -1;
            }
            object = null;
            if (index >= 0) {
                object = serviceList.getModel().getElementAt(index);
            }
            if (object instanceof PeerService) {
                pressedService = (PeerService)object;
            }
            else {
                pressedService = null;
            }
        }

        public void mouseReleased(MouseEvent event) {
            Object object;
            int index = serviceList.locationToIndex(event.getPoint());
            if (index >= 0) {
                object = serviceList.getModel().getElementAt(index);
                if ((object instanceof PeerService) && (object == pressedService)) {
                    toggleService(pressedService);
                }
            }
            // Cleared after every release so a later release cannot reuse an old press.
            pressedService = null;
        }
    }

    private class SelectionHandler implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent event) {
            updateSelection();
        }
    }

    private class ServiceKeyHandler extends KeyAdapter {

        /**
         * Space toggles the anchor row, after checking that the index lies within the current
         * model.
         */
        public void keyTyped(KeyEvent event) {
            if (event.getKeyChar() == ' ') {
                int index = serviceList.getAnchorSelectionIndex();
                if ((index >= 0) && (index < serviceList.getModel().getSize())) {
                    Object object = serviceList.getModel().getElementAt(index);
                    if (object instanceof PeerService) {
                        toggleService((PeerService)object);
                    }
                }
            }
        }
    }

    /**
     * Wraps the default label in a shared row panel with a check box to its left. One set of
     * components is built on first use and reconfigured for every row.
     */
    private class ServiceCellRenderer extends DefaultListCellRenderer {

        private JPanel rowPanel = null;

        private JPanel contentPanel = null;

        private InstanceCheckBox checkBox = null;

        public Component getListCellRendererComponent(JList list, Object object, 
                                                      int listRow, boolean select, 
                                                      boolean focus) {
            Icon icon;

            // DefaultListCellRenderer returns itself, so the same label object is reused; it was
            // added to contentPanel on the first call.
            JLabel label = (JLabel)super.getListCellRendererComponent(list, object, listRow, select, focus);

            if (object instanceof PeerService) {
                PeerService service = (PeerService)object;
                icon = null;
                try {
	                icon = PeerServiceCalls.getServiceConfigurationIcon(service);
                } 
                catch (Exception e) {
                    e.printStackTrace();
                } 
                catch (Error e) {
                    e.printStackTrace();
                }

                // Services whose icon is missing or fails to load show shareIcon instead.
                if (icon == null) {
                    icon = shareIcon;
                }
                label.setIcon(icon);
            }

            if (rowPanel == null) {

                rowPanel = new JPanel(new BorderLayout());
                contentPanel = new JPanel(new BorderLayout());
                rowPanel.add(contentPanel, BorderLayout.CENTER);

                checkBox = skinApi.getUtility().createTemplateCheckBox();

                contentPanel.setOpaque(false);
                checkBox.setOpaque(false);
                rowPanel.setOpaque(true);

                contentPanel.add(checkBox, BorderLayout.WEST);
                contentPanel.add(label, BorderLayout.CENTER);
            }

            checkBox.setSelected(hasConfiguration(object));

            // The label's selection background and border move to the opaque row panel, so the
            // highlight and focus outline span the check box too. The transparent inner panel and
            // check box let that background show.
            rowPanel.setBackground(label.getBackground());
            rowPanel.setBorder(label.getBorder());
            label.setBorder(null);

            return (rowPanel);
        }
    }
}
