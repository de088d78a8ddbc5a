/*
 * Shows a right-click edit menu (Undo, Cut, Copy, Paste, Delete, Select All) for a Swing text
 * component and runs the chosen edit on it. A caller attaches the listeners from getMenuListener
 * and getKeyListener to the component. The mouse listener calls trigger, which builds a fresh
 * popup whose item states are taken at that moment. Menu clicks and the Ctrl+Z and Shift+Insert
 * keys both end in actionPerformed(InstanceQuery, int). The query must be an InstanceUndo whose
 * base component is a JTextComponent.
 */
package com.zalrelix.skin;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class SkinTextEditContextMenu implements ActionListener {
	
	/**
	 * Client property key under which each menu item stores its query, so the shared action
	 * handler can find the target component.
	 */
	private static final String nodeKey = "node";
	
	/**
	 * Item ids that actionPerformed(ActionEvent) gets back through getMenuItemID and switches on,
	 * so each must be distinct.
	 */
	private static final int
		undoId = 100,
		cutId = 101,
		copyId = 102,
		pasteId = 103,
		deleteId = 104,
		selectAllId = 105;
	
	private Skin skin;
	
	public SkinTextEditContextMenu(Skin diaSkin) {
		skin = diaSkin;
	}

	
	private InstanceMenuItem createMenuItem(JComponent popup, String title, int id, InstanceQuery query, boolean enable) {
		InstanceMenuItem item = skin.skinMenu.constructMenuItem(title, "???", this, popup, id);
		item.putClientProperty(nodeKey, query);

		item.setEnabled(enable);
		return item;
	}

	
	private SkinPopupMenu createPopupMenu(InstanceQuery query) {
		JTextComponent textComp = (JTextComponent) query.getBaseComponent();
		
		// A selection exists only when start is below end; start 3 and end 3 is a bare caret,
		// which disables Cut, Copy and Delete.
		boolean selected = (textComp.getSelectionStart() < textComp.getSelectionEnd());
		boolean editable = (textComp.isEditable() && textComp.isEnabled());
		boolean canPaste = editable;
		UndoListener undo = ((InstanceUndo) query).getUndoListener();
		// Enabled if either undo or redo is possible, matching the handler, which redoes when
		// nothing is left to undo.
		boolean canUndo = (undo.canUndo() || undo.canRedo()) && editable;		
		
		// The system clipboard is asked only when the component is editable; otherwise Paste stays
		// disabled.
		if (canPaste) {
			Clipboard clip =  Toolkit.getDefaultToolkit().getSystemClipboard(); 
			canPaste = (clip.getContents(this) != null);
		}	
		
		SkinPopupMenu popup = new SkinPopupMenu();
		skin.skinMenu.initializePopup(popup);		
		
		createMenuItem(popup, "Menu.Edit.Undo", undoId, query, canUndo);
		skin.skinMenu.addSeparator(popup);
		createMenuItem(popup, "Menu.Edit.Cut", cutId, query, selected && editable);
		createMenuItem(popup, "Menu.Edit.Copy", copyId, query, selected);
		createMenuItem(popup, "Menu.Edit.Paste", pasteId, query, canPaste);
		createMenuItem(popup, "Menu.Edit.Delete", deleteId, query, selected && editable);
		skin.skinMenu.addSeparator(popup);
		createMenuItem(popup, "Menu.Edit.Selectall", selectAllId, query, textComp.getText().length() > 0);

		return popup; 	
	}	
	

	public void trigger(InstanceQuery query, Point pos) {
		// If the skin, query or position is null, no popup is shown.
		if (skin != null && query != null && pos != null) {
			SkinPopupMenu popup = createPopupMenu(query);

			if (popup != null) {
				popup.show(query.getBaseComponent(), pos.x, pos.y);
			}	
		}	
	}
	

	public void actionPerformed(InstanceQuery query, int id) {
		JTextComponent textComp = (JTextComponent) query.getBaseComponent();
		// Focus goes back to the text component before any edit is applied.
		textComp.requestFocusInWindow();
		
		switch (id) {
			case undoId:
				// a single undo entry: undo if possible, otherwise redo
				try {
					UndoListener undo = ((InstanceUndo) query).getUndoListener();
					if (undo.canUndo()) {
						undo.undo();
					} else if (undo.canRedo()) {
						undo.redo();
					}
				} catch (Throwable ex) {
				}
				break;
			
			case cutId:
				textComp.cut();
				break;

			case copyId:
				textComp.copy();
				break;
			
			case pasteId:
				textComp.paste();
				break;		
				
			case deleteId:
				// Replacing the selection with an empty string removes it; with only a caret, no
				// text changes.
				textComp.replaceSelection("");
				break;
				
			case selectAllId:
				textComp.selectAll();
				break;
		}
	}

	
	/**
	 * The event source must be an item made by createMenuItem, since both the cast and the stored
	 * query depend on it.
	 */
	public void actionPerformed(ActionEvent ev) {
		InstanceMenuItem item = (InstanceMenuItem) ev.getSource();
		int id = skin.skinMenu.getMenuItemID(item);
		actionPerformed((InstanceQuery) item.getClientProperty(nodeKey), id);
	}	

	
	public MouseListener getMenuListener(InstanceQuery query) {
		return new ContextListener(query);
	}	
	

	public KeyListener getKeyListener(InstanceQuery query) {
		return new EditKeyListener(query);
	}	
	
	
	/**
	 * Ctrl+Z and Shift+Insert go through the same handler as the menu, and consuming the event
	 * keeps later listeners from handling the key again.
	 */
	private class EditKeyListener extends KeyAdapter {
		
		private InstanceQuery query;
		
		private EditKeyListener(InstanceQuery query) {
			this.query = query;
		}
		
		
		// overwrites
		
		public void keyPressed(KeyEvent ev) {
			if (ev.getKeyCode() == KeyEvent.VK_Z) {
				if (ev.isControlDown()) {
					ev.consume();
					actionPerformed(query, undoId);
				}		
			} else if (ev.getKeyCode() == KeyEvent.VK_INSERT) {
				if (ev.isShiftDown()) {
					ev.consume();
					actionPerformed(query, pasteId);
				}		
			}		
		}	
		
	}	
		
	
	public class ContextListener extends MouseAdapter {
		
		private InstanceQuery query;
		/**
		 * When true, mouse events never open the menu, and the owner must call triggerPopup
		 * itself.
		 */
		private boolean manualControl = false;
		
		private ContextListener(InstanceQuery query) {
			this.query = query;
		}
		
		public void setManualControl(boolean set) {
			manualControl = set;
		}
		
		public void triggerPopup(MouseEvent ev) {
			trigger(query, ev.getPoint());
		}
		
		/**
		 * The press, release and click handlers all check isPopupTrigger because the platform
		 * decides which mouse event reports the popup gesture.
		 */
		public void mousePressed(MouseEvent ev) {
			if (!manualControl) {
				if (ev.isPopupTrigger()) {
					trigger(query, ev.getPoint());
				}
			}
		}	
		
		public void mouseReleased(MouseEvent ev) {
			if (!manualControl) {
				if (ev.isPopupTrigger()) {
					trigger(query, ev.getPoint());
				}
			}
		}	
		
		public void mouseClicked(MouseEvent ev) {
			if (!manualControl) {
				if (ev.isPopupTrigger()) {
					trigger(query, ev.getPoint());
				}
			}
		}	
		
	}	
	
}
