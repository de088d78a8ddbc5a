package com.zalrelix.common.dialog.base;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.GuiUtils;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.SwingUtilities;

import qnext.services.api.SkinAPI;

/**
 * Base class for dialogs whose GUI is defined in a skin XML file.
 */
public abstract class BasicSkinDialog extends AbstractShowable implements IAlignmentConstants
{
    /**
     * Created once by prepareShowable and reused on every later show until disposed.
     */
    private SkinDialog skinDialog;

    private final Component parentComponent;

    private final SkinAPI skinAPI;

    private String title;

    private Point location;

    private int alignment;

    protected BasicSkinDialog(SkinAPI skinAPI, Component parentComponent)
    {
        this.skinAPI = skinAPI;
        this.parentComponent = parentComponent;
    }

    /**
     * Should return the name of the XML file where the skin elements for the dialog are defined.
     */
    protected abstract String getXMLFile();

    /**
     * Should return the ID of the SkinFrame that is defined in the XML file specified in getXMLFile(). The XML file is
     * loaded only in case the ID is not found in skinAPI.
     */
    protected abstract String getFrameID();

    /**
     * Should return the default size of the dialog, used when the dialog is created.
     */
    protected abstract Dimension getDefaultSize();

    /**
     * Subclasses should override this method in order to handle skin actions of the dialog.
     * 
     * @param query
     *            the Skin instance where the action happenned
     * @param args
     *            the arguments for the action
     * @param startIndex
     *            start index in the arguments list
     */
    protected void parseAction(InstanceQuery query, String[] args, int startIndex)
    {
    }

    /**
     * Hides the dialog and then disposes it.
     */
    public void dispose()
    {
        // First make sure the dialog is hidden.
        hide();

        // Dispose the dialog in a separate EDT event. This makes sure that any currently running events related to the
        // dialog are finished.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (skinDialog != null)
                {
                    skinDialog.dispose();
                }
            }
        });
    }

    /**
     * This method dynamically changes the title of the dialog.
     */
    public final void setTitle(String title)
    {
        // Before the dialog exists the title is only stored; initGUI applies it once the dialog is
        // created.
        if (skinDialog == null)
        {
            this.title = title;
        }
        else
        {
            skinDialog.getSkinContentPane().setTitle(title);
        }
    }

    /**
     * Implemented for convenience of sub classes. Called once from prepareShowable by BasicSkinDialog.
     */
    protected void initGUI()
    {
        // If title was set with setTitle() (which could have happened before the skinDialog instantiated) then
        // make sure it is actually set.
        if (title != null)
        {
            // The dialog exists by now, so this call goes straight to the content pane instead of
            // storing the title again.
            setTitle(title);
            title = null;
        }

        // Apply a location that was set before the dialog was created.
        if (location != null)
        {
            setLocation(location.x, location.y, alignment);
            location = null;
        }
    }

    /**
     * Loads the skin extension from the given XML file.
     */
    protected void loadSkinExtension(final String xmlFile)
    {
        CommonResourceLoader.loadSkinExtension(skinAPI, this, xmlFile);
    }

    /**
     * Creates the dialog on first use and returns it.
     */
    protected SkinDialog prepareShowable()
    {
        // Frame lookup and XML loading happen only on first use; later shows return the same
        // dialog without calling initGUI again.
        if (skinDialog == null)
        {
            final String frameID = getFrameID();
            final Dimension defaultSize = getDefaultSize();

            // Loads the XML only when no frame with this ID is known, so dialogs sharing a frame
            // ID load the file once.
            if (!skinAPI.getSkin().frameExists(frameID))
            {
                loadSkinExtension(getXMLFile());
            }

            skinDialog = GuiUtils.createSkinDialog(skinAPI, new ApplicationCallback()
            {
                public void parseAction(InstanceQuery query, String[] args, int startIndex)
                {
                    BasicSkinDialog.this.parseAction(query, args, startIndex);
                }
            }, parentComponent, frameID, false, defaultSize);

            initGUI();
        }

        return skinDialog;
    }

    protected Component getParent()
    {
        return parentComponent;
    }

    protected final SkinDialog getSkinDialog()
    {
        return skinDialog;
    }

    /**
     * Sets the location of the dialog aligned to the left and top. If the dialog is not created yet, the location is
     * applied once it is.
     */
    public void setLocation(int x, int y)
    {
        setLocation(x, y, ALIGN_LEFT | ALIGN_TOP);
    }

    /**
     * Before the dialog exists only the last requested location and alignment are kept, and
     * initGUI applies them.
     */
    public void setLocation(int x, int y, int alignment)
    {
        if (skinDialog == null)
        {
            location = new Point(x, y);
            this.alignment = alignment;
        }
        else
        {
            GuiUtils.setLocation(skinDialog, x, y, alignment);
        }
    }

    protected final SkinAPI getSkinAPI()
    {
        return skinAPI;
    }

    /**
     * Wraps a given IHideListener so that it is notified first and only then dispose() of the dialog is called.
     */
    public static class AutoDisposeHideListener implements IHideListener
    {
        private IHideListener listener;

        public AutoDisposeHideListener(IHideListener listener)
        {
            this.listener = listener;
        }

        /**
         * The wrapped listener runs first while the dialog is still intact; the cast requires the
         * showable to be a BasicSkinDialog.
         */
        public void hidden(AbstractShowable showable)
        {
            if (listener != null)
            {
                listener.hidden(showable);
            }
            ((BasicSkinDialog) showable).dispose();
        }
    }
}
