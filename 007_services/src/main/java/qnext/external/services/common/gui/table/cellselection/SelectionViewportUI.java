package qnext.external.services.common.gui.table.cellselection;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicViewportUI;

import qnext.external.services.common.gui.RubberBandUI;

/**
 * A viewport UI that installs the given painter into its component and paints
 * it over the viewport.
 */
public class SelectionViewportUI extends BasicViewportUI
{

    // Constructors //////////////////////////////////////////////////////////

    /**
     * Creates a new SelectionViewportUI object.
     * 
     * @param painter
     *            the painter
     */
    public SelectionViewportUI(RubberBandUI painter)
    {
        // A null painter makes installUI throw.
        this.painter = painter;
    }

    // STATE /////////////////////////////////////////////////////////////////

    private RubberBandUI painter;

    // INSTALLING ////////////////////////////////////////////////////////////

    @Override
    public void installUI(JComponent component)
    {
        // The painter is installed before the base UI and uninstalled before it too.
        painter.addComponent(component);
        super.installUI(component);
    }

    @Override
    public void uninstallUI(JComponent component)
    {
        painter.removeComponent(component);
        super.uninstallUI(component);
    }

    // PAINTING //////////////////////////////////////////////////////////////

    /**
     * paint the painter over the viewport.
     * 
     * @param graphics
     *            the graphics object
     * @param component
     *            the component being painted.
     */
    @Override
    public void paint(Graphics graphics, JComponent component)
    {
        super.paint(graphics, component);
        // The painter draws after the viewport, so it is painted over the viewport's content.
        painter.paint(graphics, component);
    }
}
