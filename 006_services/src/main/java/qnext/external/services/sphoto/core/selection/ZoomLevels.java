/*
 * Keeps a thumbnail size as an index into a fixed table of pixel sizes. setLevel clamps that index
 * to the table's range, and every step and mode change goes through it. Each mode maps to one
 * level, and getMode maps a level back to the nearest mode.
 */
package qnext.external.services.sphoto.core.selection;

import java.io.Serializable;

/**
 * The thumbnail size of a photo list: a level among fixed sizes (pixels of a thumbnail's side),
 * stepped up and down, and four modes (small, medium, large, huge) that each stand for one level.
 */
public class ZoomLevels implements Serializable, Cloneable {

	private static final int[] SIZES = {64, 80, 100, 120, 140, 170, 200, 240};

	/**
	 * The level of each mode: 0 small, 1 medium, 2 large, 3 huge.
	 */
	private static final int[] MODE_LEVELS = {1, 3, 5, 7};

	/**
	 * Level 4 is 140 pixels.
	 */
	private static final int DEFAULT_LEVEL = 4;

	private int level = DEFAULT_LEVEL;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		// Out-of-range levels are clamped, so 9 becomes 7 and -1 becomes 0; stepping past either
		// end stays at that end.
		this.level = Math.max(0, Math.min(SIZES.length - 1, level));
	}

	public void increaseSize() {
		setLevel(level + 1);
	}

	public void decreaseSize() {
		setLevel(level - 1);
	}

	public void reset() {
		// Restores the default directly; it is already in range, so no clamp is needed.
		level = DEFAULT_LEVEL;
	}

	/**
	 * The thumbnail width in pixels.
	 */
	public int getSize() {
		return SIZES[level];
	}

	/**
	 * The thumbnail height in pixels; thumbnails are square.
	 */
	public int getCurrentSize() {
		return SIZES[level];
	}

	/**
	 * The mode whose level is nearest to the current one.
	 */
	public int getMode() {
		int mode = 0;
		for (int i = 1; i < MODE_LEVELS.length; i++) {
			// The strict comparison keeps the lower mode on ties. Level 4 is one step from both 3
			// and 5, so mode 1 (medium) is returned.
			if (Math.abs(MODE_LEVELS[i] - level) < Math.abs(MODE_LEVELS[mode] - level)) {
				mode = i;
			}
		}
		return mode;
	}

	@Override
	public Object clone() {
		try {
			// Only the int level is copied, so the clone changes independently of the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public void setMode(int mode) {
		// Modes outside 0 to 3 are clamped, so 9 selects huge.
		setLevel(MODE_LEVELS[Math.max(0, Math.min(MODE_LEVELS.length - 1, mode))]);
	}
}
