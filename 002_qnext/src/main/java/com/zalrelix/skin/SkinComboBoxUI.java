/*
 * Gives a Metal combo box a skin look by building its popup, editor, arrow button and layout from
 * a skin and a combo box template. The editor and arrow button come from the base UI's factory
 * calls and are kept in fields so the nested layout manager can place them: the button at the
 * right edge, as wide as its template's base image, and the editor over the remaining width. The
 * property change listener only passes events on to the base handler.
 */
package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Skin combo box UI.
 */
public final class SkinComboBoxUI extends MetalComboBoxUI {
/** The skin. */
	private Skin skin;
	/** The combo box template. */
	private ComponentComboBox comboBoxTemplate;
	/** The arrow button. */
	private InstanceButton arrowButton = null;
	
	/**
	 * Set by createEditor; the layout manager skips the editor while this is null.
	 */
	private ComboBoxEditor editor = null;
	
	public SkinComboBoxUI(Skin skin, ComponentComboBox comboBoxTemplate) {
		this.skin = skin;
		this.comboBoxTemplate = comboBoxTemplate;
	}
/** 
 * Create the combo box property change listener
 * 
 * @return The listener
 */
	public PropertyChangeListener createPropertyChangeListener() {
		return new SkinComboBoxPropertyChangeListener();
	}
/** 
 * Create the combo box popup
 * 
 * @return The combo popup
 */
	protected ComboPopup createPopup() {
		// The accessible parent links the popup to the combo box for assistive tools.
		SkinComboPopup popup = new SkinComboPopup(skin, comboBox);
		popup.getAccessibleContext().setAccessibleParent(comboBox);
		return popup;
	}
/**
 * Create the combo box editor
 * 
 * @return The combo box editor
 */
	protected ComboBoxEditor createEditor() {
		// The editor component is cast to JComponent and JTextField, so the base editor must be a
		// text field. A template without an edit border gives the field no border at all.
		editor = super.createEditor();
		if (comboBoxTemplate.getEditBorder() == null) {
			((JComponent)editor.getEditorComponent()).setBorder(null);
		} else {
			((JComponent)editor.getEditorComponent()).setBorder(new SkinBorder(skin.findBorder(comboBoxTemplate.getEditBorder())));
		}
		JTextField editField = (JTextField)editor.getEditorComponent();
		
		// Selection and disabled colours come from the template so the edit field matches the skin
		// rather than the look and feel defaults.
		editField.setSelectionColor(comboBoxTemplate.getSelectBackground());
		editField.setSelectedTextColor(comboBoxTemplate.getSelectForeground());
		editField.setDisabledTextColor(comboBoxTemplate.getAttributes().getDisabledColor());
		
		return editor;
	}

/**
 * Create the combo box button
 * 
 * @return The combo button
 */
	protected JButton createArrowButton() {
		// Kept in a field so layoutContainer can read the button's template for its width.
		arrowButton = skin.utility.createTemplateButton(comboBoxTemplate.getButton());
		return arrowButton;
	}
	
	protected LayoutManager createLayoutManager() {
		return new SkinComboBoxLayoutManager();
	}

/**
 * Custom property change listener.
 */
	public class SkinComboBoxPropertyChangeListener extends BasicComboBoxUI.PropertyChangeHandler {
		public SkinComboBoxPropertyChangeListener() {
			super();
		}
		public void propertyChange(PropertyChangeEvent e) {
			super.propertyChange(e);
		}
	}
	public class SkinComboBoxLayoutManager implements LayoutManager {
		
		public void addLayoutComponent(String name, Component comp) {}
		public void removeLayoutComponent(Component comp) {}
		/**
		 * Both size queries return the parent's own sizes, so the combo box's size is not derived
		 * from its children here.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			return parent.getPreferredSize();
		}
		public Dimension minimumLayoutSize(Container parent) {
			return parent.getMinimumSize();
		}
		public void layoutContainer(Container parent) {
	        // The button takes the full height; with a width of 120 and a base image 16 wide the
	        // button sits at x 104 and the editor spans 0 to 104.
	        int w = parent.getWidth();
	        int h = parent.getHeight();
	        int buttonW = ((ComponentButton)arrowButton.getComponentTemplate()).getBaseImage().getIconWidth();
	        if (arrowButton != null)
	        	arrowButton.setBounds(w - buttonW, 0, buttonW, h);
	        if (editor != null)
	        	editor.getEditorComponent().setBounds(0, 0, w - buttonW, h);
		}
	}
}
