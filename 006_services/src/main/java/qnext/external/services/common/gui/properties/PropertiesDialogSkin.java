/*
 * Holds the string keys for the properties dialog and its widgets; each widget key is the dialog
 * name, a dot, then the part, so TABLE is "PROPERTIES_DLG.Table".
 */
package qnext.external.services.common.gui.properties;

import qnext.external.services.common.gui.skin.SkinKeys;

public class PropertiesDialogSkin extends SkinKeys {
    public static final String DIALOG_NAME = "PROPERTIES_DLG";
    static final String PREFIX = DIALOG_NAME + ".";

    public static final String TABLE = PREFIX + "Table";
    public static final String FILE_NAME_LABEL = PREFIX + "FileName.Label";
    public static final String IMAGE = PREFIX + "image";

    public static final String OK_BUTTON = PREFIX + "OK.button";
    public static final String CANCEL_BUTTON = PREFIX + "Cancel.button";
    public static final String UPDATE_BUTTON = PREFIX + "Update.button";
}
