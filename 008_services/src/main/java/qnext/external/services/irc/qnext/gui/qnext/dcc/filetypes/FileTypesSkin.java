/*
 * Singleton skin descriptor for the DCC file-filter edit form. It names the skin, ties it to the
 * IRC service configuration and builds the four component lookup keys from its key prefix.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filetypes;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

class FileTypesSkin extends SkinComponentBase
{
    /*
      ComboBox
        Behavior
      Label
        EvaluatedPath
      TextField
        FileTypes
        Path
    */

    final String fileTypesKey = getKeyPrefix() + "TextField.FileTypes";
    /**
     * Each key is built once per instance, by appending the component type and name to the prefix
     * from getKeyPrefix().
     */
    final String pathKey = getKeyPrefix() + "TextField.Path";
    final String evaluatedPathKey = getKeyPrefix() + "Label.EvaluatedPath";
    final String behaviorKey = getKeyPrefix() + "ComboBox.Behavior";

    private static FileTypesSkin instance;

    private FileTypesSkin()
    {
        super( 1 );
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    static synchronized FileTypesSkin getInstance()
    {
        if ( null == instance )
        {
            instance = new FileTypesSkin();
        }

        return instance;
    }

    @Override
    protected BaseService getService()
    {
        return IrcConfig.getInstance();
    }

    @Override
    protected String getSkinName()
    {
        return "DCCFileFiltersEdit";
    }
}
