package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.SkinSliderUI;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Slider UI that paints and sizes the slider through the skin.
 */

public class SkinnedSliderUI extends BasicSliderUI {

	private SkinSliderUI	skinUi = null;

	public SkinnedSliderUI(InstanceSlider b, SkinSliderUI aSkinUi) {
		super(b);
		skinUi = aSkinUi;
	}

	// clicks in the track do not scroll
	protected void scrollDueToClickInTrack(int direction) {}

	// paint is overriden to make all drawings through skin
	public void paintThumb(Graphics g) {
		skinUi.paintThumb(g);
	}

	public void paintTrack(Graphics g) {
		skinUi.paintTrack(g);
	}

	public Dimension getPreferredSize(JComponent c) {
		return skinUi.getPreferredSize(c);
	}

	/**
	 * The mouse listeners are removed after super.installUI, which is what adds them, so only the
	 * skin track listener is left to handle the mouse.
	 */
	public void installUI(JComponent c) {
		super.installUI(c);
		skinUi.installUI(c);

		c.setOpaque(false);

		// remove all mouse listeners except the skin track listener
		MouseListener[] listeners = slider.getMouseListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (false == listeners[i] instanceof SkinTrackListener) {
				slider.removeMouseListener(listeners[i]);
			}
		}
	}

	/**
	 * Valid only after installUI, which sets trackListener through createTrackListener.
	 */
	public boolean isDragging() {
		return ((SkinTrackListener) trackListener).pressed;
	}

	protected TrackListener createTrackListener(JSlider s) {
		return new SkinTrackListener();

	}
	
	public class SkinTrackListener extends BasicSliderUI.TrackListener {
		private boolean	pressed				= false;
		
		public SkinTrackListener() {
		}
		
		public boolean shouldScroll(int dir) {
			return false;
		}
		
		public void mouseReleased(MouseEvent e) {
			pressed = false;
			slider.setValueIsAdjusting(false);
		}
		
		public void mousePressed(MouseEvent e) {
			if (!slider.isEnabled()) { return; }
			currentMouseX = e.getX();
			currentMouseY = e.getY();
			if (slider.isRequestFocusEnabled()) {
				slider.requestFocus();
			}
			// A press outside the thumb moves the value straight to the clicked position instead
			// of stepping by block increments. The coordinate along the slider's orientation is
			// used.
			if (false == thumbRect.contains(currentMouseX, currentMouseY)) {
				int value = (slider.getOrientation() == InstanceSlider.VERTICAL)
						? valueForYPosition(currentMouseY)
						: valueForXPosition(currentMouseX);
				slider.setValue(value);
			}
			// offset keeps the grab point inside the thumb, so dragging does not snap the thumb
			// corner to the cursor.
			switch (slider.getOrientation()) {
			case InstanceSlider.VERTICAL:
				offset = currentMouseY - thumbRect.y;
				break;
			case InstanceSlider.HORIZONTAL:
				offset = currentMouseX - thumbRect.x;
				break;
			}
			pressed = true;
			slider.setValueIsAdjusting(true);
		}
		
		public void mouseMoved(MouseEvent e) {
		}
		
		public void mouseDragged(MouseEvent e) {
			if (!slider.isEnabled()) { return; }
			
			currentMouseX = e.getX();
			currentMouseY = e.getY();
			
			// The cursor position is still recorded when no press was seen, but nothing moves.
			if (!pressed) { return; }
			
			slider.setValueIsAdjusting(true);
			
			int thumbMiddle;
			
			switch (slider.getOrientation()) {
			case InstanceSlider.HORIZONTAL:
				int halfThumbWidth = thumbRect.width / 2;
				thumbMiddle = e.getX() - offset;
				
				int trackLeft = trackRect.x;
				int trackRight = trackRect.x + (trackRect.width - 1);
				// The far end is the position of maximum minus extent, so the thumb never passes
				// the last selectable value; which edge it replaces depends on inversion.
				int xMax = xPositionForValue(slider.getMaximum()
						- slider.getExtent());
				
				// If the thumb would be out of bounds, reposition it
				// to be maximally at one edge or the other.
				if (drawInverted()) {
					trackLeft = xMax;
				} else {
					trackRight = xMax;
				}
				
				// Clamps the thumb origin between the two limits, each shifted by half the thumb
				// size. Example: trackLeft 10, half width 5, raw 2 gives max(2,5)=5.
				int nMiddleOfThumb = Math.min(
						Math.max(thumbMiddle, trackLeft - halfThumbWidth),
						trackRight - halfThumbWidth);
				
				setThumbLocation(nMiddleOfThumb, thumbRect.y);
				
				// Update slider value.
				int rightValue = valueForXPosition(nMiddleOfThumb
						+ halfThumbWidth);
				slider.setValue(rightValue);
				
				break;
			
			case InstanceSlider.VERTICAL:
				int halfThumbHeight = thumbRect.height / 2;
				thumbMiddle = e.getY() - offset;
				
				int trackTop = trackRect.y;
				int trackBottom = trackRect.y + (trackRect.height - 1);
				int yMax = yPositionForValue(slider.getMaximum()
						- slider.getExtent());
				
				// If the thumb would be out of bounds, reposition it
				// to be maximally at one edge or the other.
				if (drawInverted()) {
					trackBottom = yMax;
				} else {
					trackTop = yMax;
				}
				
				nMiddleOfThumb = Math.min(
						Math.max(thumbMiddle, trackTop - halfThumbHeight),
						trackBottom - halfThumbHeight);
				setThumbLocation(thumbRect.x, nMiddleOfThumb);
				
				// Update slider value.
				int topValue = valueForYPosition(nMiddleOfThumb
						+ halfThumbHeight);
				slider.setValue(topValue);
				
				break;
			
			default:
				return;
			}
		}
	}

}
