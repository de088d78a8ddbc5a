/*
 * Draws one photo thumbnail tile: a cached background-and-border image, an optional video stamp, a
 * centred and possibly truncated label, and subclass content turned by an animated rotation angle.
 * Sizes come from a ZoomLevels provider when one is set, or else from the component's own size.
 * Mouse events on the tile are shifted into the parent panel's coordinates and sent to the panel's
 * container. Selection and checkbox changes notify the panel's list model. initListeners must run
 * before painting relies on the size provider, and destroy clears the panel reference.
 */
package qnext.external.services.sphoto.core.selection;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.Skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.Border;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.lib.image.TransformCache;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.skin.PhotoViewSkin;

public abstract class RotatableThumbnail extends PhotoItemView implements ActionListener {
	public static final int TYPE_DEFAULT = BufferedImage.TYPE_3BYTE_BGR;
	public static final int TYPE_SMALL = BufferedImage.TYPE_INT_BGR;

	/**
	 * Shared by every thumbnail. It maps CacheKey to SoftReference-wrapped background images, so
	 * identical tiles are rendered once and can be reclaimed by the garbage collector under memory
	 * pressure.
	 */
	protected static Map imageCache = new HashMap();

	protected Border border;

	protected ZoomLevels sizeProvider;
	protected boolean selected;
	protected boolean focused;
	protected boolean hasLabel;
	protected boolean checkBoxShown;
	protected InstanceCheckBox checkBox;
	protected ThumbnailPanel page;

	private boolean listenersAttached;
	private static final String ELLIPSIS = "...";
	/**
	 * Static and measured once, from the font metrics of the first label painted, then reused by
	 * every instance.
	 */
	private static Rectangle2D ellipsisBounds;

	private static final int BORDER_INSET = 2;
	private static final int CONTENT_INSET = 2;


	private static final int CACHE_LIMIT = 500;
	protected boolean compact;

	protected AffineTransform rotationTransform;
	private Timer animTimer;
	private int fromAngle;
	protected int targetAngle;
	protected int currentAngle;
	protected int baseAngle;

	/**
	 * Static, so a change made by one thumbnail in rotateTo sets the step count for any animation
	 * running on any thumbnail.
	 */
	private static int animSteps = 8;
	private int animStep;

	private boolean hideLabel;
	private Point origin;

	public RotatableThumbnail(final PhotoBrowseView skin, ThumbnailPanel page, Photo photoItem) {
		super(skin, photoItem);
		this.page = page;
		this.updateBorder();

		hideLabel(true);
		this.origin = new Point(0, 0);
	}

	/**
	 * Runs its body only once per instance. It assumes page is not null, because setSizeProvider
	 * is reached through page even when no container exists.
	 */
	public void initListeners() {
		if (true == listenersAttached) {
			return;
		}

		listenersAttached = true;
		if (null != page && null != page.container) {
			final JComponent component = getComponent();
			component.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent event) {
					forwardMouseEvent(event);
				}

				@Override
				public void mousePressed(MouseEvent event) {
					forwardMouseEvent(event);
				}

				@Override
				public void mouseReleased(MouseEvent event) {
					forwardMouseEvent(event);
				}

				@Override
				public void mouseEntered(MouseEvent event) {
					forwardMouseEvent(event);
				}

				@Override
				public void mouseExited(MouseEvent event) {
					forwardMouseEvent(event);
				}
			});

			component.addMouseMotionListener(new MouseMotionListener() {

				@Override
				public void mouseDragged(MouseEvent event) {
					forwardMouseEvent(event);
				}

				@Override
				public void mouseMoved(MouseEvent event) {
					forwardMouseEvent(event);
				}
			});
		}

		setSizeProvider(page.getThumbModel());
	}

	/**
	 * Shifting the point and setting the source makes the container handle the event as if it had
	 * been clicked directly, at the matching spot in its own coordinates.
	 */
	private void forwardMouseEvent(MouseEvent event) {
		if (null == page || null == page.container) {
			return;
		}

		this.translateMouseEvent(event);
		event.setSource(page.container);
		page.container.dispatchEvent(event);
	}

	private void translateMouseEvent(MouseEvent event) {
		Point location = this.getComponent().getLocation();
		// Offsets by this component's location within its parent. For example, a click at (10,5)
		// on a tile placed at (200,40) becomes (210,45).
		event.translatePoint(location.x, location.y);
	}

	public void setSelected(boolean selected) {
		// The repaint and the list-model update happen only when the value actually changes, so
		// repeated calls with the same value do no work.
		boolean repaint = selected != this.selected;
		this.selected = selected;
		if (true == repaint) {
			getComponent().repaint();
			page.listModel.updateSelectionItems();
		}

	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focus) {
		focused = focus;
		getComponent().repaint();
	}

	public void setSelectedAndRepaint(boolean selected) {
		if (null != getCurrentImage()) {
			setCached(selected);
		}
	}

	/**
	 * With no checkbox shown, every item counts as checked.
	 */
	public boolean isChecked() {
		if (true == checkBoxShown) {
			return checkBox.isSelected();
		}

		return true;
	}

	public void setChecked(boolean checked) {
		if (false == checkBoxShown) {
			return;
		}

		checkBox.setSelected(checked);
	}

	public void setCheckBoxShown(boolean shown) {
		if (shown == checkBoxShown) {
			return;
		}

		// A fresh checkbox is created each time the box is shown, and it starts checked. Hiding
		// the box removes it from the component but keeps the reference.
		checkBoxShown = shown;
		if (true == shown) {
			checkBox = skin.getSkinApi().getUtility().createTemplateCheckBox();
			checkBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent event) {
					page.listModel.updateSelectionItems();
				}
			});
			checkBox.setSelected(true);

			GridBagLayout gridBagLayout1 = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.gridx = 0;
			c.gridy = 0;
			// Pins the box to the top-left corner, 1 px down and 3 px in. The weights of 1.0 let
			// the cell take all spare space so the box stays in the corner.
			c.insets = new Insets(1, 3, 0, 0);
			c.ipadx = 0;
			c.ipady = 0;
			c.weightx = 1.0;
			c.weighty = 1.0;
			gridBagLayout1.setConstraints(checkBox, c);
			getComponent().setLayout(gridBagLayout1);
			getComponent().add(checkBox);
		} else if (null != checkBox) {
			getComponent().remove(checkBox);
			getComponent().revalidate();
			getComponent().repaint();
		}
	}

	public void setSizeProvider(ZoomLevels sizeProvider) {
		this.sizeProvider = sizeProvider;
		if (null == sizeProvider) {
			return;
		}

		// The preferred width equals the thumbnail width, and the preferred height adds room for
		// the label when one is shown.
		getComponent().setPreferredSize(new Dimension(getLabelWidth(), getPreferredHeight()));
		getComponent().repaint();
	}

	public void paintBackground(Graphics graphics) {
		// The border is refreshed first, so the tile that gets cached matches the current
		// selection and video state.
		updateBorder();

		int width = getThumbWidth();
		int height = getThumbHeight();
		String type = this.photoItem.getString("Type");

		// hasLabel fills the key's focused slot and the photo Type fills its label slot. Tiles
		// that differ only in Type therefore get separate cache entries.
		CacheKey cacheKey = new CacheKey(width, height, selected, hasLabel, type);

		BufferedImage result = null;
		Reference ref = (Reference) imageCache.get(cacheKey);
		if (null != ref) {
			result = (BufferedImage) ref.get();
		}

		// A missing entry or a cleared soft reference both lead here. The tile is rebuilt by
		// filling it with the viewport background and then painting the border over it.
		if (null == result) {
			result = new BufferedImage(width, height, TYPE_DEFAULT);
			Graphics gr = result.getGraphics();
			gr.setColor(page.getScrollPane().getViewport().getBackground());
			gr.fillRect(0, 0, width, height);
			border.paintBorder(getComponent(), gr, 0, 0, width, height);
			gr.dispose();
			imageCache.put(cacheKey, new SoftReference(result));
		}

		graphics.drawImage(result, 0, 0, null);
	}

	protected void paintLarge(Graphics graphics) {
		Image photo = ((PhotoViewSkin) skin).getDefaultAlbumCover().getImage();
		int width = getThumbWidth();
		int height = getThumbHeight();

		Graphics2D g2d = (Graphics2D) graphics;
		// Bicubic filtering is used only to scale the cover image. Nearest neighbour is set back
		// afterwards for whatever this Graphics draws next.
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics.drawImage(photo, 0, 0, width, height, null);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	}

	protected void paintSmall(Graphics graphics) {
		Image photo = ((PhotoViewSkin) skin).getTemplateAlbumCover().getImage();
		int width = getThumbWidth();
		int height = getThumbHeight();

		Graphics2D g2d = (Graphics2D) graphics;
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics.drawImage(photo, 0, 0, width, height, null);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	}

	protected void paintIcon(Graphics graphics) {
		PhotoBrowseView skinInstance = (PhotoBrowseView) skin;
		ImageIcon videoIcon;

		if (true == selected) {
			videoIcon = skinInstance.getVideoSelectedStamp();
		} else {
			videoIcon = skinInstance.getVideoStamp();
		}

		if (null == videoIcon) {
			return;
		}

		Insets insets = border.getBorderInsets(null);
		graphics.setPaintMode();
		// Draws one pixel up and left of the border's inner corner. setPaintMode first turns off
		// any XOR mode left on the Graphics.
		graphics.drawImage(videoIcon.getImage(), insets.left - 1, insets.top - 1, null);
	}

	public void hideLabel(boolean hidden) {
		hideLabel = hidden;
	}

	public void paintLabel(Graphics g, String label) {
		if ((null == label) || (true == hideLabel)) {
			return;
		}

		g.setFont(SkinLayout.getFont());
		FontMetrics fm = g.getFontMetrics();
		// Leaves a 5 px margin on each side of the label area.
		int width = getLabelWidth() - 10;
		if (null == ellipsisBounds) {
			ellipsisBounds = fm.getStringBounds(ELLIPSIS, g);
		}
		Rectangle2D stringRect = fm.getStringBounds(label, g);
		boolean ellipses = false;
		Rectangle2D genericRect;
		Color color = g.getColor();

		// Text plus 4 px of padding that does not fit gets a box of the full available width and
		// an ellipsis. For example, thumb width 120 gives width 110, so any label wider than 106
		// px is truncated.
		if (width < stringRect.getWidth() + 4) {
			genericRect = new Rectangle(width, (int) stringRect.getHeight());
			ellipses = true;
		} else {
			genericRect = new Rectangle((int) stringRect.getWidth(), (int) stringRect.getHeight());
		}

		// Centres the box. With width 110 and a 60 px label, xpos = 5 + 25 + 1 = 31.
		int xpos = 5 + (width - (int) genericRect.getWidth()) / 2 + 1;
		int ypos = getThumbHeight() + 4;
		Skin skin = this.skin.getSkinApi().getSkin();

		if (selected == true) {
			g.setColor(SkinLayout.getSelectionColor());
			// The highlight reaches 3 px left, 1 px above and 1 px to the right of the text box.
			// The focus outline below uses the same rectangle.
			g.fillRect(xpos + (int) genericRect.getX() - 2 - 1, ypos + (int) genericRect.getY() - 1, (int) genericRect.getWidth() + 4, (int) genericRect.getHeight() + 2 + 1);
		}

		if (true == isFocused()) {
			g.setColor(skin.getFocusColor());
			g.drawRect(xpos + (int) genericRect.getX() - 2 - 1, ypos + (int) genericRect.getY() - 1, (int) genericRect.getWidth() + 4, (int) genericRect.getHeight() + 2 + 1);
		}

		g.setColor(color);
		if (ellipses) {
			Shape oldClip = g.getClip();
			// Clips the text so it ends 1 px before the space kept for the ellipsis, which is then
			// drawn unclipped at the right edge of the box.
			g.clipRect(xpos, ypos, (int) genericRect.getWidth() - (int) ellipsisBounds.getWidth() - 1, (int) genericRect.getHeight());
			// stringRect's y is negative (the ascent), so subtracting it puts the top of the text
			// at ypos.
			g.drawString(label, xpos, ypos - (int) stringRect.getY());
			g.setClip(oldClip);
			g.drawString(ELLIPSIS, xpos + (int) genericRect.getWidth() - (int) ellipsisBounds.getWidth(), ypos - (int) stringRect.getY());
		} else {
			g.drawString(label, xpos, ypos - (int) stringRect.getY());
		}
	}

	public int getVisibleAngle() {
		return currentAngle - baseAngle;
	}

	public void paintRotated(Graphics2D g2d, int x, int y, int width, int height) {
		// The rotation shown is the animated angle minus baseAngle.
		int angle = this.getVisibleAngle();
		if (null == imageSettings) {
			return;
		}

		// Content is then painted at 0,0. The x and y arguments reach only this transform lookup.
		// When the lookup returns null, the content is painted unrotated.
		this.rotationTransform = TransformCache.getInstance().getTransform(angle, x, y, width, height, imageSettings.getResolutionWidth(), imageSettings.getResolutionHeight());
		AffineTransform oldTransform = null;

		if (null != this.rotationTransform) {
			oldTransform = g2d.getTransform();
			g2d.transform(rotationTransform);
		}

		paintContent(g2d, 0, 0, width, height);
		// Restores the caller's transform so that later painting, such as the label or icon, is
		// not rotated.
		if (null != oldTransform) {
			g2d.setTransform(oldTransform);
		}
	}

	public abstract void paintContent(Graphics2D g2d, int x, int y, int width, int height);

	public void setCompact(boolean value) {
		this.compact = value;
	}

	/**
	 * Compact tiles use a fixed 2 px inset. Others use the border's insets.
	 */
	public Rectangle getContentBounds() {
		int xinset;
		int yinset;

		if (false == this.compact) {
			Insets insets = border.getBorderInsets(null);
			xinset = insets.left;
			yinset = insets.top;
		} else {
			xinset = RotatableThumbnail.CONTENT_INSET;
			yinset = RotatableThumbnail.CONTENT_INSET;
		}

		int width = this.getContentWidth();
		int height = this.getContentHeight();

		return new Rectangle(xinset, yinset, width, height);
	}

	public int getContentWidth() {
		int left;
		int right;

		if (false == this.compact) {
			Insets insets = border.getBorderInsets(null);
			left = insets.left;
			right = insets.right;
		} else {
			left = RotatableThumbnail.CONTENT_INSET;
			right = RotatableThumbnail.CONTENT_INSET;
		}

		// For example, a 100 px compact thumbnail has 100 - 2 - 2 = 96 px of content width.
		return getThumbWidth() - left - right;
	}

	public int getContentHeight() {
		int top;
		int bottom;

		if (false == this.compact) {
			Insets insets = border.getBorderInsets(null);
			top = insets.top;
			bottom = insets.bottom;
		} else {
			top = RotatableThumbnail.CONTENT_INSET;
			bottom = RotatableThumbnail.CONTENT_INSET;
		}

		return getThumbHeight() - top - bottom;
	}

	public int getThumbWidth() {
		// Without a size provider the tile is treated as a square, using the smaller of the
		// component's width and height.
		if (null == sizeProvider) {
			Dimension size = this.getComponent().getSize();
			return Math.min(size.width, size.height);
		}

		// Width and height come from different provider calls, getSize and getCurrentSize, so they
		// can differ.
		return sizeProvider.getSize();
	}

	public int getThumbHeight() {
		if (null == sizeProvider) {
			Dimension size = this.getComponent().getSize();
			return Math.min(size.width, size.height);
		}

		return sizeProvider.getCurrentSize();
	}

	public int getLabelHeight() {
		if (true == hideLabel) {
			return 0;
		}

		return (int) SkinLayout.getFont().getMaxCharBounds(new FontRenderContext(SkinLayout.getFont().getTransform(), false, false)).getHeight();
	}

	public int getLabelWidth() {
		return getThumbWidth();
	}

	public int getPreferredHeight() {
		int labelHeight = getLabelHeight();
		// A shown label adds its font height plus 8 px of spacing. The label is hidden from
		// construction, so it adds nothing until hideLabel(false) is called.
		if (0 != labelHeight) {
			labelHeight += 8;
		}

		return getThumbHeight() + labelHeight;
	}

	protected void rotateTo(int angle) {
		this.fromAngle = this.currentAngle;
		boolean clockwise = false;

		// The decision compares the requested angle with the normalized form of the last target,
		// not with the angle currently on screen.
		int currentRotationAngle =TransformCache.normalizeAngle(targetAngle);

		if (((0 == currentRotationAngle) && (90 == angle))) {
			clockwise = true;
		}

		if (((90 == currentRotationAngle) && (180 == angle))) {
			clockwise = true;
		}

		if (((180 == currentRotationAngle) && (270 == angle))) {
			clockwise = true;
		}

		if (((270 == currentRotationAngle) && (0 == angle))) {
			clockwise = true;
		}

		// Only a request exactly one quarter turn clockwise of the current target turns clockwise,
		// and every other request turns 90 degrees counter-clockwise. targetAngle is not
		// normalized here, so a turn from 270 to 0 animates from 270 to 360 rather than winding
		// back through 180.
		if (true == clockwise) {
			this.targetAngle += 90;
		} else {
			this.targetAngle -= 90;
		}

		this.animStep = 0;

		// With several items selected, the turn jumps in a single step instead of eight.
		if (this.page.getSelectedItems().size() > 1) {
			RotatableThumbnail.animSteps = 1;
		} else {
			RotatableThumbnail.animSteps = 8;
		}

		// A call made while an animation is running restarts the steps from the current angle and
		// reuses the running 30 ms timer.
		if (null == this.animTimer) {
			this.animTimer = new Timer(30, this);
			this.animTimer.start();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (null == this.animTimer) {
			return;
		}

		if (event.getSource() != this.animTimer) {
			return;
		}

		// The timer stops on the tick after the last step. All three angles are normalized then,
		// which undoes the overshoot past 360 or below 0.
		if (this.animStep >= RotatableThumbnail.animSteps) {
			this.animTimer.stop();
			this.animTimer = null;
			this.currentAngle = TransformCache.normalizeAngle(this.currentAngle);
			this.targetAngle = TransformCache.normalizeAngle(this.targetAngle);
			this.fromAngle = TransformCache.normalizeAngle(this.fromAngle);
			return;
		}

		this.animStep++;

		// With 8 steps, step 1 gives t = 0.125, which eases to 1 - 2.079/2.718 ≈ 0.235 of the
		// turn. Step 8 gives t = 1, since ln 1 = 0, which lands exactly on the target.
		float t = (float) this.animStep / RotatableThumbnail.animSteps;
		if (0 != t) {
			// logarithmic ease-out towards the target angle
			t = 1.0F - (-(float) Math.log(t) / 2.7182817F);

			this.currentAngle = (int) (this.fromAngle + t * (this.targetAngle - this.fromAngle));
		}
		this.getComponent().repaint();
	}

	private void updateBorder() {
		boolean isVideo = isMovie();
		// The border is looked up from the skin's cache by selection, label and video state, and
		// is replaced on every paintBackground call.
		border = ((PhotoBrowseView) skin).getBorderCache().getBorderFor(selected, hasLabel, isVideo);
	}

	protected boolean isMovie() {
		String type = photoItem.getString("Type");
		if (null == type) {
			return false;
		}

		return type.equals("Movie");
	}

	private static class CacheKey implements Cloneable {
		private int width;
		private int height;
		private boolean selected;
		private boolean focused;
		private String label;

		private int hash;

		public CacheKey(int width, int height, boolean selected, boolean focused, String label) {
			this.width = width;
			this.height = height;
			this.selected = selected;
			this.focused = focused;
			this.label = label;
			// Built from size and flags by multiplying in powers of 1000. For example, 10×10
			// selected and unfocused gives (100·1000 + 1)·1000 = 100001000, and then the label's
			// hash is added. Larger sizes wrap around int, which still yields a consistent hash.
			hash = width * height;
			hash *= 1000;
			hash += ((selected) ? 1 : 0);
			hash *= 1000;
			hash += (focused ? 1 : 0);
			if (null != this.label) {
				hash += label.hashCode();
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof CacheKey)) {
				return false;
			}
			CacheKey other = (CacheKey) obj;
			if (this.selected != other.selected) {
				return false;
			}

			if (this.focused != other.focused) {
				return false;
			}

			if (this.width != other.width) {
				return false;
			}

			if (this.height != other.height) {
				return false;
			}

			if (this.label != other.label) {
				if (false == this.label.equals(other.label)) {
					return false;
				}

				if (null == other.label) {
					return false;
				}

				if (null == this.label) {
					return false;
				}
			}

			return true;
		}

		@Override
		public int hashCode() {
			return hash;
		}
	}

	private int destroyState15 = 0;

	@Override
	public void destroy() {
		// Only the first call goes on to release resources. Later calls find the flag set to 1 and
		// return at once.
		if (this.destroyState15 == 0) {
			synchronized (this) {
				if (this.destroyState15 == 0) {
					this.destroyState15 = 1;
				}
			}
		} else if (this.destroyState15 == 1) {
			return;
		}
		super.destroy();
		// page is null from here on, so methods that use page must not run after destroy.
		this.page = null;

	}

	public Point getOrigin() {
		return origin;
	}

	public void setOrigin(Point origin) {
		// The stored point is replaced directly rather than copied. It starts at (0,0).
		this.origin = origin;
	}

}
