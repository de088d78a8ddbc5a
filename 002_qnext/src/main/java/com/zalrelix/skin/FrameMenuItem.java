/*
 * Holds a menu item's settings (mnemonic or virtual key, shortcut keystroke, three images and a
 * check-box flag), filled in through the protected setters and read back through the getters.
 * Realizing it adds no Swing component, so the getters are its only output. getKeyStroke builds a
 * KeyStroke on demand from the stored key code and modifier, and getIconImage falls back to an
 * image looked up by the item's ID.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * @see FrameComponent
 * 
 */
public class FrameMenuItem extends FrameComponent {
    /**
     * Zero means unset; output prints vKey only when no character mnemonic is set.
     */
    private int vKey = 0;
    private char mnemonic = 0;
    private ImageIcon iconImage = null;
    private ImageIcon alternateImage = null;
    private ImageIcon selectionImage = null;
    private boolean checkBox = false;
    // KeyStroke properties
    private int keystrokeKey = 0;
    private int keystrokeModifier = 0;

    /**
     * Outputs the contents of the frame to the console. Used for debugging.
     */
    public void output() {
        super.output();
        // A nonzero mnemonic takes precedence, so a vKey set alongside it is not printed.
        if (mnemonic != 0) {
            System.out.println("\t\tMnemonic: " + mnemonic);
        }
        else if (vKey != 0) {
            System.out.println("\t\tVirtual Mnemonic: " + vKey);
        }
        System.out.println("\tIcon Image: " + iconImage);
        if (iconImage != null) {
            System.out.println("\tIcon Image width: " + iconImage.getIconWidth());
            System.out.println("\tIcon Image height: " + iconImage.getIconHeight());
            System.out.println("\tIcon Image height: " + iconImage.getIconHeight());
        }
        System.out.println("");
    }

    /**
     * Does nothing for menu items.
     * 
     * @param frame The SkinFrame
     * @param parent The javax.swing.JComponent parent
     */
    protected void realizeInstance(SkinFrame frame, JComponent parent)
            throws SkinException {
    }

    public KeyStroke getKeyStroke() {
        // A key code of 0 means no shortcut, so a modifier set on its own yields null; for
        // example, key 0 with any modifier returns null.
        if (getKeystrokeKey() == 0) {
            return null;
        }
        return KeyStroke.getKeyStroke(getKeystrokeKey(), getKeystrokeModifier());
    }

    public int getKeystrokeKey() {
        return keystrokeKey;
    }

    protected void setKeystrokeKey(int keyCode) {
        keystrokeKey = keyCode;
    }

    public int getKeystrokeModifier() {
        return keystrokeModifier;
    }

    protected void setKeystrokeModifier(int modifier) {
        keystrokeModifier = modifier;
    }

    public char getMnemonic() {
        return mnemonic;
    }

    protected void setMnemonic(char mnemonic) {
        this.mnemonic = mnemonic;
    }

    public int getVKey() {
        return vKey;
    }

    protected void setVKey(int vKey) {
        this.vKey = vKey;
    }

    public ImageIcon getIconImage() {
        // default to the image looked up by this item's ID
        if (iconImage == null)
            iconImage = Skin.findImage(getID(), true);
        return iconImage;
    }

    protected void setIconImage(byte[] iconImageArr) {
        // A null array leaves the current image unchanged rather than clearing it.
        if (iconImageArr != null)
            iconImage = Skin.findImage(iconImageArr);
    }

    public ImageIcon getAlternateImage() {
        return alternateImage;
    }

    protected void setAlternateImage(byte[] alternateImageArr) {
        // As with the icon, null input keeps any earlier value.
        if (alternateImageArr != null)
            alternateImage = Skin.findImage(alternateImageArr);
    }

    public ImageIcon getSelectionImage() {
        return selectionImage;
    }

    protected void setSelectionImage(byte[] selectionImageArr) {
        if (selectionImageArr != null)
            selectionImage = Skin.findImage(selectionImageArr);
    }

    public boolean getCheckBox() {
        return checkBox;
    }

    protected void setCheckBox(boolean value) {
        checkBox = value;
    }
}
