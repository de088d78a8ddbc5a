package qnext.client.zone;

import javax.swing.JPanel;

public class ZoneLayoutPanel extends JPanel
{
    /**
     * Disables optimized drawing so that overlapping child components are painted correctly.
     */
    @Override
    public boolean isOptimizedDrawingEnabled()
    {
        // Member panels and overlays share grid cells and can overlap, so Swing must not assume
        // children never overlap.
        return false;
    }
}
