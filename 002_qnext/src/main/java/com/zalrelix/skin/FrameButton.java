/*
 * Describes one button placed in a frame and turns it into a live control. realizeInstance looks
 * up the template named by getTemplate in the frame's skin and requires it to be a
 * ComponentButton. It then builds an InstanceToggleButton or an InstanceButton, depending on the
 * toggle flag, passing the template, this description and the border insets. Finally it marks the
 * component as skin bounded and runs the inherited realizeParent and realizeComponent steps. The
 * other members hold the mnemonic, the virtual key, the default-button and toggle flags, an icon
 * image strip with its frame count and four state indices, and an optional Transition.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Represents a frame button.
 */
public class FrameButton extends FrameComponent
{
    // ---------------------------------------- Instance Fields ----------------------------------------
    private int vKey;
    /**
     * '\0' means no mnemonic; output then falls back to vKey when that is non-zero.
     */
    private char mnemonic;
    private boolean defaultButton;
    private boolean toggle;
    private ImageIcon iconImage;
    /**
     * Starts at 1, so output's frame height equals the whole icon height until a count is set.
     */
    private int iconImageCount;
    /**
     * Frame numbers for the normal, rollover, pushed and disabled states, at indices 0 to 3.
     */
    private int iconImageIndices[];
    private Transition transition;

    // ---------------------------------------- FrameButton ---------------------------------------------
    public FrameButton()
    {
        super();

        vKey           = 0;
        mnemonic       = '\0';

        defaultButton  = false;
        toggle         = false;
        iconImage      = null;
        iconImageCount = 1;
        iconImageIndices = new int[] { 0, 0, 0, 0 };

        transition  = null;
    }

    // ---------------------------------------- output ----------------------------------------------------
    public void output()
    {
        super.output();

        // A character mnemonic takes precedence; vKey is printed only when no mnemonic is set.
        if (mnemonic != '\0')
        {
            System.out.println("\t\tMnemonic: " + mnemonic);
        }
        else
        if (vKey != 0)
        {
            System.out.println("\t\tVirtual Mnemonic: " + vKey);
        }

        System.out.println("\t\tDefault Button: " + defaultButton);
        System.out.println("\t\tToggle Button: " + toggle);
        System.out.println("\tIcon Image: " + iconImage);
        if (iconImage != null)
        {
            System.out.println("\tIcon Image width: " + iconImage.getIconWidth());
            System.out.println("\tIcon Image height: " + iconImage.getIconHeight());
            // For example, a 64-pixel-tall icon with 4 frames prints 16.
            System.out.println("\tIcon Frame height: " + (iconImage.getIconHeight() / iconImageCount));
        }
        System.out.println("\tIcon Image Frames: " + iconImageCount);

        System.out.println("\tIcon Image Indices:\n\t\tNormal-" + iconImageIndices[0] +
                           "\n\t\tRollover-" + iconImageIndices[1] +
                           "\n\t\tPushed-" + iconImageIndices[2] +
                           "\n\t\tDisabled-" + iconImageIndices[3]);

        System.out.println("");
    }

    // -------------------------------------- realizeInstance -------------------------------------
    protected void realizeInstance(SkinFrame skinFrame, JComponent parentPanel)
        throws SkinException
    {
        // first find the button template
        ComponentTemplate template = skinFrame.getSkin().findTemplate(getTemplate());
        // A missing template stops realization with a SkinException that names the ID.
        if (template == null)
        {
            throw new SkinException("Unknown template ID: " + getTemplate());
        }

        // verify it is a button template
        if (!(template instanceof ComponentButton))
        {
            throw new SkinException("ComponentButton expected: found " + template.getClass());
        }

        // create the button instance
        InstanceQuery instantrf = null;
        // The toggle flag in effect at this point picks the instance class; changing it afterward
        // does not alter the instance already created.
        if (toggle)
        {
            instantrf = new InstanceToggleButton(
                skinFrame, (ComponentButton)template, this,
                getBorderInsets(skinFrame.getSkin(), template));
        }
        else
        {
            instantrf = new InstanceButton(
                skinFrame, (ComponentButton)template, this,
                getBorderInsets(skinFrame.getSkin(), template));
        }

        // do common actions
        this.setSkinBounded(true);
        // The instance is attached to the parent first, then given its component settings from the
        // skin and the template.
        realizeParent(parentPanel, instantrf);
        realizeComponent(skinFrame.getSkin(), instantrf, template);
    }

    // -------------------------------------------- getTransition -----------------------------------------
    public Transition getTransition()
    {
        return transition;
    }

    // ---------------------------------------------- setTransition ----------------------------------------
    protected void setTransition(Transition t)
    {
        transition = t;
    }

    // -------------------------------------------- getMnemonic -------------------------------------------
    public char getMnemonic()
    {
        return mnemonic;
    }

    // -------------------------------------------- setMnemonic -------------------------------------------
    protected void setMnemonic(char mnemonic)
    {
        this.mnemonic = mnemonic;
    }

    // ------------------------------------------- getVKey -------------------------------------------
    public int getVKey()
    {
        return vKey;
    }

    // -------------------------------------------- setVKey -------------------------------------------
    protected void setVKey(int v)
    {
        vKey = v;
    }

    // --------------------------------------------- getDefaultButton ------------------------------------
    public boolean getDefaultButton()
    {
        return defaultButton;
    }

    // ------------------------------------------------ setDefaultButton --------------------------------
    protected void setDefaultButton(boolean defaultButton)
    {
        this.defaultButton = defaultButton;
    }

    // ------------------------------------------------ getToggle --------------------------------
    public boolean getToggle()
    {
        return toggle;
    }

    // ------------------------------------------------ setToggle --------------------------------
    public void setToggle(boolean toggle)
    {
        this.toggle = toggle;
    }

    // --------------------------------------------- getIconImage ----------------------------------
    public ImageIcon getIconImage()
    {
        return iconImage;
    }

    // ----------------------------------------- setIconImage ---------------------------------------
    protected void setIconImage(byte b[])
    {
        // A null array leaves the current icon in place.
        if (b != null)
        {
            iconImage = Skin.findImage(b);
        }
    }

    // ------------------------------------------- getIconImageCount -----------------------------------
    public int getIconImageCount()
    {
        return iconImageCount;
    }

    // ------------------------------------------------- setIconImageCount --------------------------------
    protected void setIconImageCount(int value)
    {
        iconImageCount = value;
    }

    // ------------------------------------------------ getIconImageIndex ----------------------------------
    public int getIconImageIndex(int index)
    {
        // Returns -1 for any index outside 0 to 3.
        if (index < 0 ||
            index >= iconImageIndices.length)
        {
            return -1;
        }
        return iconImageIndices[index];
    }

    // -------------------------------------------------- setIconImageIndex ---------------------------------
    protected void setIconImageIndex(int index, int value)
    {
        // Writes outside 0 to 3 are ignored.
        if (index < 0 ||
            index >= iconImageIndices.length)
        {
            return;
        }
        iconImageIndices[index] = value;
    }
}
