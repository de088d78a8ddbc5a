package qnext.external.services.sphoto.core.selection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;

import qnext.external.services.common.gui.SkinInstancePanel;
import qnext.external.services.common.gui.skin.SkinLayout;

/*******************************************************************************
 * A Scrollable instance panel
 *******************************************************************************/
public class ScrollablePanel extends SkinInstancePanel implements Scrollable {
	/** The background color enclosing the instances */
	private Color background;

	/**
	 * Exactly one axis tracks the viewport: when height is tracked, width scrolls, and the
	 * reverse.
	 */
	private boolean tracksViewportHeight;

	/** The approximate amount to scroll when up/down cursors are pressed */
	private int scrollUnit = 30;

	/*******************************************************************************
	 * Creates a new instance of a skin based scrolling panel
	 * @param skin the skin
	 *******************************************************************************/
	public ScrollablePanel(SkinLayout skin) {
		super(skin);
		// The "Default.ScrollPane" template must exist in the skin, or this throws.
		Color background = skin.getSkinApi().getUtility().getSkin().findTemplate("Default.ScrollPane").getAttributes().getBackground();
		this.background = background;
		tracksViewportHeight = false;
		applyDefaults();
	}
	private void applyDefaults() {
		setFocusable(true);
		setOpaque(true);
		setBackground(background);
		// The tag lets the skin style this frame as a thumbnail panel.
		getFrameComponent().setTag("ThumbnailPanelCustomTag");
		setAutoscrolls(true);
	}

	public void setTracksViewportHeight(boolean track) {
		tracksViewportHeight = track;
	}

	public boolean getScrollableTracksViewportHeight() {
		return tracksViewportHeight;
	}

	public boolean getScrollableTracksViewportWidth() {
		// Width tracks the viewport whenever height does not, so by default items wrap and scroll
		// vertically.
		return !tracksViewportHeight;
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * dir 0 is SwingConstants.HORIZONTAL; any other value is treated as vertical, so a page moves
	 * one viewport.
	 */
	public int getScrollableBlockIncrement(Rectangle r, int dir, int dist) {
		int increment = 0;

		// Horizontal scroll
		if (0 == dir) {
			// Move the width of the view port
			increment = r.width;
		}

		// Vertical scroll
		else {
			// Move the height of the view port
			increment = r.height;
		}

		return increment;
	}

	public int getScrollableUnitIncrement(Rectangle r, int dir, int dist) {
		// The unit step is fixed at 30 px whatever the direction or position.
		return scrollUnit;
	}
}
