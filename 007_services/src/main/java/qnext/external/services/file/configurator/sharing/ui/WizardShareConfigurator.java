/*
 * One lazily created set of share component IDs for the wizard skin.
 */
package qnext.external.services.file.configurator.sharing.ui;

public class WizardShareConfigurator extends ShareComponentIds {

    private static WizardShareConfigurator instance;

    private WizardShareConfigurator() {
        super();
    }

    /**
     * Singleton instance
     */
    public static synchronized WizardShareConfigurator getInstance() {
        // Being synchronized, concurrent first calls still create only one instance.
        if (null == instance) {
            instance = new WizardShareConfigurator();
        }

        return instance;
    }

    @Override
    protected String getSkinName() {
        return "_WIZARD";
    }

}
