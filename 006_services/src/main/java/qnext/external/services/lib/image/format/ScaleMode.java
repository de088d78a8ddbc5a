/*
 * Declares five modes coded 0 to 4 that carry nothing beyond their value, and the private
 * constructor keeps the set closed.
 */
package qnext.external.services.lib.image.format;

import qnext.external.services.lib.util.base.IntEnum;

public class ScaleMode extends IntEnum {

	public static final ScaleMode FIRST = new ScaleMode(0);
	public static final ScaleMode SECOND = new ScaleMode(1);
	public static final ScaleMode THIRD = new ScaleMode(2);
	public static final ScaleMode FOURTH = new ScaleMode(3);
	public static final ScaleMode FIFTH = new ScaleMode(4);

	private ScaleMode(int value) {
		super(value);
	}

}
