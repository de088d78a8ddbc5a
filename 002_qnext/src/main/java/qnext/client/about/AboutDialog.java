/*
 * Builds a skinned About dialog when constructed and shows it later on request. The constructor
 * calls buildDialog, which looks up named components in the skin content pane, sets the version
 * label from the version scanner's "qnext.jar" entry, fills two tables with a PropertyTableModel
 * and a ModuleTableModel that share LabelCellRenderer, and places a scroll pane holding a text
 * pane in the news panel. showThenDispose then shows the dialog through Toolbox.invokeAndWait and
 * disposes it as soon as setVisible returns.
 */
package qnext.client.about;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

import qnext.client.live.JavaBrowserPanel;
import qnext.client.server.QNextServer;
import qnext.client.version.ResourceEntry;

/**
 *  About box.
 */

public class AboutDialog implements ApplicationCallback
{
    private QNextServer context = null;
    private SkinDialog dialog = null;

    /**
     * Constructor
     */

    public AboutDialog(QNextServer aContext)
    {
        context = aContext;
        // Any failure while building is only printed. dialog is assigned first in buildDialog, so
        // a failure after that still leaves a partly filled dialog, which showThenDispose will
        // display.
        try {
            buildDialog();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Shows About dialog modally.
     */

    public void showThenDispose()
    {
        Toolbox.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // dialog stays null only if the SkinDialog constructor itself threw.
                if (dialog != null) {
                    dialog.setVisible(true);
                    // Disposal follows directly once setVisible returns, which for a modal dialog
                    // is after the user closes it.
                    dialog.dispose();
                }
            }
        });
    }

    /**
     * Skin actions are ignored.
     */

    public void parseAction(InstanceQuery query, String[] args, int pos)
    {
    }

    /**
     * Builds the dialog from the skin and fills its tables and news panel.
     */

    private void buildDialog() throws Exception
    {
        dialog = new SkinDialog(context.skin, this, context.getMainFrame(), "ABOUT", true, null);

        InstanceLabel verL = (InstanceLabel) dialog.getSkinContentPane().findComponent("ABOUT.qnext.version", InstanceLabel.class);
        // Fallback text from the skin string table, kept when the scanner has no entry named
        // "qnext.jar".
        String     version = context.skin.findStringTableEntry("about.version.not.found");
        ResourceEntry   re = context.versionScanner.findByName("qnext.jar");
        if (re != null) {
            version = re.getVersion().toString();
        }
        verL.setText(context.skin.findStringTableEntry("about.qnext.version") + version + context.skin.findStringTableEntry("about.beta"));

        PropertyTableModel ptm = new PropertyTableModel(context);
        InstanceTable table = (InstanceTable) dialog.getSkinContentPane().findComponent("ABOUT.properties", InstanceTable.class);
        if(table != null) {
            table.setModel(ptm);
            table.setDefaultRenderer(JLabel.class, new LabelCellRenderer());
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        ModuleTableModel mtm = new ModuleTableModel(this, context);
        table = (InstanceTable) dialog.getSkinContentPane().findComponent("ABOUT.versions", InstanceTable.class);
        if(table != null) {
            table.setModel(mtm);
            table.setDefaultRenderer(JLabel.class, new LabelCellRenderer());
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Column widths are percentages of the table's current width. For a 500 pixel table,
            // 22*500*2/100 gives 220 for the module column (44%) and 7*500*2/100 gives 70 for the
            // size column (14%); the version column keeps its default.
            int width = table.getSize().width;
            table.getColumn(mtm.getColumnName(ModuleTableModel.COLUMN_MODULE)).setPreferredWidth(22 * width * 2 / 100);
            table.getColumn(mtm.getColumnName(ModuleTableModel.COLUMN_SIZE)).setPreferredWidth(7 * width * 2 / 100);
        }

        InstanceTextPane contentEdit = (InstanceTextPane) context.skin.utility.createTemplateTextEdit(false, true);
        InstanceScrollPane spane = context.skin.utility.wrapInScrollPane(contentEdit, "Default.ScrollPane.Borderless");
        spane.setViewportBorder(null);
        JavaBrowserPanel browser = new JavaBrowserPanel(context.getHttpCommandParser(), contentEdit);
        // The text pane is shown through the borderless scroll pane. The news panel's layout is
        // replaced with a BorderLayout that holds the scroll pane in the center.
        InstancePanel optionsPanel = (InstancePanel) dialog.getSkinContentPane().findComponent("NEWS.panel", InstancePanel.class);
        optionsPanel.setLayout(new BorderLayout());
        optionsPanel.add("Center", spane);
        // The address comes from the URL settings under key "URLSU", or the default value that
        // getUrlOrDefault provides.
        browser.loadURL(context.urlSettings.getUrlOrDefault("URLSU"));
        System.err.println(context.urlSettings.getUrlOrDefault("URLSU"));
   }
}
