/*
 * Marks a selectable, serializable item whose clone method is public so callers can copy it.
 */
package qnext.external.services.common.gui.layout;

import java.io.Serializable;

public interface Checkable extends Serializable, Cloneable {
	void setSelected(boolean selected);
	public Object clone() throws CloneNotSupportedException;
}
