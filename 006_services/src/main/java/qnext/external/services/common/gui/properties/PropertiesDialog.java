/*
 * A skinned properties dialog: the folder, skin name and file name tell the base class which
 * layout to load, and the PropertiesDialogSkin keys name its widgets. Once loaded, onLoaded finds
 * the table, file-name label, image and OK, Update and Cancel buttons by key and keeps them in
 * fields for the getters, so each of those getters returns null until then. The dirty flag is only
 * stored and returned here.
 */
package qnext.external.services.common.gui.properties;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTable;

import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.SkinToolbarBase;

public class PropertiesDialog extends SkinToolbarBase {
    private static final String resourcePackage = "qnext/external/services/common";
    private static final String propertiesFileName = "properties.xml";

    private InstanceTable table;
    private InstanceLabel fileNameLabel;
    private InstanceImage image;
    private InstanceButton okButton;
    private InstanceButton cancelButton;
    private InstanceButton updateButton;

    private boolean dirty;

    /**
     * Each dialog owns its own key set, and getSkinKeys hands out this instance.
     */
    private PropertiesDialogSkin skin = new PropertiesDialogSkin();

    public String getSkinFolder() {
        return resourcePackage;
    }

    public String getSkinName() {
        return PropertiesDialogSkin.DIALOG_NAME;
    }

    public String getSkinFileName() {
        return propertiesFileName;
    }

    @Override
    public SkinKeys getSkinKeys() {
        return skin;
    }

    @Override
    protected void onLoaded() {
        // The base class's own loading runs first, and the lookups below follow it.
        super.onLoaded();

        // Each cast assumes the skin gives that key a widget of the matching type; a different
        // type throws ClassCastException here.
        table = (InstanceTable) findComponent(PropertiesDialogSkin.TABLE);
        fileNameLabel = (InstanceLabel) findComponent(PropertiesDialogSkin.FILE_NAME_LABEL);
        image = (InstanceImage) findComponent(PropertiesDialogSkin.IMAGE);

        okButton = (InstanceButton)findComponent(PropertiesDialogSkin.OK_BUTTON);
        updateButton = (InstanceButton)findComponent(PropertiesDialogSkin.UPDATE_BUTTON);
        cancelButton = (InstanceButton)findComponent(PropertiesDialogSkin.CANCEL_BUTTON);
    }

    public InstanceTable getTable() {
        return table;
    }

    public InstanceLabel getFileNameLabel() {
        return fileNameLabel;
    }

    public InstanceImage getImage() {
        return image;
    }

    public InstanceButton getOkButton() {
        return okButton;
    }

    public InstanceButton getCancelButton() {
        return cancelButton;
    }

    public InstanceButton getUpdateButton() {
        return updateButton;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
