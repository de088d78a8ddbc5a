package qnext.external.services.common.gui.border;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Static methods to create borders that resemble highlight insets for cells.
 * 
 *
 */
public class FocusBorders {

    private static final int PADDING = 5;
    private static Color focusColor;

    static {
        // The color comes from the current look and feel once, at class load; if that border is
        // not a LineBorder the color stays null.
        Border b = UIManager.getBorder("Table.focusCellHighlightBorder");
        if (b instanceof LineBorder) {
            focusColor = ((LineBorder) b).getLineColor();
        }
    }

    /*
     * No constructor
     */
    private FocusBorders() {
    }

    /**
     * @return New border that does not open any side.
     */
    public static SidedLineBorder createBorder() {
        // Top and bottom insets are 0 and the sides get PADDING, matching createEmptyBorder, so
        // switching borders keeps cell content in place.
        return new SidedLineBorder(focusColor, 0, PADDING, 0, PADDING);
    }

    /**
     * @return New border with the right side open.
     */
    public static SidedLineBorder createRightOpen() {
        SidedLineBorder b = createBorder();
        b.setRightOpen(true);
        return b;
    }

    /**
     * @return New border that does open both sides.
     */
    public static SidedLineBorder createOpen() {
        SidedLineBorder b = createBorder();
        b.setLeftOpen(true);
        b.setRightOpen(true);
        return b;
    }

    /**
     * @return New border with the left side open.
     */
    public static SidedLineBorder createLeftOpen() {
        SidedLineBorder b = createBorder();
        b.setLeftOpen(true);
        return b;
    }

    /**
     * @return Empty border for left and right padding.
     */
    public static Border createEmptyBorder() {
        return new EmptyBorder(0, PADDING, 0, PADDING);
    }

}
