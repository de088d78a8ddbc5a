/*
 * Controls a skinned view through its SkinContext: the context supplies the layout frame, its
 * content panel and the skin API, and release tears these down. release marks the viewer as
 * closing, then runs doClose on the Swing event thread, directly or through invokeLater.
 */
package qnext.external.services.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.diagnostics.memory.shortkeys.MemoryMonitor;
import qnext.external.services.diagnostics.memory.shortkeys.Releasable;
import qnext.external.services.ui.editor.EditLifecycle;
import qnext.services.api.SkinAPI;

/**
 * Controller for the view components
 */
public abstract class AbstractViewer implements ViewContext, EditLifecycle, Releasable
{
	private Settable stateHolder;
	protected SkinContext context;
	/**
	 * When false, doClose leaves the dialog open and undisposed while the other parts are still
	 * released.
	 */
	protected boolean closeDialog = true;
	/**
	 * 0 until release is first called, then 1.
	 */
	private	int closeState = 0;
	
	
	public AbstractViewer()
	{}
	
	public void	attemptEdit()
	{
		// Revalidates and repaints the content panel, if there is one, so edits appear.
		final JComponent component = getComponent();
		if (null != component)
		{
			component.revalidate();
			component.repaint();
		}
	}
	
	public JComponent getComponent()
	{
		// Needs context to be set, since the chain goes through its layout frame.
		return getPanel().getContentPanel();
	} 
	
	public ServiceFrame getPanel()
	{
		return getContext().getLayout();
	}

	public SkinAPI getSkinAPI()
    {
	    return getContext().getSkinAPI();
    }

	public String getString(Integer resourceId)
	{
		return SkinLocale.getString(getSkinAPI(), resourceId);
	}

	public Settable getStateHolder()
    {
		return stateHolder;
    }

	public void setStateHolder(Settable stateHolder2)
    {
		this.stateHolder = stateHolder2;
    }

	public SkinContext getContext()
    {
	    return context;
    }

	public boolean isCloseDialog()
    {
	    return closeDialog;
    }

	public void setCloseDialog(boolean closeWindow)
    {
	    this.closeDialog = closeWindow;
    }
	
    public void release()
    {
        // One thread is responsible for the release
        if (closeState == 0)
        {
            synchronized (this)
            {
                if (closeState == 0)
                {
                    closeState = 1;
                }
            }
        }
        else if (closeState == 1)
        {
            // A later call that finds closeState 1 stops here without closing again.
            return;
        }
        
        // doClose touches Swing components, so it is run on the event thread.
        if (true == SwingUtilities.isEventDispatchThread())
        {
            doClose();
        }
        else
        {
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        doClose();
                    }
                });
        }
    }

    protected void doClose()
    {
        // The dialog is hidden first, then layout, content pane and callback are disposed by
        // MemoryMonitor, and only then is the dialog itself disposed; stateHolder is cleared last.
        SkinFrame skinFrame = getPanel().getSkinFrame();
        if (    (true == skinFrame instanceof SkinDialog)
            && (true == closeDialog))
        {
            final SkinDialog dialog = (SkinDialog) skinFrame;
            if (true == dialog.isVisible())
            {
                dialog.setVisible(false);
            }
        }

        final Object[] array =
        {
            context.getLayout(),
            context.getContentPane(),
            context.getCallback()
        };

        MemoryMonitor.disposeAll(array);

        if (    (true == skinFrame instanceof SkinDialog)
             && (true == closeDialog) )
        {
            final SkinDialog dialog = (SkinDialog) skinFrame;
            dialog.dispose();
        }

        stateHolder = null;
    }

}
