package qnext.external.services.common.gui.dragdrop;

import java.awt.Point;

/**
 * Simple interface that allows returning point information from whatever component
 * implements it.
 */
public interface PointProvider {

    /**
     * May return null when no drag location has been recorded yet.
     */
    public Point getDragLocation();

}
