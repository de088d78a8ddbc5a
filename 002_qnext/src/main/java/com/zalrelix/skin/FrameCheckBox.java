/*
 * Describes one checkbox or radio button in a frame and turns it into a live control.
 * realizeInstance looks up the template named by getTemplate in the frame's skin. A missing
 * template, or one that is not a ComponentCheckBox, raises a SkinException. It builds an
 * InstanceRadioButton when radioButton is set, and an InstanceCheckBox otherwise. It then marks
 * the component as skin bounded, attaches it to the parent panel and applies the template through
 * the inherited realize steps. The fields keep a mnemonic, a virtual key, the radio flag and a
 * justification value.
 */
package com.zalrelix.skin;

import javax.swing.JComponent;

/**
 * Represents a frame checkbox.
 */
public class FrameCheckBox extends FrameComponent
{
    // ------------------------------------------ Instance Fields -----------------------------------------
    private int vKey;
    private char mnemonic;
    private boolean radioButton;
    /**
     * Integer justification, 0 by default; it is stored and printed here, and nothing in this
     * class interprets it.
     */
    private int justification;

    // ------------------------------------------- FrameCheckBox ------------------------------------------
    public FrameCheckBox()
    {
        super();

        vKey           = 0;
        mnemonic       = '\0';
        radioButton    = false;
        justification  = 0;
    }

    // ------------------------------------------ getJustification ---------------------------------------
    public int getJustification()
    {
        return justification;
    }

    // ----------------------------------------- setJustification ----------------------------------------
    public void setJustification(int justification)
    {
        this.justification = justification;
    }

    // -------------------------------------------- output ----------------------------------------------
    public void output()
    {
        super.output();

        // A set character mnemonic takes priority; the virtual key prints only when no character
        // is set and the key is non-zero.
        if (mnemonic != '\0')
        {
            System.out.println("\t\tMnemonic: " + mnemonic);
        }
        else
        if (vKey != 0)
        {
            System.out.println("\t\tVirtual Mnemonic: " + vKey);
        }

        System.out.println("\t\tRadio Button: " + radioButton);
        System.out.println("\t\tJustification: " + justification);

        System.out.println("");
    }

    // ---------------------------------------- realizeInstance --------------------------------------------
    protected void realizeInstance(SkinFrame skinFrame, JComponent parentPanel)
        throws SkinException
    {
        // first find the checkbox template
        ComponentTemplate template = skinFrame.getSkin().findTemplate(getTemplate());
        if (template == null)
        {
            throw new SkinException("Unknown template ID: " + getTemplate());
        }

        // verify it is a checkbox template
        if (!(template instanceof ComponentCheckBox))
        {
            // A template of the wrong type is reported with its class name.
            throw new SkinException("ComponentCheckBox expected: found " + template.getClass());
        }

        // create the checkbox instance
        InstanceQuery instantrf = null;
        // The flag chooses the instance class once, at realization.
        if (this.radioButton)
        {
            instantrf = new InstanceRadioButton(
                skinFrame, (ComponentCheckBox)template, this,
                getBorderInsets(skinFrame.getSkin(), template));
        }
        else
        {
            instantrf = new InstanceCheckBox(
                skinFrame, (ComponentCheckBox)template, this,
                getBorderInsets(skinFrame.getSkin(), template));
        }

        // do common actions
        this.setSkinBounded(true);
        realizeParent(parentPanel, instantrf);
        realizeComponent(skinFrame.getSkin(), instantrf, template);
    }

    // ---------------------------------------- getMnemonic -------------------------------------------------
    public char getMnemonic()
    {
        return mnemonic;
    }

    // ------------------------------------------ setMnemonic -----------------------------------------------
    protected void setMnemonic(char mnemonic)
    {
        this.mnemonic = mnemonic;
    }

    // ----------------------------------------- getVKey ----------------------------------------------
    public int getVKey()
    {
        return vKey;
    }

    // ---------------------------------------------- setVKey ---------------------------------------------
    protected void setVKey(int v)
    {
        vKey = v;
    }

    // -------------------------------- getRadioButton ------------------------------------------
    public boolean getRadioButton()
    {
        return radioButton;
    }

    // -------------------------------- setRadioButton ------------------------------------------
    public void setRadioButton(boolean radioButton)
    {
        this.radioButton = radioButton;
    }
}
