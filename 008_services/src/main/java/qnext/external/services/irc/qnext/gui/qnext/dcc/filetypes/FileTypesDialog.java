/*
 * Edits one file-filter entry (file types, target path and behavior) in a skinned child dialog of
 * a parent dialog. The constructor sets up the panel's context and installs a BrowseAction that
 * calls back into browse(). showSettings or showDefaults disables the parent, fills the fields
 * from a FileFilterItem and shows the dialog. onActivate validates the fields and on success hides
 * the dialog, re-enables the parent and forwards onActivate to the parent listener; a hide without
 * that confirmation goes through onDeactivate instead. While the path is edited, a document
 * listener resolves its macros through the context source to keep the evaluated-path label
 * current.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filetypes;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.folder.FolderChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFilterItem;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.j.DccTransferHandler;
import qnext.services.api.SkinAPI;

public class FileTypesDialog extends AbstractSkinDialogView implements BrowseCallback
{
    private SkinFrameAdapter frameListener;
    private SkinStateListener parentListener;

    private FileTypesPanel panel = new FileTypesPanel();
    private SkinDialog dialog;

    private DocumentListener documentListener;
    /**
     * Source for macro resolution; while null, typing leaves the evaluated label unchanged and
     * loadFields blanks it.
     */
    private FileFilterItem.MacroResolver contextSource;
    private FileFilterItem currentSettings;
    /**
     * Set by onActivate before hiding so the windowHidden handler can tell a confirmed close from
     * any other hide; showSettings clears it on every showing.
     */
    private boolean confirmed;

    public FileTypesDialog( SkinAPI skinAPI, SkinDialog parent, SkinStateListener parentListener )
    {
        // model is an inherited field; it is the panel's own context, so the setters below
        // configure the panel.
        model = panel.getContext();
        model.setSkinApi( skinAPI );
        model.setDialog( (JDialog)parent );
        model.setFrame( parent.getFrame() );

        // BrowseAction casts its owner to BrowseCallback, so the owner set here must be this
        // dialog.
        ApplicationActionHandler handler = new BrowseAction();
        handler.setOwner( this );
        model.setCallback( handler );

        dialog = parent;
        this.parentListener = parentListener;

        // Runs after the context is filled because it reads model for the layout and skin frame.
        initListeners();
    }

    private void initListeners()
    {
        model.getLayout().createSkinDialog();

        frameListener = new SkinFrameAdapter()
        {
            public void windowHidden()
            {
                // A confirmed close has already run onActivate, so only an unconfirmed hide is
                // reported as a deactivation.
                if ( !confirmed )
                {
                    onDeactivate();
                }
            }
        };
        model.getSkinFrame().addSkinFrameListener( frameListener );

        documentListener = new DocumentListener()
        {
            public void changedUpdate( DocumentEvent e )
            {
                updateLabel();
            }

            public void insertUpdate( DocumentEvent e )
            {
                updateLabel();
            }

            public void removeUpdate( DocumentEvent e )
            {
                updateLabel();
            }

            // Each edit resolves the whole path text again, with null for the last two arguments;
            // with no context source the label keeps its previous text.
            private void updateLabel()
            {
                if ( contextSource != null )
                {
                    String evaluatedPath = FileFilterItem.resolveMacros( contextSource, panel.getPath(), null, null );
                    panel.setEvaluatedPath( evaluatedPath );
                }
            }
        };
        panel.addPathListener( documentListener );
    }

    public void setDialogTitle( String title )
    {
        model.getSkinFrame().getSkinContentPane().setTitle( title );
    }

    public void setDialogSize( Dimension size )
    {
        // A null size leaves the dialog bounds as they are.
        if ( size != null )
        {
            Rectangle rectangle = model.getFrame().getBounds();
            // Centres the requested size on the frame, e.g. frame x=100, width 800 and size width
            // 400 give posX = 100 + (800 - 400) / 2 = 300; a size wider or taller than the frame
            // gives a position left of or above it.
            int posX = (int)(rectangle.getX() + ( rectangle.getWidth() - size.getWidth() ) / 2 );
            int posY = (int)(rectangle.getY() + ( rectangle.getHeight() - size.getHeight() ) / 2 );

            ((SkinDialog)model.getDialog()).setBounds( posX, posY, (int)size.getWidth(),
                (int)size.getHeight() );
        }
    }

    public void onUninstall()
    {
    }

    @Override
    public void dispose()
    {
        // Listener removal is queued through ComponentLayout.invokeLater while super.dispose() runs
        // straight away.
        ComponentLayout.invokeLater( new Runnable()
        {
            public void run()
            {
                // Undoes the two registrations made in initListeners.
                model.getSkinFrame().removeSkinFrameListener( frameListener );
                panel.removePathListener( documentListener );
            }
        } );

        super.dispose();
    }

    /**
     * Affects only later edits and loads; the label already on screen is not evaluated again.
     */
    public void setContextSource( FileFilterItem.MacroResolver macroResolver )
    {
        contextSource = macroResolver;
    }

    public String getFileTypes()
    {
        return panel.getFileTypes();
    }

    public String getPath()
    {
        return panel.getPath();
    }

    public int getBehavior()
    {
        return panel.getBehavior();
    }

    /**
     * Order matters: confirmed is cleared so an earlier confirmation cannot suppress onDeactivate,
     * and currentSettings must be set before loadFields reads it; the parent stays disabled until
     * onActivate succeeds or onDeactivate runs.
     */
    public final void showSettings( FileFilterItem settings, boolean isDefault )
    {
        dialog.setEnabled( false );
        confirmed = false;

        currentSettings = settings;

        loadFields();

        // The file-types field is editable only when isDefault is true, as with showDefaults; for
        // other entries it is shown but disabled.
        panel.setFileTypesEnabled( isDefault );

        panel.focusFileTypes();

        setDialogVisible( true );
    }

    public final void showDefaults()
    {
        showSettings( new FileFilterItem(), true );
    }

    /**
     * Setting the path text also fires the document listener, but the evaluated path is set
     * explicitly afterwards, so the final label comes from the code below.
     */
    private void loadFields()
    {
        panel.setFileTypes( currentSettings.getFileTypes() );
        panel.setPath( currentSettings.getPath() );
        panel.setBehavior( currentSettings.getBehavior() );

        String evaluatedPath;

        if ( contextSource != null )
        {
            evaluatedPath = currentSettings.resolvePath( contextSource, null, null );
        }
        else
        {
            // Blanks the label rather than leaving text from an earlier showing.
            evaluatedPath = "";
        }

        panel.setEvaluatedPath( evaluatedPath );
    }

    /**
     * Both fields are trimmed first; file types must be non-empty, and the path must be non-empty
     * unless the behavior index is 1. Example: types "*.txt" with path "  " fails at index 0 but
     * passes at index 1.
     */
    public void onActivate()
    {
        String fileTypes = panel.getFileTypes().trim();
        String path = panel.getPath().trim();
        int behaviour = panel.getBehavior();

        boolean isIncorrect = fileTypes.length() == 0;
        // behaviour 1 needs no path
        if ( 1 != behaviour )
        {
            isIncorrect |= path.length() == 0;
        }

        if ( isIncorrect )
        {
            // On failure the error dialog is shown and this method returns, so the dialog stays
            // open, the parent stays disabled and the parent listener hears nothing.
            IrcMessages msg = IrcMessages.initialize( model.getSkinApi().getSkin() );
            CommonDialog.createErrorDialog( model.getSkinApi(), getSkinDialog(),
                msg.getMessageById( ModeFlags.FILE_TYPES_ERROR_CAPTION ),
                msg.getMessageById( ModeFlags.FILE_TYPES_ERROR_MESSAGE ) ).show( 1, new IHideListener()
            {
                public void hidden( AbstractShowable dialog )
                {   
                }
            } );

            return;
        }

        // confirmed is set before hiding so the windowHidden handler sees it and does not also
        // call onDeactivate.
        confirmed = true;
        setDialogVisible( false );

        dialog.setEnabled( true );
        dialog.requestFocus();

        parentListener.onActivate();
    }

    /**
     * Reached from windowHidden when the dialog was not confirmed; restores the parent and
     * notifies the parent listener, leaving the typed values in the panel.
     */
    public void onDeactivate()
    {
        dialog.setEnabled( true );
        dialog.requestFocus();

        parentListener.onDeactivate();
    }

    /**
     * Discards edits by reloading from the settings last given to showSettings, so showSettings
     * must have run first.
     */
    public void reset()
    {
        loadFields();
    }

    /**
     * Picks the chooser's starting folder in order: the evaluated path if the label has text, else
     * the raw path; if that does not exist and the context source is a DccTransferHandler, its
     * download folder if that exists; otherwise no initial folder.
     */
    public void browse()
    {
        String initPath = panel.getEvaluatedPath();

        if ( initPath.length() == 0 )
        {
            initPath = panel.getPath();
        }

        File candidatePath = new File( initPath );
        File[] shares;
        if ( candidatePath.exists() )
        {
            shares = new File[] { candidatePath };
        }
        else if ( contextSource instanceof DccTransferHandler )
        {
            String dccPath = ( (DccTransferHandler)contextSource ).getDownloadPath();
            File dccFolder = new File( dccPath );
            if ( dccFolder.exists() )
            {
                shares = new File[] { dccFolder };
            }
            else
            {
                shares = null;
            }
        }
        else
        {
            shares = null;
        }

        FolderChooserDialog.showDialog( model.getSkinApi(), getSkinDialog(),
            null, false, false, false, shares, false, 1,
            new IHideListener()
            {
                // The path text changes only when the chooser was confirmed with a folder
                // selected; that change fires the document listener, which refreshes the evaluated
                // label.
                public void hidden( AbstractShowable dialog )
                {
                    FolderChooserDialog folderChooser = (FolderChooserDialog)dialog;

                    if ( folderChooser.isConfirmed() )
                    {
                        File selectedFolder = folderChooser.getChooser().getSelectedFolder();
                        if ( selectedFolder != null )
                        {
                            panel.setPath( selectedFolder.getPath() );
                        }
                    }
                }
            } );
    }
}
