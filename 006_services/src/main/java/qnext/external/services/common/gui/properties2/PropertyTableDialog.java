/*
 * Shows a two-column property/value table inside a PropertiesDialog skin and lets subclasses fill
 * and edit it. initComponents wires up the model, renderers, editor, key handler and update
 * button, then calls onInit and updateProperties, where subclasses add rows through setRowValue,
 * setRowHighlighted and setRowChoices. Rows given a choices model are drawn and edited with a
 * combo box, and the other rows use a text editor. The editable and enabled flags control both
 * editing and appearance. destroyState moves to 1 on destroy, after which setReadOnly and later
 * destroy calls return early.
 */
package qnext.external.services.common.gui.properties2;

import com.zalrelix.skin.ComponentAttributes;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.gui.TextCellEditor;
import qnext.external.services.common.gui.properties.PropertiesDialog;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.services.api.SkinAPI;

public class PropertyTableDialog extends SkinDialogBase
{
	protected PropertiesDialog dialog;
	private Icon icon;
	private boolean editable, enabled;
	private InstanceTable table;
	protected DefaultTableModel tableModel;
	private KeyHandler keyHandler;
	private HashMap editorModels;
	private HashSet highlightedRows = new HashSet();
	private Color defaultBackground;
	private int destroyState = 0;
	
	public PropertyTableDialog(SkinPanelParams p) throws SkinException
	{
		super(p);
	}

	public PropertyTableDialog(SkinPanelParams p, boolean modal) throws SkinException
	{
		super(p, modal);
	}

	/**
	 * Builds a PropertiesDialog that is marked dirty when modal, copies the skin API and frame
	 * from the context, and then creates the child panel; panelClass must produce a
	 * PropertyTableDialog, or the cast throws ClassCastException.
	 */
	public static PropertyTableDialog createDialog(SkinLayout context, boolean isModal, Class panelClass)
	{
		PropertiesDialog dialog = new PropertiesDialog();
		dialog.setDirty(isModal);
		dialog.getContext().setSkinApi(context.getSkinApi());
		dialog.getContext().setFrame(context.getSkinFrame().getFrame());
		SkinFrame frame = context.getSkinFrame();
		if (frame instanceof SkinDialog)
		{
			dialog.getContext().setDialog((JDialog)(SkinDialog)frame);
		}
		return (PropertyTableDialog) dialog.createChildDialog(panelClass);
	}
	
	public void initComponents()
	{
		// The skin holder must be a PropertiesDialog, because the table, icon and buttons are all
		// taken from it.
		dialog = (PropertiesDialog) getSkinHolder();
		icon = dialog.getImage().getIcon();
		table = ((PropertiesDialog) getSkinHolder()).getTable();
		defaultBackground = table.getBackground();
		// Stops plain typing from starting an edit, so edits begin only with a click on a value
		// cell or with F2.
		table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The model delegates isCellEditable to isRowEditable, and the columns are added in this
		// order because findRow reads names from column 0 and setRowValue writes values to column
		// 1.
		tableModel = new EditableTableModel();
		table.setModel(tableModel);
		tableModel.addColumn(getLocalizedString(SkinStrings.PROPERTIES_COLUMN_PROPERTY_ID));
		tableModel.addColumn(getLocalizedString(SkinStrings.PROPERTIES_COLUMN_VALUE_ID));
		
		// Adjust column widths
		TableColumnModel columns = table.getColumnModel();
		TableColumn column = columns.getColumn(0);
		column.setCellRenderer(new CellRenderer());
		column.setWidth(115);
		
		// While the header reports this column as the one being resized, doLayout keeps its
		// 115-pixel width and gives the leftover space to the value column; clearing it afterwards
		// restores normal layout.
		JTableHeader header = table.getTableHeader();
		header.setResizingColumn(column);
		table.doLayout();
		header.setResizingColumn(null);
		
		column = columns.getColumn(1);
		column.setCellRenderer(new CellRenderer());
		CellEditor2 editor = new CellEditor2();
		// A single click on a value cell starts editing.
		editor.setClickCountToStart(1);
		column.setCellEditor(editor);
		
		// onInit runs before updateProperties so that any models it sets up exist when the rows
		// are filled.
		onInit();
			
		// Add listeners
		updateProperties();
		keyHandler = new KeyHandler();
		addKeyListener(keyHandler);
		// The handler is also placed on the table's parent's parent so that Escape and F2 still
		// work when focus sits there rather than on the table.
		table.getParent().getParent().addKeyListener(keyHandler);
		table.addKeyListener(keyHandler);
		dialog.getUpdateButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				onAddAction();
			}
		});
		table.setRowHeight(18);
		getSkinContentPane().resizeComponents();
	}
	
	public void setStatusText(String statusText)
	{
		// Wraps the text in [b]...[/b] markup for the skin label.
		dialog.getFileNameLabel().setText("[b]"+statusText+"[/b]");
	}
	
	protected void setReadOnly(boolean isReadOnly)
	{
		// Ignored once destroy has started.
		if (1 == destroyState) return;
		editable = !isReadOnly;
		// Goes through setEnabled, so a read-only table also takes on the disabled background; the
		// update button follows the same flag.
		setEnabled(editable);
		dialog.getUpdateButton().setEnabled(editable);
	}
	
	public void setEditMode(boolean isEditMode)
	{
		editable = isEditMode;
		InstanceButton okButton = dialog.getOkButton();
		InstanceButton updateButton = dialog.getUpdateButton();
		InstanceButton cancelButton = dialog.getCancelButton();
		okButton.setVisible(!isEditMode);
		updateButton.setVisible(isEditMode);
		cancelButton.setVisible(isEditMode);
		// Cancel becomes the default button in edit mode; leaving edit mode does not reset the
		// default flags.
		if (true == isEditMode)
		{
			okButton.setDefault(false);
			cancelButton.setDefault(true);
		}
		getSkinContentPane().resizeComponents();
	}
	
	@Override
	public void setEnabled(boolean enable)
	{
		enabled = enable;
		// A disabled table takes the content pane's background so it looks inert.
		table.setBackground(enable?defaultBackground:getSkinContentPane().getBackground());
		Container c = table.getParent().getParent();
		// The scroll pane is made opaque in the same colour so that the empty area below the last
		// row matches the table.
		if (c instanceof JScrollPane)
		{
			JScrollPane scrollPane = (JScrollPane)c;
			scrollPane.setOpaque(true);
			scrollPane.setBackground(table.getBackground());
		}		
	}
	
//===== OVERRIDABLE ACTIONS =====================================================================	
	
	/** This is called during initComponents().  This is where any needed models can be set up/inserted */
	protected void onInit()
	{
	
	}
	
	/** Called to provoke an update to the component table model */
	protected void updateProperties()
	{
	
	}
	
	/** What to do when the update button has been clicked */
	protected void onAddAction() 
	{
	
	}
	
	/** Set the value of the row with the specified key, adding the row if it does not exist */	
	protected void setRowValue(String key, String value)
	{
		// An existing key only has its value in column 1 replaced; a new key is appended, so rows
		// keep the order in which keys were first set.
		int index = findRow(key);
		if (-1 != index)
		{
			tableModel.setValueAt(value, index, 1);
		}
		else
		{
			Vector v = new Vector();
			v.add(key);
			v.add(value);
			tableModel.addRow(v);
		}
	}
	
	
	
		/** Set whether a row is using strong formatting */
	protected void setRowHighlighted(String key, boolean highlight)
	{
		int index = findRow(key);
		if (-1 == index) return;
		// Highlights are stored by row index at the time of the call, not by key; an unknown key
		// is ignored.
		Integer I = new Integer(index);
		if (true == highlight)
		{
			highlightedRows.add(I);
		}
		else
		{
			highlightedRows.remove(I);
		}
	}

	/** Set the choices available for specified row */
	protected void setRowChoices(String key, String choices[])
	{
		// Unknown keys are ignored; the map is created lazily, and a later call for the same row
		// replaces that row's choices.
		int index = findRow(key);
		if (-1 == index) return;
		if (editorModels == null)
		{
			editorModels = new HashMap();
		}
		editorModels.put(new Integer(index), new DefaultComboBoxModel(choices));
	}
	
	@Override
	protected void doDisposeInSwingThread()
	{
		// The dialog is disposed and cleared first, and the value column's editor is detached
		// before the superclass disposes the rest.
		dialog.dispose();
		dialog = null;
		table.getColumnModel().getColumn(1).setCellEditor(null);
		super.doDisposeInSwingThread();
	}
	
	private DefaultComboBoxModel getRowChoices(int index)
	{
		// Returns null both when no row has choices and when this index has none, which makes the
		// editor and renderer fall back to plain text.
		return (editorModels == null) ? null : (DefaultComboBoxModel)editorModels.get(new Integer(index));
	}
	
	/** Returns the index of the row which holds the specified key, or -1 if it does not exist */
	protected int findRow(String key)
	{
		for (int i=0; i<tableModel.getRowCount(); ++i)
		{
			// Scans the name column linearly, so key must not be null; the first matching row
			// wins.
			if (key.equals(tableModel.getValueAt(i,0)) ) return i;
		}
		return -1;
	}
	
	/** Returns a string with the selected size in suitable units */
	protected String formatSize(long fileSize)
	{
		return Toolbox.bytesToDisplay(fileSize, " bytes", " KB", " MB");
	}
	
	/** Begin editing the selected row */
	public void editSelectedRow()
	{
		// With no selection getSelectedRow gives -1, editCellAt refuses it, and no editor
		// component is found, so nothing happens.
		startCellEdit(table.getSelectedRow());
	}
	
	/** Begin editing the value specified cell */
	private void startCellEdit(int row)
	{
		table.editCellAt(row, 1);
		Component editComponent = table.getEditorComponent();
		// Selecting all the text means typing replaces the old value, and focus moves into the
		// editor so keys reach it.
		if (editComponent instanceof JTextField)
		{
			((JTextField)editComponent).selectAll();
			editComponent.requestFocus();
		}
		else if (editComponent instanceof JComboBox)
		{
			ComboBoxEditor combobedit = ((JComboBox) editComponent).getEditor();
			combobedit.selectAll();
			combobedit.getEditorComponent().requestFocus();
		}

	}
	
	/** Returns true if the specified cell can be edited (overridable) */
	protected boolean isRowEditable(int row, int column)
	{
		// The name column is never editable, and no cell is editable while editable is false.
		if (false == editable) return false;
		else if (0 == column) return false; // illegal to edit name
		else return true;
	}
	
	/** Returns a new combo box that can be used for selecting stuff in a table */
	protected InstanceComboBox createEditorComboBox(SkinAPI api)
	{
		InstanceComboBox cb = api.getUtility().createTemplateComboBox();
		// editable is read only when the combo box is created; the editor and the renderer each
		// keep their box, so later changes to editable do not affect it.
		cb.setEditable(editable);
		return cb;
	}
	
	@Override
	public void destroy()
	{
		// The check is repeated inside the lock so that only a call that still sees 0 sets the
		// state to 1; a call that arrives after that returns without calling super.destroy.
		if (0 == destroyState)
		{
			synchronized (this)
			{
				if (0 == destroyState)
				{
					destroyState = 1;
				}
			}
		}
		else if (1 == destroyState)
		{
			return;
		}
		super.destroy();
	}
	
//===== INNER CLASSES ===========================================================================
	
	private class KeyHandler extends KeyAdapter
	{
		@Override
		public void keyPressed(KeyEvent ev)
		{
			switch (ev.getKeyCode())
			{
				case KeyEvent.VK_ESCAPE: // ESCAPE pressed; which will close dialog
					// Escape hides the dialog only when no cell is being edited.
					if (false == table.isEditing())
					{
						setVisible(false);
					}
					break;
				case KeyEvent.VK_F2: // F2 pressed; start editing a cell according to current selection
					// The event is consumed so the table's own F2 key binding does not also run
					// after this handler.
					ev.consume();
					editSelectedRow();
					break;
			}
		}
	}
	
	/** InstanceTable cell editor class */
	protected class CellEditor2 extends TextCellEditor
	{
		private InstanceComboBox editorComboBox;
		private DefaultCellEditor.EditorDelegate editorDelegate;
		/**
		 * Keeps the text editor's original delegate so text rows can switch back to it after a
		 * choice row has installed the combo delegate.
		 */
		private final DefaultCellEditor.EditorDelegate defaultDelegate = delegate;

		public CellEditor2()
		{
			super(PropertyTableDialog.this.dialog);
			installListeners();
			textField.setBorder(new EmptyBorder(0,4,0,2));
		}

		@Override
		protected String getCurrentValue()
		{
			// Reads column 1 of the selected row, not of the row passed to the editor.
			int row = table.getSelectedRow();
			return (String) tableModel.getValueAt(row, 1);
		}

		@Override
		protected boolean valuesMatch(String oldValue, String newValue)
		{
			return true;
		}

		@Override
		protected void onValueRejected()
		{
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable jt, Object val, boolean isSelected, int row, int column)
		{
			// Rows without choices get the default text editor; otherwise one combo box is built
			// lazily and then reused with the row's own model each time.
			DefaultComboBoxModel cbModel = getRowChoices(row);
			if (null == cbModel)
			{
				this.delegate = defaultDelegate;
				return super.getTableCellEditorComponent(jt, val, isSelected, row, column);
			}
			if (null == editorComboBox)
			{
				editorComboBox = createEditorComboBox(PropertyTableDialog.this.dialog.getSkinApi());
				editorComboBox.setMaximumRowCount(5);
				JComponent c = (JComponent)editorComboBox.getEditor().getEditorComponent();
				c.addFocusListener(new FocusAdapter()
				{
					@Override
					public void focusLost(FocusEvent ev)
					{
						// Losing focus from the combo box's text field commits the edit.
						stopCellEditing();
					}
				});
				// Tabbing out of the combo box's text field returns focus to the table.
				c.setNextFocusableComponent(jt);
				editorDelegate = new ComboBoxDelegate();
				editorComboBox.addActionListener(delegate);
			}
			editorComboBox.setModel(cbModel);
			this.delegate = editorDelegate;
			this.delegate.setValue(val);
			return editorComboBox;
		}

		private class ComboBoxDelegate extends DefaultCellEditor.EditorDelegate
		{
			@Override
			public void setValue(Object value)
			{
				editorComboBox.setSelectedItem(value);
			}

			@Override
			public Object getCellEditorValue()
			{

				Object item = editorComboBox.getSelectedItem();
				// Gives the selected item as trimmed text, or null when nothing is selected.
				return (item==null) ? null : item.toString().trim();
			}

			@Override
			public boolean stopCellEditing()
			{
				// The action event, whose source is the combo editor, makes the combo box take the
				// typed text as its selected item before the value is read.
				editorComboBox.actionPerformed(new ActionEvent(editorComboBox.getEditor(), 0, ""));
				return super.stopCellEditing();
			}
		}
	}
	
	/** InstanceTable model class */
	private class EditableTableModel extends DefaultTableModel
	{
		@Override
		public boolean isCellEditable(int row, int column)
		{
			return PropertyTableDialog.this.isRowEditable(row, column);
		}
	}
	
	/** InstanceTable cell renderer class */
	protected class CellRenderer extends DefaultTableCellRenderer
	{
		private Border emptyBorder = new EmptyBorder(0,4,0,0);
		private InstanceComboBox comboBox;
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// A disabled table draws no selection or focus highlight.
			if (false == PropertyTableDialog.this.enabled)
			{
				isSelected = false;
				hasFocus = false;
			}
			ComponentAttributes attributes = SkinLayout.getStandardAttributes();
			if (column == 0)
			{
				// Name cells are always drawn without selection or focus colouring.
				super.getTableCellRendererComponent(table, value, false, false, row, column);
				setForeground(attributes.getForeground());
				// Highlighted rows use the header font; when the dialog has an icon, it appears
				// beside every name.
				if (PropertyTableDialog.this.highlightedRows.contains(new Integer(row)))
				{
					setFont(SkinLayout.getHeaderAttributes().getFont());
				}
				else
				{
					setFont(attributes.getFont());
				}
				if (null != PropertyTableDialog.this.icon)
				{
					setIcon(PropertyTableDialog.this.icon);
				}
				return this;
			}
			DefaultComboBoxModel cbModel = PropertyTableDialog.this.getRowChoices(row);
			if (null == cbModel)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setForeground(attributes.getForeground());
				// Left padding is added only when there is no icon.
				if (null == getIcon())
				{
					setBorder(emptyBorder);
				}
				return this;
			}
			// One combo box per renderer is reused for every choice row, and its disabled state is
			// fixed when it is created.
			if (null == comboBox)
			{
				// The combo box will have the value selected
				comboBox = PropertyTableDialog.this.createEditorComboBox(PropertyTableDialog.this.dialog.getSkinApi());
				if (false == PropertyTableDialog.this.editable || false == PropertyTableDialog.this.enabled)
				{
					comboBox.setEnabled(false);
				}
			}
			if (isSelected) 
			{
				comboBox.setForeground(attributes.getForeground());
				comboBox.setBackground(table.getSelectionBackground());
			}
			else
			{
				comboBox.setForeground(attributes.getForeground());
				comboBox.setBackground(table.getBackground());
			}
			comboBox.setFont(attributes.getFont());
			// The cell's value is shown as the combo box's selected item, on the selection or
			// table background.
			comboBox.setSelectedItem(value);
			return comboBox;
		}
	}
}
