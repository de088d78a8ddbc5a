package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.util.FileInfo;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.skin.InstanceTable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

import qnext.services.api.SkinAPI;

/**
 * Editor for the name column: an icon label beside a text field. getCellEditorValue returns the
 * original FileInfo, not the edited text.
 */
class FileCellEditor extends AbstractCellEditor implements TableCellEditor {

	JTextField textField;
	JPanel panel = new JPanel(new GridBagLayout());
	JLabel iconLabel = new JLabel();
	GridBagConstraints constraints;
	FileInfo fileInfo;

	private InstanceTable table;
	private boolean editable;

	/**
	 * Creates a new file edit field.
	 */
	public FileCellEditor(InstanceTable table, SkinAPI skinAPI) {
		textField = skinAPI.getUtility().createTemplateTextField();
		constraints = new GridBagConstraints();
		this.table = table;
		panel.add(iconLabel);
		panel.add(textField);
	}

	@Override
	public Object getCellEditorValue() {
		return fileInfo;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Non-FileInfo values get a plain read-only label. A null value reaches value.toString()
		// and throws.
		if (null != value && value instanceof FileInfo) {
			FileInfo info = (FileInfo) value;
			fileInfo = info;
			iconLabel.setIcon(info.getIcon());
			iconLabel.setBackground(table.getSelectionBackground());
			iconLabel.setOpaque(true);
			iconLabel.setText(null);
			iconLabel.setBorder(new EmptyBorder(0, 6, 0, 1));
			// The field shows only the last name element, without the directory path.
			textField.setText(info.getFile().getName());
			textField.setFont(table.getFont());
			layoutComponents();
			return panel;
		} else {
			return new JLabel(value.toString());
		}
	}

	/**
	 * Sets whether the cells can be edited.
	 * @param enable true to make them editable, false to prevent editing
	 */
	public void setEditable(boolean enable) {
		editable = enable;
	}

	/**
	 * Determines whether the cell can be edited, as set by {@link #setEditable(boolean)}.
	 * @param e the event that the table (or applicable) dispatched.
	 * @return true if edit enabled, otherwise false
	 */
	@Override
	public boolean isCellEditable(EventObject e) {
		return editable;
	}

	/**
	 * This is run each time editing starts. Adding a component that is already in the panel again
	 * just updates its constraints.
	 */
	private void layoutComponents() {
		/* Anchor the icon label to the center */
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridheight = 1; // Grid is 1 cell high
		constraints.gridwidth = 1; // Grid is 1 cell wide
		constraints.gridx = 0; // Using this cell (this is the upper left corner)
		constraints.gridy = 0;
		constraints.insets = new Insets(0, 0, 0, 0); // No external padding
		constraints.ipadx = 0; // No internal padding
		constraints.ipady = 0;
		constraints.weightx = 0.0;
		constraints.weighty = 1.0;
		panel.add(iconLabel, constraints);

		textField.setHorizontalAlignment(JLabel.LEFT);
		/* Set up the text field */
		constraints.insets = new Insets(0, 0, 0, 0); // No external padding
		constraints.gridx = 1; // Fill the remaining cell
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		panel.add(textField, constraints);

		// This is deferred so focus and select-all happen after the table has installed the
		// editor. The whole name is selected so typing replaces it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textField.setFocusable(true);
				textField.selectAll();
				textField.requestFocus();
			}
		});

	}

	public void editRow(int row) {
		// Only rows whose file passes PathUtils.isCommonFile start editing. The cell is scrolled
		// into view first so the editor is visible.
		if (PathUtils.isCommonFile(((FileInfo) table.getValueAt(row, 0)).getFile())) {
			Rectangle cellRect = table.getCellRect(row, 0, false);
			table.scrollRectToVisible(cellRect);
			table.editCellAt(row, 0);

		}
	}
}
