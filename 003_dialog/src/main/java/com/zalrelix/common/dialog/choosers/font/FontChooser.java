/*
 * Lets a user pick a font by family, face and point size, building its lists in initGUI from every
 * font the local graphics environment reports, grouped by family name in a TreeMap so families are
 * listed in sorted name order. One ChooserListener handles list selections, size-field edits and
 * the Enter key: picking a family loads its faces and selects the first, picking a size copies it
 * into the size field, and editing the field parses selectedSize and re-syncs the size list. Face
 * and size changes end in updateSelection, which restyles the sample text, toggles confirmation
 * and fires a selection event. A font set before the GUI exists is kept in initialFont and applied
 * at the end of initGUI.
 */
package com.zalrelix.common.dialog.choosers.font;

import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.ModifiedListCellRenderer;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.services.api.SkinAPI;

/**
 * A chooser panel for choosing a font and a size.
 */
public class FontChooser extends BasicChooser {

	// XML attributes
	private static final String xmlFileName = "font_chooser_panel.xml";
	private static final String frameId = "IDF_FONT_CHOOSER_PANEL";

	/**
	 * Sizes offered in the size list; defaultSizeIndex 4 points at 12.
	 */
	private static final int[] fontSizes = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };
	private static final int defaultSizeIndex = 4;

	/**
	 * Holds the last size parsed from the size field, or -1 when the text is not an integer; any
	 * value of zero or below makes getSelectedFont return null.
	 */
	private int selectedSize = -1;

	private final ChooserListener listener = new ChooserListener();

	protected InstanceList familyList;
	protected InstanceList faceList;
	protected InstanceTextField sizeField;
	protected InstanceList sizeList;
	protected InstanceTextField sampleField;

	private Font initialFont;


	/**
	 * Creates a chooser and builds its GUI in the given panel.
	 *
	 * @param skinAPI						The API
	 * @param panelFrame  the frame from where the panel is loaded
	 */
	public FontChooser(SkinAPI skinAPI, JPanel panelFrame) {
		super(skinAPI);
		createGUI(panelFrame);
	}


	/**
	 * Empty constructor. The chooser is initialized later.
	 */
	public FontChooser(SkinAPI skinAPI) {
		super(skinAPI);
	}


	@Override
	protected void parseAction(InstanceQuery query, String[] actiondata, int modifiers) {
		listener.parseAction(query, actiondata, modifiers);
	}


	/** Checks the current selection and updates the UI accordingly. */
	private void updateSelection() {
		Font selection = getSelectedFont();

		if (selection != null) {
			sampleField.setFont(selection);
		}

		enableConfirmation(selection != null);
		fireSelectionChangeEvent();
	}


	/**
	 * Returns the currently selected font. If no selection has been made, <code>null</code>
	 * is returned.
	 */
	public Font getSelectedFont() {
		Font selection = (Font) faceList.getSelectedValue();

		// A result needs both a selected face and a positive size, e.g. a face with field text
		// "14" yields that face derived at 14 points.
		if (selection != null && selectedSize > 0) {
			return selection.deriveFont((float) selectedSize);
		} else {
			return null;
		}
	}


	/**
	 * Selects the given font in the lists. Nothing further is selected if its family or
	 * face is not available.
	 *
	 * @param font  the font to select. If <code>null</code>, the selection is cleared
	 */
	public void setSelectedFont(Font font) {
		// The lists do not exist until initGUI runs, so the font is kept and applied there.
		if (!isGUICreated()) {
			initialFont = font;
			return;
		}

		if (font != null) {
			String family = font.getFamily();
			ListModel model = familyList.getModel();
			int index = -1;
			FontFamily familyObject = null;

			// find the family
			for (int i = 0; i < model.getSize(); ++i) {
				// Families match by toString, which gives the family name of their first face.
				if (model.getElementAt(i).toString().equals(family)) {
					index = i;
					familyObject = (FontFamily) model.getElementAt(i);
					break;
				}
			}

			if (index == -1) {
				return;
			}

			// The listener is detached so this selection does not run valueChanged, which would
			// select face 0 and override the face chosen below.
			familyList.removeListSelectionListener(listener);
			familyList.setSelectedIndex(index);
			familyList.addListSelectionListener(listener);
			familyList.ensureIndexIsVisible(index);

			ListModel faces = familyObject.getFaces();

			// Because the listener was bypassed, the face model is loaded here instead.
			faceList.setModel(faces);
			index = -1;

			// find the face
			for (int i = 0; i < faces.getSize(); ++i) {
				if (((Font) faces.getElementAt(i)).getFontName().equals(font.getFontName())) {
					index = i;
					break;
				}
			}

			// If the face is missing, the family stays selected while the face and size are left
			// unchanged.
			if (index == -1) {
				return;
			}

			// This selection reaches updateSelection through the listener, and setting the size
			// text next does so again through the document listener.
			faceList.setSelectedIndex(index);
			faceList.ensureIndexIsVisible(index);

			// set the size
			sizeField.setText(String.valueOf(font.getSize()));

		} else {
			// An empty size field fails to parse, so selectedSize becomes -1 and no font is
			// selected.
			familyList.getSelectionModel().clearSelection();
			faceList.getSelectionModel().clearSelection();
			sizeField.setText(null);
		}
	}


	@Override
	protected String getXMLFile() {
		return xmlFileName;
	}


	@Override
	protected String getFrameID() {
		return frameId;
	}


	/** Initializes the GUI. */
	@Override
	protected void initGUI() {
		sampleField = (InstanceTextField) findComponent("TextField.Sample");
		sampleField.setText(CommonResourceLoader.getString(skinAPI, "IDS_FCP_SAMPLE_TEXT"));

		sizeField = (InstanceTextField) findComponent("TextField.Size");
		sizeField.getDocument().addDocumentListener(listener);

		sizeList = (InstanceList) findComponent("List.Sizes");

		DefaultListModel sizes = new DefaultListModel();

		for (int i = 0; i < fontSizes.length; ++i) {
			sizes.addElement(new Integer(fontSizes[i]));
		}

		sizeList.setModel(sizes);
		sizeList.addListSelectionListener(listener);
		sizeList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		familyList = (InstanceList) findComponent("List.Families");

		DefaultListModel families = new DefaultListModel();

		familyList.setModel(families);
		familyList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		familyList.addListSelectionListener(listener);

		faceList = (InstanceList) findComponent("List.Faces");
		faceList.addListSelectionListener(listener);
		faceList.setCellRenderer(new FaceCellRenderer(faceList.getCellRenderer()));
		faceList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Fonts sharing a family collect into one FontFamily; e.g. a family's plain and bold faces
		// become two entries in its face list.
		Font[] system = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		Map map = new TreeMap();

		for (int i = 0; i < system.length; ++i) {
			String family = system[i].getFamily();
			FontFamily familyObject = (FontFamily) map.get(family);

			if (familyObject == null) {
				familyObject = new FontFamily();
				map.put(family, familyObject);
			}

			familyObject.addFace(system[i]);
		}

		for (Iterator it = map.values().iterator(); it.hasNext(); ) {
			families.addElement(it.next());
		}

		familyList.addKeyListener(listener);
		faceList.addKeyListener(listener);
		sizeList.addKeyListener(listener);
		sizeField.addKeyListener(listener);
		sampleField.addKeyListener(listener);

		familyList.requestFocus();

		// Applied last, once every list and listener is in place, and cleared so it is used only
		// once.
		if (initialFont != null) {
			setSelectedFont(initialFont);
			initialFont = null;
		}
	}


	/**
	 * Renders each face by its font name.
	 */
	private static class FaceCellRenderer extends ModifiedListCellRenderer {

		/**
		 * Creates the renderer.
		 *
		 * @param master  the underlying renderer
		 */
		public FaceCellRenderer(ListCellRenderer master) {
			super(master);
		}


		@Override
		protected void modify(Component renderer, Object value) {
			((JLabel) renderer).setText(((Font) value).getFontName());
		}

	}


	/**
	 * Listens to selection changes and keyboard input in the chooser and changes the
	 * other fields accordingly.
	 */
	private class ChooserListener extends KeyAdapter implements ApplicationCallback,
			ListSelectionListener, DocumentListener {

		public void parseAction(InstanceQuery query, String[] actiondata, int modifiers) {
			// no actions to handle
		}


		public void valueChanged(ListSelectionEvent e) {
			if (e.getSource() == familyList) {
				FontFamily family = (FontFamily) familyList.getSelectedValue();

				if (family != null) {
					faceList.setModel(family.getFaces());

					if (!family.getFaces().isEmpty()) {
						faceList.setSelectedIndex(0);

						// A default of 12 is chosen only when no valid size exists; selecting it
						// fires this method again, which writes 12 into the size field.
						if (selectedSize <= 0) {
							sizeList.setSelectedIndex(defaultSizeIndex);
						}
					}
				}
			} else if (e.getSource() == faceList) {
				updateSelection();
			} else {
				// Only three lists register this listener, so any source other than the family and
				// face lists is the size list.
				Integer sizeInteger = (Integer) sizeList.getSelectedValue();

				if (sizeInteger != null) {
					sizeField.setText(sizeInteger.toString());
				}
			}
		}


		public void changedUpdate(DocumentEvent e) {
			int oldValue = selectedSize;

			try {
				// Called for inserts and removals too, so each keystroke reparses; e.g. "1" then
				// "14" gives 1 then 14, while "abc" gives -1.
				selectedSize = Integer.parseInt(sizeField.getText());
			} catch (NumberFormatException nfe) {
				selectedSize = -1;
			}

			if (selectedSize != oldValue) {
				// The listener is detached so selecting the value does not run valueChanged and
				// write back into the field while its document is still notifying. A size not in
				// the list, such as 13, leaves the list with no selection.
				sizeList.removeListSelectionListener(this);
				sizeList.getSelectionModel().clearSelection();
				sizeList.setSelectedValue(new Integer(selectedSize), true);
				sizeList.addListSelectionListener(this);

				updateSelection();
			}
		}


		public void insertUpdate(DocumentEvent e) {
			changedUpdate(e);
		}


		public void removeUpdate(DocumentEvent e) {
			changedUpdate(e);
		}


		@Override
		public void keyPressed(KeyEvent e) {
			// Enter in any of the five components confirms only when a complete font is chosen,
			// and the key is consumed so it goes no further.
			if (e.getKeyCode() == KeyEvent.VK_ENTER && getSelectedFont() != null) {
				fireConfirmationEvent();
				e.consume();
			}
		}
	}

}
