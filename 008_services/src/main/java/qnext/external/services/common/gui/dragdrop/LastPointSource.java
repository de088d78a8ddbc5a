/*
 * Supplies the most recent pointer position recorded during a drag.
 */
package qnext.external.services.common.gui.dragdrop;

import java.awt.Point;

public interface LastPointSource 
{
	Point getLastPoint();
}
