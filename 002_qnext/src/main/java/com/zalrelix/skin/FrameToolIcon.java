package com.zalrelix.skin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Tool frame icon descriptor.
 *
 * A frame icon descriptor defines data used to instantiate an icon
 * for a frame.
 */
public class FrameToolIcon extends FrameComponent
{
    private Transition        transition;         // ref to a ComponentTransition
    private boolean           toggle;             // toggle button
    private int               vKey;               // virtual key code for this button
    private char              mnemonic;           // ascii mnemonic for the button
    private ImageIcon         iconImage;          // button normal image
    private int               iconImageCount;     // number of frames of image
    /**
     * Four entries in fixed order: normal, rollover, pushed, disabled. Each defaults to frame 0.
     */
    private int[]             iconImageIndices;   // icon image
    private boolean           showClipped;        // allow icon to be clipped?

    public FrameToolIcon()
    {
        super();
        this.toggle = false;
        this.vKey = 0;
        this.mnemonic = 0;
        this.iconImage = null;
        // Defaults to one frame. output() divides the image height by this count, so a count of 0
        // would throw.
        this.iconImageCount = 1;
        this.iconImageIndices = new int[] {0,0,0,0};
        this.showClipped = true;
        this.transition = null;
    }

    public void output()
    {
        super.output();
        // The mnemonic takes precedence over the virtual key, so only one of the two is printed.
        if (mnemonic != 0) {
            System.out.println("\t\tMnemonic: "+mnemonic);
        } else if (vKey != 0) {
            System.out.println("\t\tVirtual Mnemonic: "+vKey);
        }
        System.out.println("\t\tToggle Button: "+toggle);
        System.out.println("\tIcon Image: "+iconImage);
        if (iconImage != null) {
            System.out.println("\tIcon Image width: "+iconImage.getIconWidth());
            System.out.println("\tIcon Image height: "+iconImage.getIconHeight());
            // Frames are stacked vertically. For example, a 64-pixel-high image with 4 frames
            // gives 16-pixel frames.
            System.out.println("\tIcon Frame height: "+iconImage.getIconHeight()/iconImageCount);
        }
        System.out.println("\tIcon Image Frames: "+iconImageCount);
        System.out.println("\tIcon Image Indices:\n\t\t"
                            +"Normal-"+iconImageIndices[0]+"\n\t\t"
                            +"Rollover-"+iconImageIndices[1]+"\n\t\t"
                            +"Pushed-"+iconImageIndices[2]+"\n\t\t"
                            +"Disabled-"+iconImageIndices[3]);
        System.out.println("");
    }

    // Creation / destruction

    protected void realizeInstance(SkinFrame skinFrame, JComponent component) throws SkinException
    {
        ComponentTemplate template = skinFrame.getSkin().findTemplate(getTemplate());
        if (template == null) {
            throw new SkinException("Unknown template ID: "+getTemplate());
        }
        if (!(template instanceof ComponentToolIcon)) {
            throw new SkinException("ComponentToolIcon expected: found "+template.getClass());
        }
        InstanceQuery instance = null;
        // A toggle flag selects a toggle icon. Both kinds of instance use the same template and
        // insets.
        if (toggle) {
            instance = new InstanceToggleIcon(skinFrame, (ComponentToolIcon)template,
                                            this,  getBorderInsets(skinFrame.getSkin(), template));
        } else {
            instance = new InstanceToolIcon(skinFrame, (ComponentToolIcon)template,
                                            this,  getBorderInsets(skinFrame.getSkin(), template));
        }
        setSkinBounded(true);
        realizeParent(component, instance);
        realizeComponent(skinFrame.getSkin(), instance, template);
    }

    // Attribute setters / getters

    /**
    * Return the transition for this icon.
    *
    * @return Transition assigned to this icon.
    */
    public Transition getTransition()
    {
        return transition;
    }

    /**
    * Set the transition for this icon.
    *
    * @param transition Transition to assign to this icon.
    */
    protected void setTransition(Transition transition)
    {
        this.transition = transition;
    }

    /**
    * Return the mnemonic for this icon.
    *
    * @return char containing the ASCII mnemonic for this icon.
    */
    public char getMnemonic()
    {
        return mnemonic;
    }

    /**
    * Set the mnemonic for this icon.
    *
    * @param mnemonic char containing the ASCII mnemonic for this icon.
    */
    protected void setMnemonic(char mnemonic)
    {
        this.mnemonic = mnemonic;
    }

    /**
    * Return the virtual key for this icon.
    *
    * @return int containing the virtual key for this icon.
    */
    public int getVKey()
    {
        return vKey;
    }

    /**
    * Set the virtual key for this icon.
    *
    * @param vKey int containing the virtual key for this icon.
    */
    protected void setVKey(int vKey)
    {
        this.vKey = vKey;
    }

    /**
    * Return the toggle flag attribute defined by the app for this component.
    *
    * @return boolean containing the defined toggle flag attribute.
    */
    public boolean getToggle()
    {
        return toggle;
    }

    /**
    * Set the toggle flag attribute defined by the app for this component.
    *
    * @param flag boolean containing the defined toggle flag attribute.
    */
    public void setToggle(boolean flag)
    {
        toggle = flag;
    }

    /**
    * Return the clip flag attribute defined by the app for this component.
    *
    * @return boolean containing the defined clip flag attribute.
    */
    public boolean getShowClipped()
    {
        return showClipped;
    }

    /**
    * Set the clip flag attribute defined by the app for this component.
    *
    * @param flag boolean containing the defined clip flag attribute.
    */
    public void setShowClipped(boolean flag)
    {
        showClipped = flag;
    }

    /**
    * Return the icon image for the icon.
    *
    * @return ImageIcon containing the defined icon image.
    */
    public ImageIcon getIconImage()
    {
        return iconImage;
    }

    /**
    * Set the icon image for the icon.
    *
    * @param serialImage byte array containing the serialized icon image.
    */
    protected void setIconImage(byte[] serialImage)
    {
        if (serialImage != null)
            iconImage = Skin.findImage(serialImage);
    }

    /**
    * Return the icon image frame count for the component
    *
    * @return Icon image frame count for  the component
    */
    public int getIconImageCount()
    {
        return iconImageCount;
    }

    /**
    * Set the icon image frame count for the component
    *
    * @param count Icon image frame count for  the component
    */
    protected void setIconImageCount(int count)
    {
        iconImageCount = count;
    }

    /**
    * Return the index of the icon image for the icon.
    *
    * @param index int image index identifier.
    * @return Index of the icon image.
    */
    public int getIconImageIndex(int index)
    {
        // Out-of-range indices return -1 instead of throwing.
        if ((index<0) || (index>=iconImageIndices.length)) return -1;
        return iconImageIndices[index];
    }

    /**
    * Set the index of the icon image for the icon.
    *
    * @param index int image index id.
    * @param value Index of the icon image.
    */
    protected void setIconImageIndex(int index, int value)
    {
        // Out-of-range indices are silently ignored.
        if ((index<0) || (index>=iconImageIndices.length)) return;
        iconImageIndices[index] = value;
    }

}
