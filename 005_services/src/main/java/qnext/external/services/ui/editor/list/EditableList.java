/*
 * Lets one cell of a skinned list be edited in place by a ListCellEditor. startEditing asks the
 * editor for a component, places it over the cell and registers the list as the editor's listener.
 * editingStopped writes the editor value back through an EditableListModel. clearEditor removes
 * the component and resets editingIndex. Mouse presses, F2, Esc and a keyboard-focus watcher all
 * lead into these methods, which share editorComponent, editingIndex and focusListener.
 */
package qnext.external.services.ui.editor.list;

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
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * <p>内置了编辑器功能的List组件.</p>
 */
public class EditableList extends InstanceList implements CellEditorListener {
	/**
	 * Component laid over the edited cell, or null when no edit is active.
	 */
	protected Component editorComponent = null;
	/**
	 * Row being edited; -1 means none.
	 */
	protected int editingIndex = -1;
	protected ListCellEditor cellEditor = null;
	/**
	 * Created lazily by startEditing; unregistered by clearEditor and removeNotify.
	 */
	private PropertyChangeListener focusListener = null;

    protected EditableList(Skin skin, ComponentList compTemplate, FrameList frameTemplate, Insets childInsets) {
		super(skin, compTemplate, frameTemplate, childInsets);
		installBindings();
	}

    /**
     * 根据一个已有的InstanceList组件构建一个新的可编辑list组件.
     * 
     * @param skin 外观皮肤
     * @param list 原有的普通List控件
     */
	public EditableList(Skin skin, InstanceList list) {
		// Reuses the old list's component template and insets, but gives the new list a fresh
		// FrameList.
		super(skin, (ComponentList) list.getComponentTemplate(), new FrameList(), list.getInsets());
		// The old list must already sit in a JViewport, because attachTo casts its parent to one.
		attachTo(list, this);
		installBindings();
	}
	
	/*
	 * 安装鼠标事件的转发以及开始/取消编辑的键盘绑定.
	 */
	private void installBindings() {
		// The handler starts editing on a press and forwards press and release events to the
		// editor component.
		addMouseListener(new MouseHandler());

		// 开始编辑的动作
		getActionMap().put("startEditing", new StartEditAction());
		// F2
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "startEditing");

		// 编辑组件将全部取消的动作
		getActionMap().put("cancel", new CancelAction());
		// Esc
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");

		// FocusWatcher compares this flag to Boolean.TRUE, so any other value stops focus loss
		// from ending an edit.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}
	
	public void simulateStartEditing() {
		// The command "symulated" makes StartEditAction start editing even when the list did not
		// have focus.
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "symulated");
		getActionMap().get("startEditing").actionPerformed(event);		
	}
	
	public void setCellEditor(ListCellEditor cellEditor) {
		this.cellEditor = cellEditor;
	}
	
	public ListCellEditor getCellEditor() {
		return cellEditor;
	}
	
	public boolean hasEditorComponent() {
		return editorComponent != null;
	}
	
	public Component getEditorComponent() {
		return editorComponent;
	}
	
	public int getEditingIndex() {
		return editingIndex;
	}

	/**
	 * 获得直接的外包组件. 当前是InstanceScrollPane或列表组件本身(两者之一).
	 * 
	 * @return 可见外包组件
	 */
	public Component getVisibleRoot() {
		// Returns the scroll pane only when the list is the view of a viewport inside an
		// InstanceScrollPane.
		if(getParent() instanceof JViewport) {
			if(getParent().getParent() instanceof InstanceScrollPane) {
				return getParent().getParent();
			}
		}
		return this;
	}
	
	public Component createEditorComponent(int index) {
		Object value = getModel().getElementAt(index);
		boolean selected = isSelectedIndex(index);
		// A cell editor must be set first; startEditing calls this only after checking that one is
		// set.
		return cellEditor.getListCellEditorComponent(this, value, selected, index);
	}
	
	public void clearEditor() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusListener);
		focusListener = null;
		
		// With no cell editor set, only the focus watcher is reset, and editorComponent and
		// editingIndex keep their values.
		if(cellEditor != null) {
			cellEditor.removeCellEditorListener(this);
			if(editorComponent != null) {
				remove(editorComponent);
			}
			if(editingIndex != -1) {
				// Repaints the freed cell so the list draws it again. getCellBounds returns null
				// for an index that is out of range.
				final Rectangle cellBounds = getCellBounds(editingIndex, editingIndex);
				if (null != cellBounds) {
					repaint(cellBounds);
				}
			}
			editingIndex = -1;
			editorComponent = null;
		}
	}
	
	public boolean startEditing(int index, EventObject event) {
        // An edit that is still running is committed first; if the editor refuses to stop, the new
        // edit is refused too.
        if (cellEditor != null && !cellEditor.stopCellEditing()) {
            return false;
        }

        // Out-of-range indices, including -1 when there is no anchor, return false before anything
        // changes.
        if (index < 0 || index >= getModel().getSize()) {
            return false;
        }

		if(!isIndexEditable(index)){
			return false;
		}
		
		/* 初始化该监听器 */
		if (focusListener == null) {
			// The watcher is registered even if the editor then declines the event, and it stays
			// until clearEditor or removeNotify.
			KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager(); 
			focusListener = new FocusWatcher(fm);
			fm.addPropertyChangeListener("permanentFocusOwner", focusListener);
		}

        if (cellEditor != null && cellEditor.isCellEditable(event)) {
			editorComponent = createEditorComponent(index);
			if(null == editorComponent) { /* 可能编辑任务无法处理. */
				clearEditor();
				return false;
			}

			// The editor is a real child of the list, placed on the cell's bounds, so it paints
			// over that cell.
			editorComponent.setBounds(getCellBounds(index, index));
            add(editorComponent);
            editorComponent.validate();

			// editingIndex is set only once the component is in place; editingStopped later writes
			// the value back to this row.
			editingIndex = index;
            cellEditor.addCellEditorListener(this);
            // Always passes null, even for an edit started by the mouse, and the result is not
            // used.
            cellEditor.shouldStartEditing(null);
            return true;
        }
        return false;
    }
	
	public void removeNotify() {
		// Unregisters the focus watcher when the list leaves its component hierarchy.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusListener);
		super.removeNotify();
	}
	
	public boolean isIndexEditable(int index) {
        // Any other kind of model makes every row read-only.
        if (getModel() instanceof EditableListModel) {
        	return ((EditableListModel)getModel()).isEditableAt(index);
        }
    	return false;
	}

	public void setModelValue(Object caption, int index) {
		((EditableListModel)getModel()).setValueAt(caption, index);
	}
		
    //
    // implements javax.swing.event.CellEditorListener
    //
    public void editingStopped(ChangeEvent e) {      
		if(cellEditor != null) {
			// The value is written to the model before clearEditor runs, because clearEditor
			// resets editingIndex to -1.
			setModelValue(cellEditor.getCellEditorValue(), editingIndex);
			clearEditor();
        }
    }

    public void editingCanceled(ChangeEvent e) {
		// Cancelling drops the editor value and only removes the editor.
		clearEditor();
    }
    
    /**
     * 把一个List控件包装成一个可编辑的控件.
     * 
     * @param skin 外观皮肤
     * @param list 普通的List
     * @return 创建的可编辑列表
     */
    public static EditableList wrapList(Skin skin, InstanceList list) {
    	return new EditableList(skin, list);
    }

    /**
     * 将指定的List组件嵌入到一个新的EditableList中.
     * @param list 原有list控件
     * @param editList 新的EditableList空实例对象
     * @return 完成关联的EditableList对象
     */
    public static EditableList attachTo(InstanceList list, EditableList editList) {
		((JViewport)list.getParent()).setView(editList);
    	editList.setFocusable(true);
    	
    	FrameComponent targetFrame = editList.getFrameComponent();
    	FrameComponent sourceFrame = list.getFrameComponent();
    	// The replacement list keeps the old frame's tag, ID, text and tooltip.
    	targetFrame.setTag(sourceFrame.getTag());
    	targetFrame.setID(sourceFrame.getID());
    	targetFrame.setText(sourceFrame.getText());
    	targetFrame.setToolTip(sourceFrame.getToolTip());
    	return editList;
    }

    /**
     * 创建一个Skin风格的EditableList实例. 该实例完全根据风格模板库创建.
     * @param skin 所使用模板
     * @param withScroll 是否管理滚动
     * @return 创建的EditableList对象
     */
    public static EditableList create(Skin skin, boolean withScroll) {
    	/** 根据最初的模板生成. */
		ComponentList compTemplate = (ComponentList)skin.findTemplate("Default.List");
    	FrameList frameTemplate = new FrameList();
		// The list's insets come from the frame template measured against the "Default.List"
		// template.
		Insets childInsets = frameTemplate.getBorderInsets(skin, compTemplate);
		
		EditableList editList = new EditableList(skin, compTemplate, frameTemplate, childInsets);
		if(withScroll) {
			// With scrolling, the frame is realized on the scroll pane instead of on the list.
			InstanceScrollPane scrollPanel = skin.utility.createTemplateScrollPane("Default.ScrollPane", false);
			scrollPanel.setViewportView(editList.getBaseComponent());
			scrollPanel.setBorder(null);
			
			frameTemplate.realizeComponent(skin, (javax.swing.JScrollPane) scrollPanel, compTemplate);
		} else {
			frameTemplate.realizeComponent(skin, editList, compTemplate);
		}

		return editList;
    }

	private class MouseHandler extends MouseAdapter {
		/**
		 * Deepest component of the editor under the last press; cleared on release.
		 */
		private Component target;
		/**
		 * Whether the last press reached handlePress; a release without such a press is handled as
		 * a press.
		 */
		private boolean pressed;

		private void updateTarget(MouseEvent e) {
			/* Compute the deepest component target */
			final Component targetComponent = getEditorComponent();
			final Point containerPoint = e.getPoint();
			// Converts the point from list coordinates into editor coordinates before looking for
			// the deepest child.
			final Point cellPoint = SwingUtilities.convertPoint(EditableList.this, containerPoint, targetComponent);
			target = SwingUtilities.getDeepestComponentAt(targetComponent, cellPoint.x, cellPoint.y);
		}

		private boolean forwardToEditor(MouseEvent e) {
			if((target != null) && hasEditorComponent()) {
				/* Forward mouse events to the cell component */
				MouseEvent containerEvent = SwingUtilities.convertMouseEvent(EditableList.this, e, target);
				// Retargets the event to the child's coordinates. If the target is the editor
				// itself at (0,20), a click at list point (30,40) arrives as (30,20).
				target.dispatchEvent(containerEvent);
				return true;
			}
			return false;
		}
		
		private boolean isIgnored(MouseEvent e) {
			return e.isConsumed() || !isEnabled();
		}

		public void mousePressed(MouseEvent e) {
			if(e.isConsumed()) {
				pressed = false;
				return;
			}
			pressed = true;
			handlePress(e);
		}

		void handlePress(MouseEvent e) {
			if(isIgnored(e)) {
				return;
			}

			final Point p = e.getPoint();
			final int row = locationToIndex(p);
			if(row == -1) {
				return;
			}

			/* Start the editor */
			if(startEditing(row, e)) {
				/* Forward event to editing component */
				updateTarget(e);
				forwardToEditor(e);
			} else if (isRequestFocusEnabled()) {
				requestFocus();
			}
		}

		public void mouseReleased(MouseEvent e) {
			if(pressed) {
				if(isIgnored(e)) {
					return;
				}
			
				forwardToEditor(e);
				target = null;
				// The release goes to the same target as the press. The target is then cleared and
				// the list's value-adjusting state is ended.
				setValueIsAdjusting(false);
			} else {
				handlePress(e);
			}
		}
	}
		
	private class CancelAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			((EditableList)e.getSource()).clearEditor();
        }

		/**
		 * Esc does anything only while an editor component is present.
		 */
		public boolean isEnabled() {
			return hasEditorComponent();
		}
	}
	
	private static class StartEditAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			EditableList list = (EditableList)e.getSource();
			// Without focus, the action commits any running edit and requests focus. A real F2
			// stops there; only the simulated command goes on to start editing.
			if(!list.hasFocus()) {
				CellEditor editor = list.getCellEditor();
				if(editor != null && !editor.stopCellEditing()) {
					return;
				}
				list.requestFocus();
				if(!"symulated".equals(e.getActionCommand())) {
					return;
				}
			}

			// Edits the selection anchor row.
			list.startEditing(list.getSelectionModel().getAnchorSelectionIndex(), null);
		}
	}
	
	class FocusWatcher implements PropertyChangeListener {
		KeyboardFocusManager focusManager;
		
		public FocusWatcher(KeyboardFocusManager focusManager) {
			this.focusManager = focusManager;
		}
		
		public void propertyChange(PropertyChangeEvent e) {
			 // Acts only during an edit, and only while terminateEditOnFocusLost is Boolean.TRUE.
			 if(hasEditorComponent() && getClientProperty("terminateEditOnFocusLost") == Boolean.TRUE) {
				Component c = (Component)e.getNewValue();
				Component d = (Component)e.getOldValue();
				// Walks up from the new focus owner. Focus inside the editor, or focus arriving at
				// this list with no previous owner, keeps the edit. Reaching a top-level window or
				// applet commits the edit, or cancels it if the commit fails. A null new owner
				// leaves the edit running.
				while(c != null) {
					if(null != editorComponent && c == editorComponent) {
						break;
					}
					if(null == d && c == EditableList.this) {
						break;
					}
					if((c instanceof Window) || (c instanceof Applet && c.getParent() == null)) {
						if(!getCellEditor().stopCellEditing()) {
							getCellEditor().cancelCellEditing();
						}
						break;
					}
					c = c.getParent();
				}
			}
		 }
	}
}
