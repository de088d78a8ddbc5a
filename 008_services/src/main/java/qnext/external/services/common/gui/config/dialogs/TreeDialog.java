package qnext.external.services.common.gui.config.dialogs;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import qnext.external.services.common.gui.config.AbstractWizardPanel;
import qnext.external.services.common.gui.config.WizardFrame;
import qnext.external.services.common.gui.config.dialogs.main.ConfigurationDialog;
import qnext.external.services.common.gui.config.dialogs.main.ConfigurationDialogView;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.services.api.SkinAPI;

/**
 * A dialog that shows a tree to navigate between panels.
 */
public class TreeDialog extends ApplicationActionHandler implements WizardFrame {

    /** The main dialog object */
    protected TreeDialogController controller;

    /** The selected panel within the tree */
    protected AbstractWizardPanel selectedNode;

    /** A storage area for settings applied to this client */
    private Hashtable properties;

    /** The last selected node in the tree */
    private String lastSelectedName;

    /** Tracks if the UI has been built. */
    private boolean built = false;

    /** A storage area for Options prior to build */
    private class Options {
        private final SkinAPI api;
        private final JFrame frame;
        /**
         * Defaults apply until build runs; build then clears options, so later changes to options
         * fail.
         */
        private String title = "";
        private boolean modal = false;
        private boolean resizable = false;
        private Dimension centerDimension = null;
        private Dimension minSize = null;
        private Dimension maxSize = null;
        private int initialWidth = -1;

        public Options(SkinAPI api, JFrame frame) {
            this.api = api;
            this.frame = frame;
        }
    }

    private Options options;

    /** The built dialog */
    private SkinDialog dialog;
    private EventListener selectionListener;

    public TreeDialog(SkinAPI api, JFrame frame, String title, Dimension centerDimension, Dimension minSize, Dimension maxSize, boolean modal) {
        this(api, frame, title, centerDimension, modal, true);
        // Passing both sizes forces the dialog to be resizable, whatever the modal argument
        // implies.
        options.resizable = true;
        options.minSize = minSize;
        options.maxSize = maxSize;
    }

    public TreeDialog(SkinAPI api, JFrame frame, String title, Dimension centerDimension, boolean modal, boolean resizable) {
        this(api, frame, title, modal, resizable);
        options.centerDimension = centerDimension;
    }

    /**
     * Stores the options used when the dialog is built.
     */
    public TreeDialog(SkinAPI api, JFrame frame, String title) {
        this(api, frame);
        options.title = title;
    }

    /**
     * Stores the options used when the dialog is built.
     */
    public TreeDialog(SkinAPI api, JFrame frame, String title, boolean modal, boolean resizable) {
        this(api, frame, title);
        options.modal = modal;
        options.resizable = resizable;
    }

    /**
     * Stores the options used when the dialog is built.
     */
    public TreeDialog(SkinAPI api, JFrame frame) {
        properties = new Hashtable();
        options = new Options(api, frame);
    }

    /** Utility function that does the actual construction. */
    public void build() {

        ConfigurationDialogView treeDialog = createDialogBuilder();
        treeDialog.getContext().setSkinApi(options.api);
        treeDialog.getContext().setFrame(options.frame);
        treeDialog.getContext().setCallback(TreeDialog.this);

        // Construct the dialog
        treeDialog.createSkinDialog();
        dialog = (SkinDialog) treeDialog.getSkinFrame();

        dialog.getSkinContentPane().setTitle(options.title);
        dialog.setModal(options.modal);
        dialog.setResizable(options.resizable);
        if (null != options.centerDimension) {
            Rectangle frameRect = options.frame.getBounds();
            // Centres the dialog on the owner frame, e.g. a frame at x 100 with width 800 and a
            // dialog width of 400 gives x = 100 + (800 - 400) / 2 = 300.
            int x = (int) (frameRect.getX() + (frameRect.getWidth() - options.centerDimension.getWidth()) / 2.0);
            int y = (int) (frameRect.getY() + (frameRect.getHeight() - options.centerDimension.getHeight()) / 2.0);
            dialog.setBounds(x, y, (int) options.centerDimension.getWidth(), (int) options.centerDimension.getHeight());
            // The centring on the frame is then replaced by centring on the screen, keeping only
            // the size.
            centerOn(null);
        }
        // Size limits are applied only when both the minimum and the maximum are given.
        if (null != options.minSize && null != options.maxSize) {
            dialog.getSkinContentPane().setSizeable(true, (int) options.minSize.getWidth(), (int) options.minSize.getHeight(),
                    (int) options.maxSize.getWidth(), (int) options.maxSize.getHeight());
        }

        controller = createController(dialog);
        // The controller receives the tree, panel and label while the components are visited, so
        // this must come before the width and the listener are set.
        treeDialog.visitComponents(controller);

        if (options.initialWidth != -1) {
            setInitialWidth(options.initialWidth);
        }

        selectionListener = createSelectionListener();
        controller.addSelectionListener(selectionListener);

        built = true;

        // From here on, setInitialWidth uses the controller, because options is null.
        options = null;
    }

    /**
     * Instantiates the dialog builder object.
     *
     * @return a new instance of type ConfigurationDialogView.
     */
    protected ConfigurationDialogView createDialogBuilder() {
        return new ConfigurationDialogView();
    }

    /**
     * Instantiates the controller object for the dialog.
     * Overridden in subclasses to provide a different type.
     *
     * @param d the built SkinDialog
     * @return the controller instance.
     */
    protected TreeDialogController createController(SkinDialog d) {
        return new TreeDialogController(d);
    }

    /**
     * Simple utility function to create the tree selection listener.
     * Override in subclasses to provide a more specific instance.
     *
     * @return the tree selection listener object
     */
    protected EventListener createSelectionListener() {
        return new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent e) {
                onSelectionChanged(e);
            }
        };
    }

    /**
     * Event handler called when a tree selection changes.
     * @param e the object generating the selection.
     */
    protected void onSelectionChanged(EventObject e) {

        if (null != selectedNode) {
            String pageName = controller.getSelectedName();
            boolean isNavigated = false;
            if (pageName != null) {
                // navigateTo may refuse to move; the tree selection is then put back on the last
                // page that was accepted.
                isNavigated = selectedNode.navigateTo(pageName);
            }
            if (false == isNavigated)
            {
                // The check that the name differs stops selectByName from bringing back this same
                // refusal in a loop.
                if (null != lastSelectedName && false == lastSelectedName.equals(pageName)) {
                    // We need to reset the selection back to the last true selected page in the tree
                    controller.selectByName(lastSelectedName);
                }
            }
            else {
                lastSelectedName = pageName;
            }
        }
    }


    /**
     * Show the given message as a timed error message.
     *
     * @param msg the message
     */
    public void setError(String msg) {
        controller.showStatusTimed(msg);
    }

    /**
     * Gets state of buttons to be displayed
     * @return The state of the buttons.
     */
    public int getButtonState() {
        return 2;
    }


    public void setInfo(String msg) {
        controller.showStatus(msg);
    }

    /**
     * Shows the dialog at the first panel.
     */
    public void reset() {
        // Needs a selected panel; calling this before setLayout throws a NullPointerException.
        setStatus(selectedNode.getTree().getFirstPanel().getName2());
    }

    public void setStatus(String name) {
        // Building is deferred to the first display, so all option setters must be called before
        // then.
        if (!built) {
            build();
        }
        if (null != dialog) {
            controller.selectByName(name);
            dialog.setVisible(true);
        }
    }

    /**
     * Hide the dialog associated with this managed Frame.
     */
    public void close() {
        if (built && null != dialog) {
            dialog.setVisible(false);
        }
    }

    /**
     * Releases the selected panel and the dialog.
     */

    public void refresh() {
        // The controller exists only after build, so calling refresh before building throws a
        // NullPointerException.
        controller.removeSelectionListener(selectionListener);
        if (null != selectedNode) {
            selectedNode.deactivate();
            selectedNode = null;
        }

        if (null != dialog) {
            ComponentLayout.disposeWindow(dialog);
        }
    }

    public void setButtonState(int i) {

    }

    public void setInitialWidth(int width) {
        if (controller != null) {
            controller.setWidth2(width);
        }
        else {
            // Before build the width is stored and applied by build; after build has cleared
            // options, this branch is never reached.
            options.initialWidth = width;
        }
    }

    public void setLayout(SkinLayout x, AbstractWizardPanel wp) {

        // The old panel is deactivated and its template removed before the new one is added, so
        // only one panel is ever active.
        if (this.selectedNode != null) {
            this.selectedNode.deactivate();
            controller.removeChild(x.getSkinName());
            this.selectedNode = null;
        }

        if (wp != null) {
            controller.addChild(x.getSkinName(), wp);
            this.selectedNode = wp;
            this.selectedNode.activate();
        }
    }

    public SkinFrame getSkinFrame() {
        return dialog;
    }

    public void setTree(PanelTreeModel tree) {
        controller.setModel(tree);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public void setFrameTitle(String title) {
        dialog.setTitle(title);
    }

    @Override
    protected void handleAction(InstanceQuery instanceQuery, Collection collection) {

    }

    @Override
    protected String getActionName() {
        return ConfigurationDialog.getInstance().getName();
    }

    public void centerOn(Component c) {
        Dimension size = dialog.getSize();
        int w = (int) size.getWidth();
        int h = (int) size.getHeight();
        int x;
        int y;
        if (null != c) {
            Rectangle panelRect = c.getBounds();
            x = (int) (panelRect.getX() + (panelRect.getWidth() - size.getWidth()) / 2.0);
            y = (int) (panelRect.getY() + (panelRect.getHeight() - size.getHeight()) / 2.0);
        }
        else {
            // Center on the screen
            Rectangle screenRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            // Screen centring ignores the origin of the screen bounds, e.g. a 1600 wide area and a
            // 400 wide dialog give x = 600.
            x = (int) (screenRect.getWidth() - size.getWidth()) / 2;
            y = (int) (screenRect.getHeight() - size.getHeight()) / 2;
        }

        dialog.setBounds(x, y, w, h);
    }


}
