package com.zalrelix.skin;

import javax.swing.ImageIcon;

/**
 * This class stores either an ImageIcon or the data
 * from which the icon was created.
 */
public final class ImageTableEntry {
        private byte[] data = null;     //Raw image data
        private ImageIcon icon = null;     //Image icon

        /**
         * Constructor.  At least one of the two arguments passed
         * to the constructor should not be null.  <code>data</code> and
         * <code>icon</code> should represent equivalent objects.
         *
         * @param data      Raw image data.  If this value is not null, <code>getData</code>
         *                  will return it.  For the first call to <code>getIcon</code>,
         *                  an icon will be constructed from the data.
         * @param icon      Image icon.  If this value is not null, <code>getIcon</code>
         *                  will return it and subsequent calls to <code>getIcon</code>
         *                  will return the same value.
         */
        protected ImageTableEntry(byte[] data, ImageIcon icon) {
                this.data = data;
                this.icon = icon;
        }

        /**
         * Returns a byte array containing the raw image data.
         */
        protected byte[] getData() {
        	return data;
        }

        /**
         * Returns an ImageIcon containing the image icon.  Calls to this method
         * will return the same value.  If the icon has not been constructed
         * yet, an icon will be constructed from the image data.
         */
        protected ImageIcon getIcon() {
                // Built on first request and cached, so every later call returns the same icon
                // instance.
                if (icon == null) {
                        icon = new ImageIcon(data);
                }
                return icon;
        }
}
