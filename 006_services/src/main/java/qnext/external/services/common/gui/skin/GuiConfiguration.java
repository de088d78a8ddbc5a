package qnext.external.services.common.gui.skin;

import java.io.Serializable;

/**
 * Serializable, cloneable GUI configuration.
 */
public interface GuiConfiguration extends Serializable, Cloneable {
	/**
	 * Updates this configuration.
	 * 
	 * @param asDefaults
	 *                whether the values are taken as defaults
	 */
	void update(boolean asDefaults);

	/**
	 * Returns a copy of this configuration.
	 */
	Object clone() throws CloneNotSupportedException;
}
