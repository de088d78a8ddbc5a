package com.zalrelix.skin;

import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Skin combo box popup list.
 */
public class SkinComboPopup extends BasicComboPopup {
	/** The skin. */
	private Skin skin = null;
	/** The scroll pane. */
	private InstanceScrollPane scrollPane = null;
	/** The viewport border. */
	private SkinBorder viewportBorder = null;
	/** 
	 * The empty insets.
	 */
	private static Insets emptyInsets = new Insets(0,0,0,0);

	public SkinComboPopup(Skin skin, JComboBox comboBox) {
		super(comboBox);
		this.skin = skin;
		// The base constructor has already added its own scroller. It is replaced by the skin
		// scroll pane when one can be built, and configureScroller is applied to the new one.
		InstanceScrollPane skinScroller = createSkinScroller();
		if (skinScroller != null) {
			remove(scroller);
			scroller = skinScroller;
			add(scroller);
			configureScroller();
		}
		setBackground(((InstanceComboBox)comboBox).getComponentTemplate().getAttributes().getBackground());
	}
	
	/**
	 * Zero insets keep the popup from padding around the scroll pane.
	 */
	public Insets getInsets() {
		return emptyInsets;
	}
	public void setVisible(boolean show) {
		// The border is cleared on every show, so only the skin's viewport border frames the list.
		setBorder(null);
		super.setVisible(show);
	}
	protected int getPopupHeightForRowCount(int maxRowCount) {
		int retVal = super.getPopupHeightForRowCount(maxRowCount);
		if (viewportBorder != null) {
			// The viewport border ignores its component, so null is passed. Its top and bottom
			// insets are added so the rows are not clipped.
			Insets insets = viewportBorder.getBorderInsets(null);
			retVal += insets.top + insets.bottom;
		}
		return retVal;
	}
	private InstanceScrollPane createSkinScroller() {
		// This returns null when "Default.ScrollPane" is missing, is not a scroll pane template, or cannot be built.
		ComponentTemplate scrollTemplate = skin.findTemplate("Default.ScrollPane");
		if (scrollTemplate == null) return null;
		if (! (scrollTemplate instanceof ComponentScrollPane)) return null;
		FrameScrollPane frameScrollPane = new FrameScrollPane();
		try {
			scrollPane = new InstanceScrollPane(skin, null, (ComponentScrollPane)scrollTemplate, frameScrollPane, frameScrollPane.getBorderInsets(skin, scrollTemplate));
			scrollPane.getBaseComponent().setFocusable(true);
			frameScrollPane.realizeComponent(skin, (InstanceQuery)scrollPane, scrollTemplate);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			viewportBorder = new SkinBorder(skin.findBorder(skin.getProperty("Combo.Menu.Border")));
			scrollPane.setViewportBorder(viewportBorder);
			scrollPane.setViewportView(list);
		} catch (SkinException se) {
			scrollPane = null;
			viewportBorder = null;
		}
		return scrollPane;
	}
}
