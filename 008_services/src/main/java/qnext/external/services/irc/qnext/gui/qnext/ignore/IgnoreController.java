/*
 * Moves the ignore settings between an owned IgnoreList and the options panel. applyEnabled(true)
 * stores the panel's checkbox and table rows into the list, applyEnabled(false) loads them back,
 * and update and setSkin both lead there. readXml and writeXml delegate to the list.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.gui.qnext.options.IgnoreOptionsPanel;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.components.rows.ListTableModel;

public class IgnoreController extends ZoneConfigurationBase
{
    /**
     * The one list this controller owns; IgnoreGui reaches it through getIgnoreList.
     */
    private final IgnoreList ignoreList = new IgnoreList();

    private IgnoreOptionsPanel view;

    /**
     * Until this is called, update does nothing, because applyEnabled needs the view.
     */
    public void setView(final IgnoreOptionsPanel view)
    {
        this.view = view;
    }

     IgnoreList getIgnoreList()
    {
        return ignoreList;
    }

    //ConfigurationBase
    @Override
    public void update(final boolean active)
    {
        // have we been initialized ?
        if (view != null)
        {
            applyEnabled(active);
        }
    }

    @Override
    public void setSkin(final boolean active, final SkinLayout skinLayout)
    {
        // apply the skin if it is for the pane we are managing
        if (view == skinLayout)
        {
            // Reference comparison: the sync runs only when the layout is this very panel.
            applyEnabled(active);
        }
    }

    public void applyEnabled(final boolean applyEnabled)
    {
        final ListTableModel tableModel = (ListTableModel)view.getTable().getModel();

        if (applyEnabled)
        {
            // store the view state in the ignore list
            ignoreList.enabled = view.isIgnoreChecked();
            ignoreList.entries = tableModel.getRows();
        }
        else
        {
            // load the view state from the ignore list
            tableModel.setRows(ignoreList.entries);
            view.setIgnoreChecked(ignoreList.enabled);
            view.setTableItemSelected(false);
        }
    }

    //XMLSerializable
    public void readXml(final Element element)
    {
        ignoreList.readXml(element);
    }

    public void writeXml(final Element element)
    {
        ignoreList.writeXml(element);
    }

}
