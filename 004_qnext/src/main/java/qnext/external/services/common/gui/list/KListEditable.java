/*
 * Gives a skinned list in-place editing of single rows. A mouse press, the F2 key or
 * triggerStartEditing leads to editCellAt, which asks the CellEditorRenderer for a component, lays
 * it over the row's cell bounds as a child of the list and registers the list as the editor's
 * listener. When the editor stops, editingStopped writes the value back through
 * ListEditModel.setValueAt and removeEditor tears the editor down; Escape or a cancel only removes
 * it. editorComponent, editingRow and focusListener are the shared editing state, and editing is
 * active exactly while editorComponent is non-null. A KeyboardFocusManager listener ends the edit
 * when permanent focus moves outside the editor.
 */
package qnext.external.services.common.gui.list;

import com.zalrelix.skin.ComponentList;
import com.zalrelix.skin.FrameComponent;
import com.zalrelix.skin.FrameList;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.Skin;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * A skinned list whose items can be edited in place.
 * This list defines an Editable JList that edits its inline components using a CellEditor.
 */
public class KListEditable extends InstanceList implements CellEditorListener
{

    /**
     * The live editor component, added as a child of this list while editing; isEditing tests only
     * this field.
     */
    protected Component editorComponent = null;
    /**
     * Row being edited, or -1 when idle; removeEditor repaints this row and editingStopped writes
     * the value to it, so it must stay valid until the value is stored.
     */
    protected int editingRow = -1;
    /**
     * May be null, in which case editCellAt refuses to start editing.
     */
    protected CellEditorRenderer cellEditor = null;

    /**
     * Created lazily in editCellAt and unregistered from the focus manager in removeEditor and
     * removeNotify.
     */
    private PropertyChangeListener focusListener = null;

    protected KListEditable(final Skin skin, final ComponentList template, final FrameList frameList, final Insets frameInsets)
    {
        super(skin, template, frameList, frameInsets);
        installBindings();
    }

    public KListEditable(final Skin skin, final InstanceList baseList)
    {
        // Swaps this list in for baseList: transferFrameProperties casts baseList's parent to
        // JViewport and makes this list its view, so baseList must already be the view of a
        // JViewport.
        super(skin, (ComponentList) baseList.getComponentTemplate(), new FrameList(),
                baseList.getInsets());
        transferFrameProperties(baseList, this);
        installBindings();
    }

    private void installBindings()
    {
        this.addMouseListener(new MouseSelectHandler());

        this.getActionMap().put("startEditing", new StartEditingAction());
        // F2 sits in the list's own input map, so it fires only while the list holds focus.
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
                "startEditing");

        this.getActionMap().put("cancel", new CancelEditingAction());
        // Escape goes in the ancestor map so it also works while focus is inside the editor
        // component.
        this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        // Read by FocusLostListener, which compares by identity with Boolean.TRUE; any other value
        // turns off ending the edit on focus loss.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    public void triggerStartEditing()
    {
        // The "symulated" command lets StartEditingAction go on to editCellAt even when the list
        // had no focus; a real key press in that case only requests focus.
        final ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "symulated");
        this.getActionMap().get("startEditing").actionPerformed(ae);
    }

    public void setCellEditor(final CellEditorRenderer editor)
    {
        this.cellEditor = editor;
    }

    public CellEditorRenderer getCellEditor()
    {
        return this.cellEditor;
    }

    public boolean isEditing()
    {
        return this.editorComponent != null;

    }

    public Component getEditorComponent()
    {
        return this.editorComponent;
    }

    public int getEditingRow()
    {
        return this.editingRow;
    }

    public Component getOuterComponent()
    {
        // Returns the enclosing InstanceScrollPane when the list is a viewport view inside one,
        // else the list itself.
        if(getParent() instanceof JViewport)
        {
            final Component scrollPane = getParent().getParent();
            if(scrollPane instanceof InstanceScrollPane) return scrollPane;

        }
        return this;
    }


    public Component createEditorComponent(final int row)
    {
        final Object value = getModel().getElementAt(row);
        final boolean isSelected = isSelectedIndex(row);
        // Needs cellEditor to be non-null; editCellAt checks this before calling.
        return this.cellEditor.getListCellEditorComponent(this, value, isSelected, row);
    }

    public void removeEditor()
    {
        // Removing a null listener from the focus manager does nothing, so this is harmless when
        // no edit was started.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", this.focusListener);
        this.focusListener = null;
        if(this.cellEditor != null)
        {
            this.cellEditor.removeCellEditorListener(this);
            if(this.editorComponent != null) this.remove(this.editorComponent);
            if(this.editingRow != -1)
            {
                // Repaints the old cell so the normal renderer shows again once the editor is
                // gone; getCellBounds yields null when the row no longer exists.
                final Rectangle cellBounds = this.getCellBounds(editingRow, editingRow);
                if(null != cellBounds)
                    this.repaint(cellBounds);
            }
            this.editingRow = -1;
            this.editorComponent = null;
        }
    }

    public boolean editCellAt(final int index, final EventObject e)
    {
        // Any current edit must stop first; if the editor refuses, the new edit is refused too, so
        // at most one row is edited at a time.
        if(this.cellEditor != null && !this.cellEditor.stopCellEditing()) return false;
        // Out-of-range index, including -1 from an empty selection, ends here.
        if(index < 0 || index >= this.getModel().getSize()) return false;
        if(!isRowEditable(index)) return false;

        // The null test keeps a single focus listener registered however many edits start.
        if(this.focusListener == null)
        {
            final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            this.focusListener = new FocusLostListener(focusManager);
            focusManager.addPropertyChangeListener("permanentFocusOwner", this.focusListener);

        }

        if(this.cellEditor == null || !cellEditor.isCellEditable(e)) return false;

        this.editorComponent = createEditorComponent(index);
        // A null component clears the editing state through removeEditor, which also drops the
        // focus listener.
        if(this.editorComponent == null)
        {
            this.removeEditor();
            return false;
        }

        // The editor overlays the cell exactly, hiding the renderer's painting of that row;
        // validate lays out its children at the new size.
        final Rectangle cellBounds = getCellBounds(index, index);
        this.editorComponent.setBounds(cellBounds);
        this.add(this.editorComponent);
        this.editorComponent.validate();
        this.editingRow = index;
        // The list listens only after editingRow is set, so editingStopped and editingCanceled
        // always see the row being edited.
        this.cellEditor.addCellEditorListener(this);
        this.cellEditor.activateEditor(null);
        return true;
    }

    @Override
    public void removeNotify()
    {
        // Also unregistered here so the global focus manager keeps no listener for a list that has
        // left its hierarchy.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", this.focusListener);
        super.removeNotify();
    }

    public boolean isRowEditable(final int row)
    {
        // Any model that is not a ListEditModel makes every row read-only.
        if(this.getModel() instanceof ListEditModel)
            return ((ListEditModel) this.getModel()).isRowEditable(row);
        else
            return false;
    }

    /**
     * Needs a ListEditModel as the model, or the cast fails.
     */
    public void setValueAt(final Object aValue, final int rowIndex)
    {
        ((ListEditModel) this.getModel()).setValueAt(aValue, rowIndex);
    }

    public void editingStopped(final ChangeEvent e)
    {
        if(this.cellEditor != null)
        {
            // The value and row are read before removeEditor, which resets editingRow to -1.
            final Object value = this.cellEditor.getCellEditorValue();
            this.setValueAt(value, this.editingRow);
            removeEditor();
        }
    }

    public void editingCanceled(final ChangeEvent e)
    {
        // A cancel discards the editor value and only tears the editor down.
        removeEditor();
    }

    public static KListEditable createEditable(final Skin skin, final InstanceList baseList)
    {
        return new KListEditable(skin, baseList);
    }

    /**
     * Copies tag, ID, text and tooltip from the old list's frame to the new one after installing
     * the new list as the viewport view.
     */
    public static KListEditable transferFrameProperties(final InstanceList baseList, final KListEditable newList)
    {
        ((JViewport) baseList.getParent()).setView(newList);
        newList.setFocusable(true);
        final FrameComponent thisScrollFrame = newList.getFrameComponent();
        final FrameComponent baseScrollFrame = baseList.getFrameComponent();
        thisScrollFrame.setTag(baseScrollFrame.getTag());
        thisScrollFrame.setID(baseScrollFrame.getID());
        thisScrollFrame.setText(baseScrollFrame.getText());
        thisScrollFrame.setToolTip(baseScrollFrame.getToolTip());
        return newList;
    }

    public static KListEditable createDefault(final Skin skin, final boolean wantScrollPane)
    {
        // Builds the list from the skin's "Default.List" template; with wantScrollPane the frame
        // is realized around a "Default.ScrollPane" holding the list's base component, otherwise
        // around the list itself.
        final ComponentList template = (ComponentList) skin.findTemplate("Default.List");
        final FrameList frameList = new FrameList();
        final Insets frameInsets = frameList.getBorderInsets(skin, template);

        final KListEditable retval = new KListEditable(skin, template, frameList, frameInsets);
        if(wantScrollPane)
        {
            final InstanceScrollPane scrollPane = skin.utility.createTemplateScrollPane("Default.ScrollPane", false);
            scrollPane.setViewportView(retval.getBaseComponent());
            scrollPane.setBorder(null);
            frameList.realizeComponent(skin, (javax.swing.JScrollPane) scrollPane, template);
        } else
            frameList.realizeComponent(skin, retval, template);
        return retval;
    }

    /**
     * Starts editing on a mouse press and forwards the mouse
     * events to the component under the mouse inside the editor.
     */
    private class MouseSelectHandler extends MouseAdapter
    {
        /**
         * Deepest editor descendant under the press; events between press and release go to it.
         */
        private Component target;
        /**
         * True only when the last press was not consumed, which decides whether a release forwards
         * to target or is handled as a press.
         */
        private boolean pressed;


        /**
         * Sets the target to the deepest editor component under the mouse
         */
        private void updateTarget(final MouseEvent anEvent)
        {
            final Component component = KListEditable.this.getEditorComponent();
            final Point point = anEvent.getPoint();
            // Converts the list-relative point into the editor's coordinates before finding the
            // deepest child there.
            final Point p = SwingUtilities.convertPoint(KListEditable.this, point, component);
            this.target = SwingUtilities.getDeepestComponentAt(component, p.x, p.y);
        }

        /**
         * If editing is active, dispatch the event to the current target Component.
         *
         * @return true if the event was dispatched to a target component
         */
        private boolean dispatchToTarget(final MouseEvent anEvent)
        {
            if(this.target != null && KListEditable.this.isEditing())
            {
                final MouseEvent event = SwingUtilities.convertMouseEvent(
                        KListEditable.this, anEvent, this.target);
                this.target.dispatchEvent(event);
                return true;
            }
            return false;
        }

        /**
         * Returns true if the event was consumed or the list is disabled.
         */
        private boolean isIgnored(final MouseEvent anEvent)
        {
            return anEvent.isConsumed() ||
                    !KListEditable.this.isEnabled();
        }

        public void mousePressed(final MouseEvent anEvent)
        {
            // A consumed press leaves pressed false, so the matching release goes through
            // handlePress instead.
            if(anEvent.isConsumed())
            {
                this.pressed = false;
                return;
            }
            this.pressed = true;
            handlePress(anEvent);
        }

        void handlePress(final MouseEvent anEvent)
        {
            if(isIgnored(anEvent)) return;
            final Point point = anEvent.getPoint();
            // locationToIndex gives -1 when no row is found, and nothing happens then.
            final int row = KListEditable.this.locationToIndex(point);
            if(row == -1) return;
            // When editing starts, the same press is forwarded to the control under the mouse
            // inside the freshly placed editor; otherwise the list just takes focus.
            if(KListEditable.this.editCellAt(row, anEvent))
            {
                updateTarget(anEvent);
                dispatchToTarget(anEvent);
            } else if(KListEditable.this.isRequestFocusEnabled())
            {
                KListEditable.this.requestFocus();
            }
        }

        public void mouseReleased(final MouseEvent anEvent)
        {
            if(this.pressed)
            {
                if(isIgnored(anEvent)) return;
                // The release goes to the target chosen on press, which is then cleared;
                // setValueIsAdjusting(false) ends the selection adjustment.
                dispatchToTarget(anEvent);
                this.target = null;
                KListEditable.this.setValueIsAdjusting(false);
            } else
                handlePress(anEvent);
        }
    }


    /**
     * Cancels editing by removing the editor; enabled only while editing.
     */
    private class CancelEditingAction extends AbstractAction
    {

        public void actionPerformed(final ActionEvent e)
        {
            ((KListEditable) e.getSource()).removeEditor();
        }

        public boolean isEnabled()
        {
            // While no edit is active the action reports itself disabled, so Escape is not handled
            // by it.
            return isEditing();
        }
    }

    private static class StartEditingAction extends AbstractAction
    {

        public void actionPerformed(final ActionEvent e)
        {
            final KListEditable list = (KListEditable) e.getSource();
            // Without focus, any current edit must stop (or the action aborts) and focus is
            // requested; only the "symulated" command continues to start an edit.
            if(!list.hasFocus())
            {
                final CellEditor cellEditor = list.getCellEditor();
                if(cellEditor != null && !cellEditor.stopCellEditing())
                {
                    return;
                }
                list.requestFocus();
                if (false == "symulated".equals(e.getActionCommand()))
                    return;
            }
            // Edits the anchor row; an anchor of -1 fails editCellAt's range check.
            list.editCellAt(list.getSelectionModel().getAnchorSelectionIndex(), null);
        }

    }


    class FocusLostListener implements PropertyChangeListener
    {
        KeyboardFocusManager focusManager;

        public FocusLostListener(final KeyboardFocusManager focusManager)
        {
            this.focusManager = focusManager;
        }

        public void propertyChange(final PropertyChangeEvent evt)
        {
            // Stop editing once the permanent focus moves outside this list and its editor
            if(!isEditing() || getClientProperty(
                    "terminateEditOnFocusLost") != Boolean.TRUE)
            {
                return;
            }


            // New and previous permanent focus owners from the focus manager event.
            Component c = (Component) evt.getNewValue();
            final Component original = (Component) evt.getOldValue();

            // Walks up the parent chain from the new focus owner; a null new owner skips the loop
            // and leaves editing on.
            while(c != null)
            {
                if(null != editorComponent && c == editorComponent)
                {
                    return;
                }

                // Focus arriving on the list itself with no previous owner keeps the edit;
                // otherwise the walk carries on past the list.
                if(null == original && c == KListEditable.this)
                {
                    return;
                }

                // Reaching a Window or a top-level Applet means the new focus is not inside the
                // editor: the edit is committed if possible, else cancelled.
                if(c instanceof Window ||
                        (c instanceof Applet && c.getParent() == null))
                {
                    if(!getCellEditor().stopCellEditing())
                    {
                        getCellEditor().cancelCellEditing();                       
                    }
                    break;
                }
                c = c.getParent();
            }
        }
    }
}
