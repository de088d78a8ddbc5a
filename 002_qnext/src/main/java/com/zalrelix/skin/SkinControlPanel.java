/*
 * Shows a skinned option dialog: a tree of pages on one side and a container panel that holds the
 * page picked in it. initialize finds the tree, container and status label in the skin content,
 * puts a SkinControlTree into the tree's scroll pane and registers every control-pane frame the
 * skin lists, either as a leaf under a colon-separated folder path or as an extra item kept out of
 * the tree. A page's panel is realized only when first activated; activateItem deactivates the old
 * page, loads and initializes the new one with its bridge, swaps it into the container and fires
 * the skin's state actions. Activation runs on the event thread through activateItemOnEdt, and
 * accessibleState is a bitmask that decides which pages may be opened.
 */
package com.zalrelix.skin;

import com.zalrelix.utility.LockObject;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SkinControlPanel extends SkinDialog implements ApplicationCallback
{
    /**
     * Built in initialize; the show, hide, lookup and registration methods all read it, so
     * initialize must run before any of them.
     */
    private SkinControlTree controlTree = null;
    private InstancePanel container = null;
    /**
     * Bitmask checked against each template's accessible bits in isAccessible; with the starting
     * value 0 no page is accessible until setAccessibleState is called.
     */
    private int accessibleState = 0;
    /**
     * Page now shown in the container; null until the first successful activation.
     */
    private SkinControlTree.ControlItem currentItem = null;

    /**
     * Guarded by this object's monitor: simulateModal waits while it is true and releaseModal
     * clears it.
     */
    private boolean modal = false;
    /**
     * Items whose frame has no control path; they get no tree node but findItem still returns
     * them, so they can be opened by name.
     */
    private ArrayList extraItems = new ArrayList();
    private Skin skin = null;
    private InstanceLabel statusLabel = null;
    private StatusControl statusControl = null;
    /**
     * Held for the whole of loadItem so two threads cannot realize a page's panel at the same
     * time.
     */
    private LockObject lock = new LockObject();
    /**
     * Carries activateItem's result out of the Runnable in activateItemOnEdt, since the anonymous
     * class cannot assign a local variable.
     */
    private boolean activated = false;

    /**
     * The tree, container and status label are only looked up in initialize, which must follow
     * construction.
     */
    public SkinControlPanel(Skin skin, JFrame owner, String resourceId,
                            boolean cancelButtonResource, Dimension minimumDimension)
            throws SkinException
    {
        super(skin, null, owner, resourceId, cancelButtonResource,
                minimumDimension);
        this.skin = skin;
        getSkinContentPane().parent = this;
    }

    public void initialize() throws SkinException
    {
        // The three named controls come from the realized skin content; the status label is
        // wrapped before any check, so a missing label is not an error here.
        InstanceTree tree = (InstanceTree)getSkinContentPane()
                .findComponent("ControlPanel.Tree", InstanceTree.class);
        this.container = (InstancePanel)getSkinContentPane()
                .findComponent("ControlPanel.Container", InstancePanel.class);
        this.statusLabel = (InstanceLabel)getSkinContentPane()
                .findComponent("ControlPanel.Status", InstanceLabel.class);
        this.statusControl = new StatusControl(this.statusLabel);
        if (tree == null)
        {
            throw new SkinException("Option Tree control 'ControlPanel.Tree' not found");
        }
        if (this.container == null)
        {
            throw new SkinException("Container control 'ControlPanel.Container' not found");
        }
        // The realized tree only supplies its templates and border insets; the control tree built
        // from them replaces it inside the scroll pane below.
        ComponentTree cTree = (ComponentTree)tree.getComponentTemplate();
        FrameTree fTree = (FrameTree)tree.getFrameComponent();
        Insets borders = fTree.getBorderInsets(getSkin(), cTree);
        this.controlTree = new SkinControlTree(this, cTree, fTree, borders);
        if (fTree.getScrollPane() == null)
        {
            throw new SkinException("Option Tree control 'ControlPanel.Tree' requires a scrollpane parent");
        }
        // The tree's parent is the viewport and the viewport's parent is the scroll pane, which
        // the check on the frame template above requires.
        InstanceScrollPane scrollPane = (InstanceScrollPane)tree.getParent()
                .getParent();
        this.controlTree.setBounds(0, 0, 0, 0);
        scrollPane.setViewportView(controlTree.getBaseComponent());
        // Labels never get a horizontal bar, while the vertical bar is always shown.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        Object[] items = getSkin().getControlPaneFrames();
        for (int loop = 0; loop < items.length; loop++)
        {
            registerTemplate(items[loop]);
        }
        // The model is handed to the tree only after every frame has been registered into it.
        this.controlTree.setModel(controlTree.model);
        // Expands every folder (ControlPath) node so all pages are visible at first; item leaves
        // are skipped because they have no children.
        Enumeration enumer = ((DefaultMutableTreeNode)this.controlTree.model
                .getRoot()).depthFirstEnumeration();
        while (enumer.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumer
                    .nextElement();
            if (node.getUserObject() instanceof SkinControlTree.ControlPath)
            {
                this.controlTree.expandPath(new TreePath(node.getPath()));
            }
        }
    }

    public StatusControl getStatusControl()
    {
        return this.statusControl;
    }

    /**
     * Lets the anonymous Runnable in showWithListeners reach the superclass method, which a super
     * call inside the Runnable would not.
     */
    private void showBase()
    {
        super.showWithListeners();
    }

    protected void showWithListeners()
    {
        // Runs on the event thread and blocks the caller until every bridge has been shown and the
        // dialog itself is shown.
        Toolbox.invokeAndWait(new Runnable() {
            public void run()
            {
                Enumeration enumer = ((DefaultMutableTreeNode)controlTree.model
                        .getRoot()).depthFirstEnumeration();
                while (enumer.hasMoreElements())
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumer
                            .nextElement();
                    if (node.getUserObject() instanceof SkinControlTree.ControlItem)
                    {
                        SkinControlTree.ControlItem item = (SkinControlTree.ControlItem)node
                                .getUserObject();
                        if (item.bridge != null)
                        {
                            item.bridge.show();
                        }
                    }
                }
                showBase();
            }
        });
    }

    /**
     * Unlike showing, this runs on the calling thread; bridges are hidden first, then any thread
     * blocked in simulateModal is woken and the selection cleared before the dialog is hidden.
     */
    protected void hideWithListeners()
    {
        Enumeration enumer = ((DefaultMutableTreeNode)this.controlTree.model
                .getRoot()).depthFirstEnumeration();
        while (enumer.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumer
                    .nextElement();
            if (node.getUserObject() instanceof SkinControlTree.ControlItem)
            {
                SkinControlTree.ControlItem item = (SkinControlTree.ControlItem)node
                        .getUserObject();
                if (item.bridge != null)
                {
                    item.bridge.hide();
                }
            }
        }
        releaseModal();
        this.controlTree.clearSelection();
        super.hideWithListeners();
    }

    public void setBusy(boolean busy)
    {
        if (busy)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.controlTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // The tree goes back to the hand cursor it was given in its constructor, not to the
            // default one.
            this.controlTree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    /**
     * Items registered from a SkinRegisteredFrame carry only reglink; the template is looked up by
     * name and kept in link, and reglink is cleared so the lookup happens once. A failed lookup
     * returns false and leaves reglink for a later try, while a found link is passed through
     * resolveFrameTemplate on every call.
     */
    private boolean resolveLink(SkinControlTree.ControlItem item)
    {
        if (item.reglink != null)
        {
            FrameTemplate found = this.skin
                    .findFrameTemplate(item.reglink.templateName);
            if (found == null)
            {
                return false;
            }
            item.link = found;
            item.reglink = null;
        }
        item.link = this.skin.resolveFrameTemplate(item.link);
        return true;
    }

    /**
     * Realizes the page panel for an item once and stores it in item.parent; an item that already
     * has a panel returns true at once. The lock is released in the finally block on every return
     * path.
     */
    private boolean loadItem(SkinControlTree.ControlItem item)
    {
        try
        {
            lock.waitForLock();
            if (item.parent != null)
            {
                return true;
            }
            if (!resolveLink(item))
            {
                return false;
            }
            // The page panel is placed inside the container's skin border, so its bounds are
            // offset by the border insets.
            Insets cborders = ((SkinBorder)this.container.getBorder())
                    .getBorderInsets(this.container);
            FramePanel fpanel = new FramePanel();
            fpanel.getBounds().setX(Integer.toString(cborders.left));
            fpanel.getBounds().setY(Integer.toString(cborders.top));
            // Bounds are skin expressions, not numbers: with left 4 and right 6 insets the width
            // becomes tag{controlpanel.container}.width-4-6.
            fpanel.getBounds().setWidth("tag{controlpanel.container}.width-"
                    + Integer.toString(cborders.left) + "-"
                    + Integer.toString(cborders.right));
            fpanel.getBounds().setHeight("tag{controlpanel.container}.height-"
                    + Integer.toString(cborders.top) + "-"
                    + Integer.toString(cborders.bottom));
            InstancePanel instance = new InstancePanel(this, this.container
                    .getComponentTemplate(), fpanel, new Insets(0, 0, 0, 0));
            // The container template's border is saved and cleared while the page panel is
            // realized from that template, so the panel does not draw the container's border a
            // second time; it is restored right after.
            String cchildrenBorder = this.container
                    .getFrameComponent().getBorder(this.container
                    .getComponentTemplate());
            this.container.getComponentTemplate()
                    .getAttributes().setBorder((String)null);
            fpanel.setSkinBounded(true);
            // Kept hidden until the frame inside it has been realized.
            instance.setVisible(false);
            fpanel.realizeParent(this.container, instance);
            fpanel.realizeComponent(getSkin(), instance, this.container
                    .getComponentTemplate());
            this.container.getComponentTemplate()
                    .getAttributes().setBorder(cchildrenBorder);
            try
            {
                // On a SkinException the trace is printed and false returned with item.parent
                // still null, so a later call tries the whole load again.
                item.link.realizeFrame(this, null, null, instance);
            }
            catch (SkinException e)
            {
                e.printStackTrace();
                return false;
            }
            item.parent = instance;
            // Loaded panels are taken out of the container; activateItem adds back only the page
            // being shown.
            this.container.getBaseComponent().remove(item.parent);
            instance.setVisible(true);
            return true;
        }
        finally
        {
            lock.releaseLock();
        }
    }

    private boolean loadItemByName(String templateName)
    {
        // Returns false when no item has that template name, with the busy cursor never set.
        SkinControlTree.ControlItem item = findItem(templateName);
        if (item != null)
        {
            try
            {
                setBusy(true);
                return loadItem(item);
            }
            finally
            {
                setBusy(false);
            }
        }
        return false;
    }

    private void setCurrentItem(SkinControlTree.ControlItem item)
    {
        this.currentItem = item;
        // Extra items have no tree node, so they only become current without a row being selected.
        if (item.node != null)
        {
            TreePath path = new TreePath(item.node.getPath());
            this.controlTree.setSelectionPath(path);
        }
    }

    /**
     * Must run on the event thread; activateItemOnEdt arranges this. Returns false if the link
     * cannot be resolved, the template is not accessible or the page fails to load. Order matters:
     * the old page is deactivated and its components closed before the new one loads, and the new
     * page stays hidden until state actions and the bridge's activate have run.
     */
    private boolean activateItem(SkinControlTree.ControlItem item)
    {
        if (!resolveLink(item))
        {
            return false;
        }
        if (!isAccessible(item.link))
        {
            return false;
        }
        // Choosing the page already shown only reselects its row; nothing is reloaded or re-run.
        if (this.currentItem == item)
        {
            setCurrentItem(item);
            return true;
        }
        getSkin()
                .performStateAction(this, "controlpane.deactivate");
        if (this.currentItem != null && this.currentItem.bridge != null)
        {
            this.currentItem.bridge.deactivate();
        }
        Component[] comps = this.container.getComponents();
        getSkinContentPane().closeComponents(comps, false);
        getSkinContentPane().resetState();
        if (item.parent == null)
        {
            try
            {
                setBusy(true);
                // A failed load returns before the swap, so currentItem still names the old page.
                if (loadItem(item) == false)
                {
                    return false;
                }
                // Pages of linked templates are preloaded too; a linked page without its own
                // bridge takes this item's bridge, and a failed linked load is skipped.
                ArrayList links = item.link.getLinks();
                for (int loop = 0; loop < links.size(); loop++)
                {
                    SkinControlTree.ControlItem litem = findItem((String)links
                            .get(loop));
                    if (litem != null && loadItem(litem))
                    {
                        if (litem.bridge == null)
                        {
                            litem.bridge = item.bridge;
                        }
                    }
                }
                if (item.bridge != null)
                {
                    // Runs only on the first load; a false result drops the bridge, so later
                    // activations of this page skip every bridge call.
                    if (!item.bridge.initialize(this, item.link))
                    {
                        item.bridge = null;
                    }
                }
            }
            finally
            {
                setBusy(false);
            }
        }
        if (this.currentItem != null)
        {
            this.currentItem.parent.setVisible(false);
        }
        // The container holds one page at a time.
        this.container.getBaseComponent().removeAll();
        item.parent.setVisible(false);
        this.container.getBaseComponent().add(item.parent);
        getSkinContentPane().resizeComponents();
        // An initialization failure is printed and activation goes on.
        try
        {
            getSkinContentPane().initComponents(this.container.getComponents());
        }
        catch (SkinException e)
        {
            e.printStackTrace();
        }
        getSkin().synchronizeFrameState(this);
        setCurrentItem(item);
        // The first focusable control on the page is the default target; a bridge's initial focus
        // wins only when that component lies inside this dialog.
        Component focusComponent = getSkinContentPane().findFocusable(
                item.parent.getComponents());
        if (item.bridge != null)
        {
            InstanceQuery pointer = item.bridge.getInitialFocus();
            if (pointer != null && this.isAncestorOf(pointer.getBaseComponent()))
            {
                focusComponent = pointer.getBaseComponent();
            }
        }
        getSkin().performStateAction(this, "controlpane.activate");
        if (item.bridge != null)
        {
            item.bridge.activate();
        }
        item.parent.setVisible(true);
        if (focusComponent != null)
        {
            focusComponent.requestFocusInWindow();
        }
        // The default button is chosen again from the content now on screen.
        SkinWindow.setDefaultButtonIn(getRootPane(), getContentPane().getComponents());
        return true;
    }

    /**
     * Called from the tree's worker thread as well as activateRequest; Toolbox.invokeAndWait
     * blocks until activateItem has run, and its result is passed back through the activated
     * field.
     */
    protected boolean activateItemOnEdt(
            final SkinControlTree.ControlItem item)
    {
        this.activated = false;
        Toolbox.invokeAndWait(new Runnable() {
            public void run()
            {
                activated = activateItem(item);
            }
        });
        return this.activated;
    }

    /**
     * Names match case-insensitively; an unknown name returns false without touching the shown
     * page.
     */
    public boolean activateRequest(String templateName)
    {
        SkinControlTree.ControlItem item = findItem(templateName);
        if (item != null)
        {
            return activateItemOnEdt(item);
        }
        return false;
    }

    public int getAccessibleState()
    {
        return this.accessibleState;
    }

    public void setAccessibleState(int state)
    {
        this.accessibleState = state;
        // Repainted so the renderer greys or restores entries for the new mask.
        this.controlTree.repaint();
    }

    public boolean isAccessible(FrameTemplate template)
    {
        if (template == null)
        {
            return false;
        }
        // A shared bit with a positive result is needed: template bits 0110 with state 0010 give
        // 2, accessible; state 1000 gives 0, not accessible. A null template is never accessible.
        return (template.getAccessible() & getAccessibleState()) > 0;
    }

    /**
     * Searches tree items depth-first, then extra items in registration order, comparing template
     * names case-insensitively; the first match wins and null means no match. Extra items match on
     * either their resolved link or their registered name.
     */
    protected SkinControlTree.ControlItem findItem(String templateName)
    {
        Enumeration enumer = ((DefaultMutableTreeNode)this.controlTree.model
                .getRoot()).depthFirstEnumeration();
        while (enumer.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumer
                    .nextElement();
            if (node.getUserObject() instanceof SkinControlTree.ControlItem)
            {
                SkinControlTree.ControlItem item = (SkinControlTree.ControlItem)node
                        .getUserObject();
                if (item.link.getName().equalsIgnoreCase(templateName))
                {
                    return item;
                }
            }
        }
        for (int loop = 0; loop < this.extraItems.size(); loop++)
        {
            SkinControlTree.ControlItem item = (SkinControlTree.ControlItem)this.extraItems
                    .get(loop);
            if (item.link != null)
            {
                if (item.link.getName().equalsIgnoreCase(templateName))
                {
                    return item;
                }
            }
            if (item.reglink != null)
            {
                if (item.reglink.templateName.equalsIgnoreCase(templateName))
                {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Null both when no item has that name and when the item has no bridge.
     */
    public SkinControlPaneBridge findControlPaneBridge(String templateName)
    {
        SkinControlTree.ControlItem item = findItem(templateName);
        if (item != null)
        {
            return item.bridge;
        }
        return null;
    }

    /**
     * Walks path from depth to lastDepth, reusing a child whose label matches case-insensitively
     * or appending a new folder node through the model so the tree is notified. For path General,
     * Sound, Volume with lastDepth 1 it returns the Sound folder under General, creating either if
     * missing.
     */
    private DefaultMutableTreeNode findOrCreateNode(
            DefaultMutableTreeNode base, String[] path, int depth,
            int lastDepth)
    {
        DefaultMutableTreeNode found = null;
        Enumeration enumer = base.children();
        while (enumer.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumer
                    .nextElement();
            if (node.toString().equalsIgnoreCase(path[depth]))
            {
                found = node;
                break;
            }
        }
        if (found == null)
        {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                    new SkinControlTree.ControlPath(path[depth]));
            this.controlTree.model.insertNodeInto(node, base, base
                    .getChildCount());
            found = node;
        }
        if (depth < lastDepth)
        {
            return findOrCreateNode(found, path, depth + 1, lastDepth);
        }
        return found;
    }

    private void addItemNode(String name, DefaultMutableTreeNode basenode,
                             FrameTemplate template)
    {
        SkinControlTree.ControlItem item = new SkinControlTree.ControlItem(
                name, template.getControlImage(), template);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
        // The back link is what lets setCurrentItem select this item's row.
        item.node = node;
        this.controlTree.model
                .insertNodeInto(node, basenode, basenode.getChildCount());
        // Each page looks up its bridge by template name when registered.
        item.bridge = getSkin().getBridge().getControlPaneBridge(
                template.getName());
    }

    /**
     * A frame with no control path becomes an extra item; one with a path must be a preloaded
     * FrameTemplate or a SkinException is thrown. The path is split on colons, with empty pieces
     * dropped by StringTokenizer, so a::b gives a and b; the last piece labels the leaf and the
     * earlier ones name its folders.
     */
    private void registerTemplate(Object itemObj) throws SkinException
    {
        String controlPath = "";
        String templateName = "";
        if (itemObj instanceof FrameTemplate)
        {
            controlPath = ((FrameTemplate)itemObj).getControlPath();
            templateName = ((FrameTemplate)itemObj).getName();
        }
        if (itemObj instanceof SkinRegisteredFrame)
        {
            controlPath = ((SkinRegisteredFrame)itemObj).controlPath;
            templateName = ((SkinRegisteredFrame)itemObj).templateName;
        }
        if (controlPath == null)
        {
            SkinControlTree.ControlItem item = new SkinControlTree.ControlItem(
                    "", itemObj);
            item.bridge = getSkin().getBridge().getControlPaneBridge(
                    templateName);
            this.extraItems.add(item);
            return;
        }
        if (!(itemObj instanceof FrameTemplate))
        {
            throw new SkinException("FrameTemplate control pane not preloaded: "
                    + templateName);
        }
        StringTokenizer stok = new StringTokenizer(controlPath, ":", false);
        String[] items = new String[stok.countTokens()];
        int count = 0;
        while (stok.hasMoreTokens())
        {
            items[count++] = stok.nextToken();
        }
        DefaultMutableTreeNode base = (DefaultMutableTreeNode)this.controlTree.model
                .getRoot();
        base = findOrCreateNode(base, items, 0, items.length - 2);
        addItemNode(items[items.length - 1], base, (FrameTemplate)itemObj);
    }

    /**
     * @see com.zalrelix.skin.ApplicationCallback#parseAction(com.zalrelix.skin.InstanceQuery,
     * java.lang.String[], int)
     */
    public void parseAction(InstanceQuery pointer, String[] state,
                            int actionIndex)
    {
        // Skin actions fired in this dialog go to the bridge of the page now shown.
        if (this.currentItem.bridge != null)
        {
            this.currentItem.bridge.parseAction(pointer, state, actionIndex);
        }
    }

    /**
     * Wakes every thread blocked in simulateModal; hideWithListeners calls this on every hide.
     */
    public synchronized void releaseModal()
    {
        this.modal = false;
        notifyAll();
    }

    /**
     * Blocks the calling thread until releaseModal runs; the loop rechecks the flag, so spurious
     * wakeups and interrupts do not end the wait.
     */
    public synchronized void simulateModal()
    {
        this.modal = true;
        while (this.modal)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // do nothing
            }
        }
    }

    /**
     * Looks for the id among the components of the template's realized page, then searches each
     * linked template's page in turn, depth-first. Returns null for null arguments or a template
     * with no item.
     */
    public InstanceQuery findComponent(FrameTemplate template, String componentId)
    {
        if (template == null || componentId == null)
        {
            return null;
        }
        SkinControlTree.ControlItem item = findItem(template.getName());
        if (item == null)
        {
            return null;
        }
        InstanceQuery found = getSkinContentPane().findComponentById(
                item.parent.getComponents(), componentId);
        if (found != null)
        {
            return found;
        }
        ArrayList links = template.getLinks();
        for (int loop = 0; loop < links.size(); loop++)
        {
            item = findItem((String)links.get(loop));
            if (item != null)
            {
                found = findComponent(item.link, componentId);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    public InstanceQuery findComponent(FrameTemplate template,
                                       String componentId, Class componentType)
    {
        InstanceQuery found = findComponent(template, componentId);
        // The class must match exactly; a subclass of componentType is rejected.
        if (found != null && found.getClass() == componentType)
        {
            return found;
        }
        return null;
    }
}
