/*
 * A serializable bean of four boolean flags, an index and a font face. The flags start false, the
 * index at -1 and the font face empty, and nothing here checks or links the values.
 */
package com.bravirel.jbuddy.auth;

import java.io.Serializable;

/**
 * Takes the formatting that plain text cannot carry: the flags of the last
 * run, its colour and its font.
 */
public class OutputSink implements Serializable
{
    private boolean flag201;
    private boolean flag202;
    private boolean flag203;
    private boolean flag206;
    /**
     * Holds -1 until a caller sets an index.
     */
    private int firstIndex = -1;
    private String fontFace = "";

    public void setFlag201(boolean value)
    {
        flag201 = value;
    }

    public boolean isFlag201()
    {
        return flag201;
    }

    public void setFlag202(boolean value)
    {
        flag202 = value;
    }

    public boolean isFlag202()
    {
        return flag202;
    }

    public void setFlag203(boolean value)
    {
        flag203 = value;
    }

    public boolean isFlag203()
    {
        return flag203;
    }

    public void setFlag206(boolean value)
    {
        flag206 = value;
    }

    public boolean isFlag206()
    {
        return flag206;
    }

    public void setFirstIndex(int value)
    {
        firstIndex = value;
    }

    public int getFirstIndex()
    {
        return firstIndex;
    }

    public void setFontFace(String value)
    {
        fontFace = value;
    }

    public String getFontFace()
    {
        return fontFace;
    }
}
