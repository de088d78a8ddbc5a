/*
 * Base for skin-backed views: everything it exposes is reached through the SkinPanelParams model,
 * whose layout supplies the frame and content pane and whose skin API supplies text. The model
 * field must be set before any accessor or dispose runs, since each reads it with no null check.
 * dispose() may be called from any thread; it lets the first call through and hands the teardown
 * to disposeView() on the Swing event thread.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.SelectionCallbacks;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Refreshable;
import qnext.services.api.SkinAPI;

public abstract class AbstractSkinView implements ViewContext, SelectionCallbacks, Refreshable
{
    private GuiConfiguration guiConfiguration;
    
    /**
     * View dialog visibility and lifecycle
     */
    protected SkinPanelParams model;
    
    /**
     * True means close dialog when disposeView() is called
     */
    protected boolean closeDialogOnDispose = true;

    // 0 until the first call of dispose(), then 1
    private int initState = 0;
    
    /**
     * Revalidate and repaint the root component, if any
     */
    public void onInstall()
    {

        JComponent contentPane = getRootComponent();
        if (null != contentPane)
        {
            // Revalidate comes before repaint so the layout is recomputed before the content is
            // painted again.
            contentPane.revalidate();
            contentPane.repaint();
        }
    }
    
    public void onUninstall()
    {
    }

    public JComponent getRootComponent()
    {
        return getSkinHolder().getContentPane();
    }

    public SkinLayout getSkinHolder()
    {
        return getSkinModel().getLayout();
    }

    /**
     * @return the skin
     */
    public SkinAPI getSkin2()
    {
        return getSkinModel().getSkinApi();
    }

  
    /**
     * @param key
     * @return the message
     */
    public String getMessage(Integer key)
    {
        // Text lookup is delegated to CommandBuilder with this view's skin API, and the key is
        // passed through unchanged.
        return CommandBuilder.getText(getSkin2(), key);
    }
    
    public GuiConfiguration getGuiConfiguration()
    {
        return guiConfiguration;
    }

    /**
     * @param configuration the guiConfiguration to set
     */
    public void setGuiConfiguration(GuiConfiguration configuration)
    {
        this.guiConfiguration = configuration;
    }
    
    public SkinPanelParams getSkinModel()
    {
        return model;
    }

    public boolean isCloseDialogOnDispose()
    {
        return closeDialogOnDispose;
    }

    /**
     * Indicate whether to close dialog when disposeView() is called.
     */
    public void setCloseDialogOnDispose(boolean closeDialogOnDispose)
    {
        this.closeDialogOnDispose = closeDialogOnDispose;
    }
    
    public void dispose()
    {
        // The first call moves the state to 1 and goes on to tear down; a call that finds it
        // already at 1 returns without doing anything.
        if (initState == 0)
        {
            synchronized(this)
            {
                if (initState == 0)
                {
                    initState = 1;
                }
            }
        }
        else if (initState == 1)
        {
            return;
        }
        // Swing components must be touched on the event thread, so calls from other threads queue
        // disposeView() instead of running it, and dispose() returns before the teardown is done.
        if (SwingUtilities.isEventDispatchThread())
        {
            disposeView();
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable() 
            {
                public void run() 
                {
                    disposeView();
                }
            });
        }
    }


    protected void disposeView()
    {
        // Close dialog if defined        
        SkinFrame frame = getSkinHolder().getSkinFrame();
        // The dialog is hidden first, and only when closeDialogOnDispose is set; otherwise it
        // stays as it is.
        if (true == frame instanceof SkinDialog &&
                true == closeDialogOnDispose)
        {
            SkinDialog dialog = (SkinDialog)frame;
            if (true == dialog.isVisible())
            {
                dialog.setVisible(false);
            }
        }      
        // Runs after the dialog is hidden and before it is disposed, whatever closeDialogOnDispose
        // says.
        CollectionUtil.dispose(new Object[]{model.getLayout(), 
                model.getContentPane(), model.getCallback()});
        // Dispose only if we have actually closed frame
        if (true == frame instanceof SkinDialog &&
            true == closeDialogOnDispose)
        {
            ((SkinDialog)frame).dispose();
        }
        // Cleared last, so getGuiConfiguration() returns null once the view is torn down.
        guiConfiguration = null;
    }

}
