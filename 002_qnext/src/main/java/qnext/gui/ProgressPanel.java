/*
 * Shows a skinned progress bar with a status line above it and a percentage line below it, over a
 * stretched background image. Each setter stores a count and calls refresh, which defers the label
 * update through Toolbox.invokeLater and then repaints the bar. The fill is drawn by paintBar,
 * which paintChildren calls after the children, stamping one copy of the fill image for every five
 * points of combined progress. When the skin has no fill image, the bar and labels are never
 * created and only the background is painted.
 */
package qnext.gui;

import com.zalrelix.skin.ComponentButton;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ProgressPanel extends JPanel {
    public static final int STATE_NONE = 0;
    public static final int STATE_PARTIAL = 10;
    public static final int STATE_COMPLETE = 20;

    private static final int WIDTH = 300;
    private static final int SEGMENT_SPACING = 10;
    private static final int LEGACY_SPACING = 2;

    /**
     * Text for statusLabel; setStatusText and reset keep it non-null.
     */
    private String statusText = "";
    private int total = 0;
    private int done = 0;
    private int failed = 0;
    private int skipped = 0;
    private boolean showPercent = false;
    /**
     * Points added directly to the weighted counts in paintBar, where every 5 points fill one
     * segment.
     */
    private int level = 0;
    /**
     * Stamped once per segment; when it is null, the constructor builds neither the bar nor the
     * labels.
     */
    private ImageIcon fillImage = null;

    private InstanceButton progressBar = null;
    private InstanceLabel statusLabel = null;
    private InstanceLabel percentLabel = null;
    /**
     * Holds the bar and both labels; paintBar adds its position because the bar's bounds are
     * relative to it.
     */
    private JPanel container = new JPanel();
    private ImageIcon backgroundImage = null;
    private Skin skin = null;

    public ProgressPanel(Skin skin) {
        this.skin = skin;

        setLayout(new ProgressLayout());
        setBackground(skin.resolveColor("Zone.Status.Background.Color",
                Color.BLUE));
        setOpaque(true);
        fillImage = Skin.findImage("Image.Zone.Loading.Element");

        container.setOpaque(false);
        container.setLayout(new BorderLayout());

        backgroundImage = Skin.findImage("Zone.Background");

        // Without the fill image no bar or labels are created, so refresh and paintBar do nothing.
        if (fillImage != null) {
            progressBar = skin.utility.createTemplateButton(
                    "Zone.Loading.Progress.Background");

            // Width example: a 6 px fill image with edge clips of 4 and 4 gives 6*20+8 = 128 px,
            // room for 20 segments. Clip [0] is also the x offset of the first segment in
            // paintBar.
            ComponentButton button = (ComponentButton) progressBar.getComponentTemplate();
            // Room for one fill image per 5% of progress
            int width = (fillImage.getIconWidth() * (100 / 5)) +
                button.getEdgeClip()[0] + button.getEdgeClip()[2];
            // The bar takes its height from its base image, and segments are drawn at the bar's
            // top edge.
            int height = button.getBaseImage().getIconHeight();

            progressBar.setPreferredSize(new Dimension(width, height));
            progressBar.setOpaque(false);
            container.add(progressBar, BorderLayout.CENTER);

            JPanel panel = new JPanel(new BorderLayout());
            panel.setOpaque(false);

            // Each label sits to the right of a transparent spacer 4 px wide, which indents its
            // text.
            JPanel spacer = new JPanel();
            spacer.setPreferredSize(new Dimension(4, 1));
            spacer.setOpaque(false);
            statusLabel = skin.utility.createTemplateLabel(
                    "Zone.Loading.Progress.Label");
            panel.add(spacer, BorderLayout.WEST);
            panel.add(statusLabel, BorderLayout.CENTER);
            container.add(panel, BorderLayout.NORTH);

            panel = new JPanel(new BorderLayout());
            panel.setOpaque(false);

            spacer = new JPanel();
            spacer.setPreferredSize(new Dimension(4, 1));
            spacer.setOpaque(false);
            percentLabel = skin.utility.createTemplateLabel(
                    "Zone.Loading.Progress.Label");
            panel.add(spacer, BorderLayout.WEST);
            panel.add(percentLabel, BorderLayout.CENTER);
            container.add(panel, BorderLayout.SOUTH);
        }

        add(container);
    }


    /**
     * Clears the values without calling refresh, so the labels keep their old text until a setter
     * runs; the bar changes at its next repaint.
     */
    public void reset() {
        this.total = 0;
        this.done = 0;
        this.failed = 0;
        this.skipped = 0;
        this.showPercent = false;
        this.level = 0;
        this.statusText = "";
    }


    /**
     * Returning false tells Swing this panel paints over its children, so a repaint of progressBar
     * is painted through this panel and paintBar draws the segments again on top.
     */
    @Override
	public boolean isOptimizedDrawingEnabled() {
        return false;
    }


    public boolean isShowPercent() {
        return showPercent;
    }


    /**
     * Each setter triggers its own refresh, so setting several values queues one deferred update
     * per call.
     */
    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
        refresh();
    }


    public int getLevel() {
        return level;
    }


    public void setLevel(int level) {
        this.level = level;
        refresh();
    }


    public int getTotal() {
        return total;
    }


    public void setTotal(int total) {
        this.total = total;
        refresh();
    }


    public int getDone() {
        return done;
    }


    public void setDone(int done) {
        this.done = done;
        refresh();
    }


    public int getFailed() {
        return failed;
    }


    public void setFailed(int failed) {
        this.failed = failed;
        refresh();
    }


    public int getSkipped() {
        return skipped;
    }


    public void setSkipped(int skipped) {
        this.skipped = skipped;
        refresh();
    }


    /**
     * null is stored as an empty string, so statusLabel never receives null.
     */
    public void setStatusText(String s) {
        if (s == null) {
            s = "";
        }

        statusText = s;
        refresh();
    }


    /**
     * The update runs later and reads the fields as they are when it runs, not as they were when
     * refresh was called.
     */
    private void refresh() {
        Toolbox.invokeLater(new Runnable() {
                public void run() {
                    // The bar and both labels are created together, so a null bar means there are
                    // no labels either.
                    if (progressBar == null) {
                        return;
                    }

                    statusLabel.setText(statusText);

                    // The percentage line is rewritten only while showPercent is set; turning it
                    // off leaves the last text in place.
                    if (showPercent) {
                        // Integer division truncates, so done 1 of a total of 3 gives 33. total
                        // must not be 0 here, or the division throws ArithmeticException.
                        int donePercent = (done * 100) / total;
                        int failedPercent = (failed * 100) / total;
                        int skippedPercent = (skipped * 100) / total;

                        // The string-table entry holds %1, %2 and %3 for the done, failed and
                        // skipped percentages.
                        String text = skin.findStringTableEntry(
                                "status.loading");
                        text = Toolbox.replaceAll(text, "%1",
                                "" + donePercent);
                        text = Toolbox.replaceAll(text, "%2",
                                "" + failedPercent);
                        text = Toolbox.replaceAll(text, "%3",
                                "" + skippedPercent);

                        percentLabel.setText(text);
                    }

                    progressBar.repaint();
                }
            });
    }


    @Override
	protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (backgroundImage != null) {
            // Only the width and height of the bounds are used; the whole image is scaled to fill
            // the panel from 0,0.
            Rectangle r = getBounds();
            g.drawImage(backgroundImage.getImage(), 0, 0, r.width, r.height,
                0, 0, backgroundImage.getIconWidth(),
                backgroundImage.getIconHeight(), null);
        }
    }


    @Override
	protected void paintChildren(Graphics g) {
        super.paintChildren(g);

        // Drawn after the children so the segments land over the bar's background image.
        paintBar(g);
    }


    private void paintBar(Graphics g) {
        Skin.validateThread();

        if (progressBar == null) {
            return;
        }

        // Get the base component dimensions
        Rectangle bounds = progressBar.getBounds();
        // The graphics context paints in this panel's coordinates, so the container's offset is
        // added to the bar's bounds.
        bounds.x += container.getX();
        bounds.y += container.getY();
        ComponentButton button = (ComponentButton) progressBar.getComponentTemplate();

        // Calculate how many segments to fill in
        int totalLevel = level;

        // With a total of 0, only level counts. Each fraction of the total is weighted (done by 8,
        // failed by 40, skipped by 32), and the sum is truncated once. For example, level 20,
        // total 10, done 5, failed 1 and skipped 0 give 20 + (int)(0.8*(5.0+5.0+0.0)) = 28.
        if (total > 0) {
            double factor = 0.8;
            double donePercent = (done * 10.0) / total;
            double failedPercent = (failed * 50.0) / total;
            double skippedPercent = (skipped * 40.0) / total;
            totalLevel += (int) ((factor * donePercent) +
                (factor * failedPercent) + (factor * skippedPercent));
        }

        // Partial segments are dropped, so 28 points give 5 segments.
        int segments = totalLevel / 5;

        // Set ready to paste segments
        int pasteX = bounds.x + button.getEdgeClip()[0];
        int pasteY = bounds.y;

        // Draw one fill image per segment
        for (int i = 0; i < segments; i++) {
            // Segments are laid left to right without gaps, each one fill-image width past the
            // previous one.
            g.drawImage(fillImage.getImage(),
                pasteX + (i * fillImage.getIconWidth()), pasteY, null);
        }
    }
}
