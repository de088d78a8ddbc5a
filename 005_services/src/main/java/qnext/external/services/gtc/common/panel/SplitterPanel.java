/*
 * Base for skinned panels built around a split pane and a command text editor, configured from an
 * XML skin. Subclasses construct it with a skin API, a content pane and a primary flag, then call
 * configureLayout. That method attaches to the skin frame and looks up components by
 * panel-qualified names. It then sets the split position and scroll policy and publishes the
 * primary flag as a property.
 */
package qnext.external.services.gtc.common.panel;

import com.zalrelix.skin.InstanceQuery;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import qnext.external.services.gtc.GtcModule;
import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.skin.MenuItemText;
import qnext.external.services.skin.SkinContext;
import qnext.external.services.skin.XmlSkinBase;
import qnext.services.api.SkinAPI;

public abstract class SplitterPanel extends XmlSkinBase {

    protected static final boolean debugFlag = false;
    private final static String splitterKey = "Splitter";
    private final static String primaryKey = "IsPrimary";

    private final boolean primary;

    protected SplitterPanel(SkinAPI skinAPI, JPanel contentPane, boolean isPrimary) {
        super();
        this.setMode(2);
        SkinContext context = getContext();
        context.setSkinAPI(skinAPI);
        context.setContentPane(contentPane);
        this.primary = isPrimary;
    }

    protected final void configureLayout() {
        this.attachToSkinFrame();
        // The divider starts at 70%, and a resize weight of 0.70 gives 70% of any extra space to
        // the left or top component; a missing splitter is skipped.
        final JSplitPane splitter = (JSplitPane) findComponent2(splitterKey);
        if (null != splitter) {
            splitter.setDividerLocation(0.70);
            splitter.setResizeWeight(0.70);
        }
        JEditorPane textEdit = (JEditorPane) findComponent2("TextEdit.Command");
        boolean wrapFlag = false;
        setScrollBarPolicies(textEdit, wrapFlag);

        // Publishes the flag as "true" or "false" and fires an action event if the stored value
        // changed.
        applyStringFlag(primaryKey, String.valueOf(this.primary), true);
    }

    private void setScrollBarPolicies(final JEditorPane textEdit,
            boolean wrapFlag) {
        // Expects the editor to sit in a JViewport inside a JScrollPane. With wrapFlag false,
        // neither scroll bar is ever shown.
        final JScrollPane scroller = (JScrollPane) textEdit.getParent()
                .getParent();
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setVerticalScrollBarPolicy(wrapFlag ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
                : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }

    /**
     * Component names are qualified with the menu item's name; for example, panel "Chat" and key
     * "Splitter" become "Chat.Splitter".
     */
    protected final InstanceQuery findComponent2(final String componentName) {
        MenuItemText menuItem = (MenuItemText) getMenuItemBase();
        String panelName = menuItem.getName();
        return super.findQueryComponent(panelName + '.' + componentName);
    }

    /**
     * Stores a string property and fires an action event only when the value actually changed and
     * fireFlag is set; returns whether it changed.
     */
    protected final boolean applyStringFlag(final String keyword,
            final String valueString, boolean fireFlag) {
        boolean changedFlag = updatePropertyIfChanged(keyword, valueString);
        if (changedFlag && fireFlag) {
            fireActionPerformed();
        }
        return changedFlag;
    }

    @Override
    protected final MenuItemText createSettings() {
        return new DefaultSkinSource();
    }

    public void reloadSkin() {
        super.release();
    }

    private final static class DefaultSkinSource extends MenuItemText {
        protected DefaultSkinSource() {
            super(2);
        }

        @Override
        protected ServiceInfo getApi() {
            return GtcModule.getInstance();
        }

    }

}
