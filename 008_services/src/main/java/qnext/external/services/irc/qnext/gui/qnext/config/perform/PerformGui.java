package qnext.external.services.irc.qnext.gui.qnext.config.perform;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.SortedComboBoxModel;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.options.PerformPanel;

/**
 * Configuration tree node associated with IRC Perform configuration. It
 * handles the data from <code>PerformPanel</code>.
 */
public class PerformGui extends ZoneConfigurationBase {

    /** Sets PerformPanel containing combo box with list of items */
    public void setPanel(PerformPanel panel) {
        this.panel = panel;
    }

    /** Exports access to data to perform list panel */
    PerformList getData() {
        return data;
    }

    /**
     * When configuration tree node activation state changes, the list is
     * synchronized.
     */
    @Override
    public void update(boolean active) {
        if (panel != null) {
            syncData(active);
        }
    }

    @Override
    public void setSkin(boolean disabled, SkinLayout component) {
        if (panel == component) {
            // Here the flag passed on is the disabled state, so disabled true pulls data from the
            // GUI and false pushes data into it.
            syncData(disabled);
        }
    }

    /**
     * Sync one particular active state. True state means the data are taken
     * from gui components, false state means the data are taken from data
     * and pushed into gui compoments.
     */
    public void syncData(boolean active) {
        // True copies combo box contents into data, sharing the same PerformItem objects; false
        // rebuilds the combo box from data.
        if (active == true) {
            // read the data from gui to data object
            // read all items from combo box
            SortedComboBoxModel model = (SortedComboBoxModel)
                panel.getPerformComboBox().getModel();
            PerformItem[] items = new PerformItem[model.getSize()];
            for(int i=0; i < items.length; i++) {
                items[i] = (PerformItem)model.getElementAt(i);
            }
            data.items = items;
            data.enabled = panel.isPerformSelected();
        } else {
            // set data from data object to gui
            SortedComboBoxModel model = (SortedComboBoxModel)
                panel.getPerformComboBox().getModel();
            // The model is cleared first so pushing data never leaves stale entries behind.
            model.removeAllElements();
            for(int i=0; i < data.items.length; i++) {
                model.addElement(data.items[i]);
            }
            panel.setPerformSelected(data.enabled);
        }
    }

    /**
     * Load perform from xml format
     */
    public void readXml(Element element) {
        data.readXml(element);
    }

    /**
     * Save perform to xml format
     */
    public void writeXml(Element element) {
        data.writeXml(element);
    }

    private PerformPanel panel;
    private PerformList data = new PerformList();
}
