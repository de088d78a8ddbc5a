/*
 * Share panel that takes the single wizard instance as its template.
 */
package qnext.external.services.file.configurator.sharing.ui;

import qnext.external.services.common.gui.skin.SkinComponentBase;

public class ShareConfigurator extends ConfigContext {

    @Override
    protected SkinComponentBase createTemplate() {
        return WizardShareConfigurator.getInstance();
    }
}
