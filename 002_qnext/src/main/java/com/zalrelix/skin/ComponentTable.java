/*
 * Holds the look settings of a table template, on top of the name and attributes kept by
 * ComponentTemplate. These are the selection and title colors, the title font, the title border ID
 * and antialias flag, the grid line color, whether vertical and horizontal grid lines show, and
 * the spacing between cells. Each value has a public getter and a protected setter that stores it
 * as given. The constructor supplies defaults, so the getters return usable values before any
 * setter runs. output prints the base template's lines, then the font, the border, each color as
 * red.green.blue, the two grid flags and the spacing, ending with a blank line.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Template for a table.
 */
public class ComponentTable extends ComponentTemplate
{
    // ---------------------------- Instance Fields --------------------------
    private Color selectForeground, selectBackground, titleForeground, titleBackground;
    /**
     * Only stored and read back here; output does not print it.
     */
    private boolean titleAntialias;
    /**
     * Color of the grid lines; the default light gray prints as 192.192.192.
     */
    private Color gridColor;
    private boolean showVertical, showHorizontal;
    /**
     * A single Dimension whose width and height the X and Y setters change in place, so the object
     * itself is never replaced after construction.
     */
    private Dimension intercellSpacing;
    private Font titleFont;
    /**
     * Border ID kept as a string, printed by output as "Title Border".
     */
    private String titleBorder;

    // --------------------------- ComponentTable ----------------------------
    public ComponentTable()
    {
        // Both the selection and the title default to black text on white.
        selectForeground = Color.black;
        selectBackground = Color.white;
        titleForeground = Color.black;
        titleBackground = Color.white;
        titleAntialias = false;
        gridColor = Color.lightGray;
        showVertical = true;
        showHorizontal = true;
        // One pixel of spacing in each direction until set.
        intercellSpacing = new Dimension(1, 1);
        // Stays null until setTitleFont is called; output reads its name, style and size.
        titleFont = null;
        titleBorder = null;
    }

    // ------------------------------- output --------------------------------
    public void output()
    {
        super.output();

        // The style prints as Font's integer style value, for example 1 for bold.
        System.out.println("\tTitle Font: '" + titleFont.getName() +
                           "' Style: " + titleFont.getStyle() +
                           " Size: " + titleFont.getSize());

        System.out.println("\tTitle Border: " + titleBorder);

        // Colors print as their components joined by dots; white, for example, gives 255.255.255.
        System.out.println("\tSelection Foreground: " + selectForeground.getRed() + "." +
                                                        selectForeground.getGreen() + "." +
                                                        selectForeground.getBlue());

        System.out.println("\tSelection Background: " + selectBackground.getRed() + "." +
                                                        selectBackground.getGreen() + "." +
                                                        selectBackground.getBlue());

        System.out.println("\tTitle Foreground: " + titleForeground.getRed() + "." +
                                                    titleForeground.getGreen() + "." +
                                                    titleForeground.getBlue());

        System.out.println("\tTitle Background: " + titleBackground.getRed() + "." +
                                                    titleBackground.getGreen() + "." +
                                                    titleBackground.getBlue());

        System.out.println("\tGrid Color: " + gridColor.getRed() + "." +
                                              gridColor.getGreen() + "." +
                                              gridColor.getBlue());

        System.out.println("\tHorizontal Lines: " + showHorizontal);
        System.out.println("\tVertical Lines: " + showVertical);
        System.out.println("\tIntercell Spacing: " + intercellSpacing.width + "," + intercellSpacing.height);

        System.out.println("");
    }

    // ---------------------------------- getSelectForeground ----------------------------------
    public Color getSelectForeground()
    {
        return selectForeground;
    }

    // --------------------------------- setSelectForeground -----------------------------------
    protected void setSelectForeground(Color c)
    {
        selectForeground = c;
    }

    // ---------------------------------- getSelectBackground ----------------------------------
    public Color getSelectBackground()
    {
        return selectBackground;
    }

    // --------------------------------- setSelectBackground -----------------------------------
    protected void setSelectBackground(Color c)
    {
        selectBackground = c;
    }

    // ---------------------------------- getTitleForeground ----------------------------------
    public Color getTitleForeground()
    {
        return titleForeground;
    }

    // --------------------------------- setTitleForeground -----------------------------------
    protected void setTitleForeground(Color c)
    {
        titleForeground = c;
    }

    // ---------------------------------- getTitleBackground ----------------------------------
    public Color getTitleBackground()
    {
        return titleBackground;
    }

    // --------------------------------- setTitleBackground -----------------------------------
    protected void setTitleBackground(Color c)
    {
        titleBackground = c;
    }

    // ---------------------------------- getGridColor ----------------------------------
    public Color getGridColor()
    {
        return gridColor;
    }

    // --------------------------------- setGridColor -----------------------------------
    protected void setGridColor(Color c)
    {
        gridColor = c;
    }

    // ---------------------------------- getShowVertical ----------------------------------
    public boolean getShowVertical()
    {
        return showVertical;
    }

    // --------------------------------- setShowVertical -----------------------------------
    protected void setShowVertical(boolean b)
    {
        showVertical = b;
    }

    // ------------------------------ getShowHorizontal -------------------------------
    public boolean getShowHorizontal()
    {
        return showHorizontal;
    }

    // ---------------------------------- setShowHorizontal ----------------------------------
    protected void setShowHorizontal(boolean b)
    {
        showHorizontal = b;
    }

    // ---------------------------------- getIntercellSpacingX ----------------------------------
    public int getIntercellSpacingX()
    {
        return intercellSpacing.width;
    }

    // --------------------------------- setIntercellSpacingX -----------------------------------
    protected void setIntercellSpacingX(int d)
    {
        // Writes straight into the shared Dimension, leaving the height untouched.
        intercellSpacing.width = d;
    }

    // ---------------------------------- getIntercellSpacingY ----------------------------------
    public int getIntercellSpacingY()
    {
        return intercellSpacing.height;
    }

    // --------------------------------- setIntercellSpacingY -----------------------------------
    protected void setIntercellSpacingY(int d)
    {
        // Writes the height only, leaving the width as it was.
        intercellSpacing.height = d;
    }

    // ----------------------------------- getTitleFont ---------------------------------
    public Font getTitleFont()
    {
        return titleFont;
    }

    // ---------------------------------- setTitleFont ----------------------------------
    protected void setTitleFont(Font f)
    {
        titleFont = f;
    }

    // ---------------------------------- getTitleBorder ----------------------------------
    public String getTitleBorder()
    {
        return titleBorder;
    }

    // ---------------------------------- getTitleAntialias ----------------------------------
    public boolean getTitleAntialias()
    {
        return titleAntialias;
    }

    // ---------------------------------- setTitleAntialias ----------------------------------
    protected void setTitleAntialias(boolean f)
    {
        titleAntialias = f;
    }

    // ---------------------------------- setTitleBorder ----------------------------------
    protected void setTitleBorder(String b)
    {
        titleBorder = b;
    }
}
