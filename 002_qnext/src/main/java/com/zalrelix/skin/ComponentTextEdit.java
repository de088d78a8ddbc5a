/*
 * Holds the colors of a text edit template, on top of the name and attributes kept by
 * ComponentTemplate: the foreground and background of selected text and the background for the
 * disabled state. The constructor gives black on white and a white disabled background; protected
 * setters replace them and public getters read them. output prints the base template's lines, then
 * the two selection colors as red.green.blue.
 */
package com.zalrelix.skin;

import java.awt.Color;

/**
 * Template for a text edit component.
 */
public class ComponentTextEdit extends ComponentTemplate
{
    // ---------------------------- Instance Fields ----------------------------
    private Color selectForeground, selectBackground, disabledBackground;

    // ---------------------------- ComponentTextEdit ---------------------------
    public ComponentTextEdit()
    {
        // These defaults keep every getter returning a non-null color before any setter runs.
        selectForeground = Color.black;
        selectBackground = Color.white;
        disabledBackground = Color.white;
    }

    // ---------------------------- output ----------------------------------------------
    public void output()
    {
        super.output();

        // Each color prints as its components joined by dots, so the default black gives 0.0.0.
        System.out.println("\tSelection Foreground: " + selectForeground.getRed() + "." +
                                                        selectForeground.getGreen() + "." +
                                                        selectForeground.getBlue());

        System.out.println("\tSelection Background: " + selectBackground.getRed() + "." +
                                                        selectBackground.getGreen() + "." +
                                                        selectBackground.getBlue());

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
        this.selectForeground = c;
    }

    // ---------------------------------- getSelectBackground ----------------------------------
    public Color getSelectBackground()
    {
        return selectBackground;
    }

    // --------------------------------- setSelectBackground -----------------------------------
    protected void setSelectBackground(Color c)
    {
        this.selectBackground = c;
    }

    // ---------------------------------- getDisabledBackground ----------------------------------
    public Color getDisabledBackground()
    {
        return disabledBackground;
    }

    // --------------------------------- setDisabledBackground -----------------------------------
    protected void setDisabledBackground(Color c)
    {
        this.disabledBackground = c;
    }
}
