/*
 * Viewport UI that ties a rubber band painter to the viewport it is installed on: installing
 * registers the component with the rubber band, uninstalling removes it, and each paint lets the
 * rubber band draw after the normal viewport painting.
 */
package qnext.external.services.common.gui.table.cellselection;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicViewportUI;

import qnext.external.services.common.gui.RubberBandUI;

/**
 * A delegate ViewportUI for the cellSelection rubber band.
 * 
 *
 */
public class ViewportDelegateUI extends BasicViewportUI
{
    private RubberBandUI rubberBand;

    
    public ViewportDelegateUI(RubberBandUI rubberBand)
    {
        this.rubberBand = rubberBand;
    }
    

    @Override
    public void installUI(JComponent c)
    {
        rubberBand.addComponent(c);
        super.installUI(c);
    }

    @Override
    public void uninstallUI(JComponent c)
    {
        rubberBand.removeComponent(c);
        super.uninstallUI(c);
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        // The base viewport paints first, so the rubber band is drawn over the viewport's own
        // painting.
        super.paint(g,c);
        rubberBand.paint(g,c);
    }
}
