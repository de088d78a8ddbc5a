/*
 * Skin-loaded form whose file-types field, path field, evaluated-path label and behavior combo box
 * are found by the keys FileTypesSkin builds once the layout has loaded. Its setters turn null
 * text into an empty string, and behavior is exchanged as the combo's selected index.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filetypes;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTextField;

import javax.swing.event.DocumentListener;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

class FileTypesPanel extends XmlSkinLayout
{
    private InstanceTextField fileTypesField;
    private InstanceTextField pathField;
    private InstanceLabel evaluatedPathLabel;
    private InstanceComboBox behaviorCombo;

    @Override
    protected SkinComponentBase createTemplate()
    {
        // The shared singleton provides both the layout template and, through getSkinKeys in
        // onLoaded, the keys used to find components.
        return FileTypesSkin.getInstance();
    }

    @Override
    protected void onLoaded()
    {
        super.onLoaded();
        // The component fields stay null until this runs, so no accessor below may be used before
        // the skin has loaded.
        FileTypesSkin skin = (FileTypesSkin)getSkinKeys();

        fileTypesField = (InstanceTextField)findComponent( skin.fileTypesKey );
        pathField = (InstanceTextField)findComponent( skin.pathKey );
        evaluatedPathLabel = (InstanceLabel)findComponent( skin.evaluatedPathKey );
        behaviorCombo = (InstanceComboBox)findComponent( skin.behaviorKey );
    }

    void focusFileTypes()
    {
        fileTypesField.requestFocus();
    }

    void setFileTypesEnabled( boolean isEnabled )
    {
        fileTypesField.setEnabled( isEnabled );
    }

    String getFileTypes()
    {
        return fileTypesField.getText();
    }

    String getPath()
    {
        return pathField.getText();
    }

    /**
     * FileTypesDialog compares this index with 1 to decide whether a path is required.
     */
    int getBehavior()
    {
        return behaviorCombo.getSelectedIndex();
    }

    String getEvaluatedPath()
    {
        return evaluatedPathLabel.getText();
    }

    void setFileTypes( String fileTypes )
    {
        if ( fileTypes == null )
        {
            fileTypes = "";
        }

        fileTypesField.setText( fileTypes );
    }

    void setPath( String path )
    {
        if ( path == null )
        {
            path = "";
        }

        pathField.setText( path );
    }

    void setBehavior( int behavior )
    {
        behaviorCombo.setSelectedIndex( behavior );
    }

    void setEvaluatedPath( String evaluatedPath )
    {
        if ( evaluatedPath == null )
        {
            evaluatedPath = "";
        }

        evaluatedPathLabel.setText( evaluatedPath );
    }

    /**
     * The listener is attached to the field's document, so setPath calls notify it as well as
     * typing does.
     */
    void addPathListener( DocumentListener listener )
    {
        pathField.getDocument().addDocumentListener( listener );
    }

    void removePathListener( DocumentListener listener )
    {
        pathField.getDocument().removeDocumentListener( listener );
    }
}
