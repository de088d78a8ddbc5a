/*
 * Provides a base configuration for a peer service: it keeps the layout panel, the two data
 * strings and the API handle it is given, and answers every query with a fixed default. The tree
 * node and toString both come back to getName(), so a subclass that overrides getName changes how
 * the configuration is shown. The protected fields are null until initializeConfiguration and
 * setAPI run.
 */
package qnext.services;

import com.zalrelix.skin.Wizard;

import java.awt.Insets;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.implement.PeerConfiguration;
import qnext.services.api.ConfigurationAPI;
import qnext.wizard.newzone.CreateWizard;

public class DefaultConfiguration implements PeerConfiguration {
    protected ConfigurationAPI api = null;
    protected JPanel layoutComponent = null;
    protected String data = null;
    protected String serverData = null;
    /**
     * Uses this configuration as its user object, so the node's label is this object's toString,
     * which is final here and returns getName().
     */
    private DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);

    public final DefaultMutableTreeNode getNode() {
        return node;
    }

    public final String toString() {
        return getName();
    }

    public String getName() {
        return "Default Configuration";
    }

    public String getIdentification() {
        return "DEFAULTCONFIG";
    }

    public String getVersion() {
        return "1.00.00";
    }

    /**
     * Stores the panel and both strings without checking them and reports success for any input.
     */
    public boolean initializeConfiguration(JPanel layoutComponent,
        String data, String serverData) {
        this.data = data;
        this.serverData = serverData;
        this.layoutComponent = layoutComponent;

        return true;
    }

    public void saveConfiguration() {
    }

    public void closeConfiguration() {
    }

    public final void setAPI(ConfigurationAPI api) {
        this.api = api;
    }

    /**
     * Returns null until setAPI has been called.
     */
    public final ConfigurationAPI getAPI() {
        return this.api;
    }

    /**
     * A zero point and zero insets are returned for every call; a subclass must override these to
     * give a real size or position.
     */
    public Point getFixedSize() {
        return new Point(0, 0);
    }

    public Insets getDefaultLocation() {
        return new Insets(0, 0, 0, 0);
    }

    public boolean requiresComponent() {
        return true;
    }

    public boolean isExclusive() {
        return false;
    }

    public void showProperties(JFrame parent) {
    }

    public boolean hasProperties() {
        return true;
    }

    public boolean isMainService() {
        return false;
    }

    public boolean isSupportingService() {
        return false;
    }

    public boolean isInstancedService() {
        return false;
    }

    /**
     * No category is given, which fits isInstancedService returning false.
     */
    public String getInstancedCategory() {
        return null;
    }

    public String getShortDescription() {
        return "Short description";
    }

    public String getLongDescription() {
        return "Long description";
    }

    /**
     * Reports false for any wizard, and takes no other action.
     */
    public boolean showWizardConfiguration(Wizard parent,
        CreateWizard wizardManager) {
        return false;
    }
}
