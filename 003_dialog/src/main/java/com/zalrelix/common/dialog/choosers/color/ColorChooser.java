/*
 * Keeps a colour square, a slider, a sample panel and six numeric text fields in step, so a colour
 * can be picked by dragging or by typing. Changes from the square or slider reach
 * ChooserListener.stateChanged, which paints the sample panel with the slider's colour, rewrites
 * the field texts and fires a selection change. Typed text reaches changedUpdate, which parses the
 * field and pushes the value into the square, the slider or setSelectedColor. setFieldText
 * detaches the document listener while it writes, so text the code writes itself is not parsed
 * again. Calls to setSelectedColor made before the GUI exists are parked in pendingColor until
 * initGUI runs.
 */
package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.util.ByteDocumentFilter;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import qnext.services.api.SkinAPI;

public class ColorChooser extends BasicChooser {
	private static final String XML_FILE = "color_chooser_panel.xml";
	private static final String FRAME_ID = "IDF_COLOR_CHOOSER_PANEL";
	/**
	 * One object serves as the action, change, document and key listener for every component, so
	 * its two flags are seen by all of those callbacks.
	 */
	private final ChooserListener listener = new ChooserListener();
	
	private ColorSquare hueSatChooser;
	private HueSlider lumSlider;
	protected InstancePanel samplePanel;
	protected InstanceTextField hueField;
	protected InstanceTextField satField;
	protected InstanceTextField lumField;
	protected InstanceTextField redField;
	protected InstanceTextField greenField;
	protected InstanceTextField blueField;
	
	/**
	 * A single filter is installed on all six field documents; removeUpdate consults its
	 * isReplacing state.
	 */
	private final ByteDocumentFilter filter = new ByteDocumentFilter();
	/**
	 * Holds a colour set before initGUI; initGUI applies it and then clears it.
	 */
	private Color pendingColor;
	
	/**
	 * Builds the GUI at once, so the default colour is applied directly rather than parked.
	 */
	public ColorChooser(SkinAPI skinAPI, JPanel processPanel, Color defaultColor) {
		super(skinAPI);
		createGUI(processPanel);
		setSelectedColor(defaultColor);
	}
	
	/**
	 * Creates no GUI; until createGUI runs, setSelectedColor only records the colour.
	 */
	public ColorChooser(SkinAPI skinAPI) {
		super(skinAPI);
	}
	
	@Override
	protected void parseAction(InstanceQuery query, String[] args, int start) {
		listener.parseAction(query, args, start);
	}
	
	/**
	 * Scales a 0..1 fraction to 0..255 text, rounding to nearest: 0.5 becomes 127.5, which
	 * Math.round turns into "128".
	 */
	private String toComponentText(float fraction) {
		return String.valueOf(Math.round(fraction * 255f));
	}
	
	/**
	 * Text that cannot be parsed, such as an empty field after every digit is deleted, yields 0
	 * after the stack trace is printed.
	 */
	private int parseComponent(String component) {
		try {
			return Integer.parseInt(component);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Maps field text back to a fraction: "128" gives 128/255, about 0.502.
	 */
	private float parseFraction(String component) {
		return (parseComponent(component) / 255f);
	}
	
	/**
	 * Reads the sample panel's background, which stateChanged sets on every change. samplePanel is
	 * only assigned in initGUI, so the GUI must exist first.
	 */
	public Color getSelectedColor() {
		return samplePanel.getBackground();
	}
	
	public final void setSelectedColor(Color color) {
		if (!isGUICreated()){
			pendingColor = color;
			return;
		}
		// The first two HSL values go to the square and the third goes to the slider. This
		// ordering matters because stateChanged copies the square's values into the slider.
		float[] hsl = ColorArea.rgbToHsl(color.getRed(), color.getGreen(), color.getBlue());
		hueSatChooser.setSaturationAndBrightness(hsl[0], hsl[1]);
		lumSlider.setBrightness(hsl[2]);
	}
	

	/**
	 * Removing the listener around setText keeps changedUpdate from re-parsing text that was just
	 * derived from the components. Re-adding it afterwards restores normal editing.
	 */
	private void setFieldText(InstanceTextField field, String text) {
		field.getDocument().removeDocumentListener(listener);
		field.setText(text);
		field.getDocument().addDocumentListener(listener);
	}
	
	
	protected String getXMLFile() {
		return XML_FILE;
	}

	protected String getFrameID() {
		return FRAME_ID;
	}
	
	/**
	 * Components are looked up by name in the skin layout. Filters are installed before the
	 * listeners are added. The pending colour is applied last, after every listener is attached,
	 * so the fields and the sample panel get filled in.
	 */
	protected void initGUI() {
		InstancePanel panel = (InstancePanel)findComponent("Panel.HueSat");
		hueSatChooser = new ColorSquare(skinAPI, panel);
		hueSatChooser.setChangeListener(listener);
		InstancePanel panel1 = (InstancePanel)findComponent("Panel.Lum");
		lumSlider = new HueSlider(skinAPI, panel1);
		lumSlider.setChangeListener(listener);
		samplePanel = (InstancePanel)findComponent("Panel.Sample");
		hueField = (InstanceTextField)findComponent("TextField.Hue");
		((AbstractDocument)hueField.getDocument()).setDocumentFilter(filter);
		satField = (InstanceTextField)findComponent("TextField.Sat");
		((AbstractDocument)satField.getDocument()).setDocumentFilter(filter);
		lumField = (InstanceTextField)findComponent("TextField.Lum");
		((AbstractDocument)lumField.getDocument()).setDocumentFilter(filter);
		redField = (InstanceTextField)findComponent("TextField.Red");
		((AbstractDocument)redField.getDocument()).setDocumentFilter(filter);
		greenField = (InstanceTextField)findComponent("TextField.Green");
		((AbstractDocument)greenField.getDocument()).setDocumentFilter(filter);
		blueField = (InstanceTextField)findComponent("TextField.Blue");
		((AbstractDocument)blueField.getDocument()).setDocumentFilter(filter);
		hueField.getDocument().addDocumentListener(listener);
		satField.getDocument().addDocumentListener(listener);
		lumField.getDocument().addDocumentListener(listener);
		redField.getDocument().addDocumentListener(listener);
		greenField.getDocument().addDocumentListener(listener);
		blueField.getDocument().addDocumentListener(listener);
		hueField.addKeyListener(listener);
		satField.addKeyListener(listener);
		lumField.addKeyListener(listener);
		redField.addKeyListener(listener);
		greenField.addKeyListener(listener);
		blueField.addKeyListener(listener);	
		if (pendingColor != null){
			setSelectedColor(pendingColor);
			pendingColor = null;
		}
	}
	
	private class ChooserListener extends KeyAdapter implements ApplicationCallback, ChangeListener, DocumentListener {
		// set while an edited field is applied, so that its own text is not rewritten
		boolean rgbUpdating, hslUpdating;
		
		public void parseAction(InstanceQuery query, String[] args, int start) {
			
		}
		
		/**
		 * When the square changed, its two values are first copied into the slider, so
		 * lumSlider.getColor already reflects them when the sample is painted.
		 */
		public void stateChanged(ChangeEvent e) {
			if (e.getSource() == hueSatChooser) {
				lumSlider.setHueAndSaturation(hueSatChooser.getSaturation(), hueSatChooser.getBrightness());
			}
			Color c = lumSlider.getColor();
			samplePanel.setBackground(c);
			
			// Only the fields that belong to the component that fired are rewritten: the hue and
			// sat fields for the square, the lum field for the slider.
			if (!hslUpdating) {
				if (e.getSource() == hueSatChooser) {
					setFieldText(hueField, toComponentText(hueSatChooser.getSaturation()));
					setFieldText(satField, toComponentText(hueSatChooser.getBrightness()));
				} else {
					setFieldText(lumField, toComponentText(lumSlider.getBrightness()));
				}
			}
			
			if (!rgbUpdating) {
				setFieldText(redField, String.valueOf(c.getRed()));
				setFieldText(greenField, String.valueOf(c.getGreen()));
				setFieldText(blueField, String.valueOf(c.getBlue()));
			}
			
			// Fires on every change, including changes caused by typing or by setSelectedColor.
			fireSelectionChangeEvent();
		}

		/**
		 * Routes by document. Any document other than hue, sat or lum belongs to one of the RGB
		 * fields, and all three RGB texts are re-read to build the new colour. The flag is raised
		 * around each call so that stateChanged, if it runs meanwhile, leaves the field being
		 * edited untouched.
		 */
		public void changedUpdate(DocumentEvent e) {
			Document doc = e.getDocument();
			if (doc == hueField.getDocument()) {
				hslUpdating = true;
				hueSatChooser.setSaturation(parseFraction(hueField.getText()));
				hslUpdating = false;
			} else if (doc == satField.getDocument()) {
				hslUpdating = true;
				hueSatChooser.setBrightness(parseFraction(satField.getText()));
				hslUpdating = false;
			} else if (doc == lumField.getDocument()) {
				hslUpdating = true;
				lumSlider.setBrightness(parseFraction(lumField.getText()));
				hslUpdating = false;
			} else {
				rgbUpdating = true;
				setSelectedColor(new Color(
					parseComponent(redField.getText()), 
					parseComponent(greenField.getText()), 
					parseComponent(blueField.getText())));
				rgbUpdating = false;
			}
		}
		
		public void insertUpdate(DocumentEvent e) { 
			changedUpdate(e);
		}
		
		/**
		 * During a replace made through the filter, the removal is skipped and the edit is applied
		 * once, on the following insert.
		 */
		public void removeUpdate(DocumentEvent e) { 
			if (!filter.isReplacing()) {
				changedUpdate(e);
			}
		}
		
		/**
		 * Enter in any field confirms the chooser and is consumed, so it does not also reach other
		 * key handlers.
		 */
		public void keyPressed(KeyEvent evt) { 
			if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
				fireConfirmationEvent();
				evt.consume();
			}
		}
	}
}
