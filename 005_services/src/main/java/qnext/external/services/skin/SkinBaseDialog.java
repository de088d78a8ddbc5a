/*
 * A skinned dialog whose skin, callback, owner and layout all come from one SkinContext, which it
 * also hands out to callers. Most of the ViewContext methods either delegate to that context or do
 * nothing. release starts the close, and doClose then hides, empties and disposes the dialog on
 * the Swing event thread and drops the context, so the getters that go through the context cannot
 * be used afterwards.
 */
package qnext.external.services.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.diagnostics.memory.shortkeys.Releasable;
import qnext.services.api.SkinAPI;

public class SkinBaseDialog extends SkinDialog implements ViewContext, Releasable {
    
    protected SkinContext context;
 
    private int closeState = 0;

    /**
     * Owned by the context's frame; the context must already hold a SkinAPI and a layout, because
     * methods are called on both here.
     */
    protected SkinBaseDialog(SkinContext context)
        throws SkinException 
    {
        super(
          context.getSkinAPI().getSkin(),
          context.getCallback(),
          context.getFrame(),
          context.getLayout().getName(),
          context.getLayout().usesDialog(),
          null);
        
        this.context = context;
    }
    
    /**
     * The boolean only selects this overload and is never read; this form takes the context's
     * dialog as owner, an empty string and a zero size.
     */
    protected SkinBaseDialog(SkinContext context, boolean unused)
        throws SkinException 
    {
        super(
          context.getSkinAPI().getSkin(),
          context.getCallback(),
          context.getDialog(),
          context.getLayout().getName(),
          "",
          context.getLayout().usesDialog(),
          new Dimension(0,0));

        this.context = context;
    }

    
    /**
     * No state holder is kept: the getter returns null and the setter ignores its value.
     */
    public Settable getStateHolder()
    {
        return null;
    }

    public void setStateHolder(Settable value)
    {
        return; 
    }

	public SkinContext getContext()
	{
	    return context;
	}
	
	public void registerClass(Class cls)
	{
	}
	
	public SkinAPI getSkinAPI()
	{
		return context.getSkinAPI();
	}

	public String getString(Integer id)
	{
	  return SkinLocale.getString(getSkinAPI(), id);
	}

	public ServiceFrame getPanel()
	{
	  return context.getLayout();
	}

	
    public void attemptEdit()
    {
		JComponent contentPane = getSkinContentPane();
		if( null != contentPane )
		{
		    contentPane.revalidate();
			contentPane.repaint();
		}
    }


	public void createEdit()
	{
		// nothing to do
	    return;
	}

    public void release()
    {
      // The outer check skips the lock when closeState is already set, and the inner check repeats
      // it because another thread may have set it in between; a call that finds closeState at 1
      // returns at once.
      if( 0 == closeState )
      {
          synchronized(this)
          {
            if( 0 == closeState )
              closeState = 1;
          }
      }
      else if( 1 == closeState ) 
      {
        return;
      }
      
      // doClose works on Swing components, so when called off the event thread it is queued there
      // with invokeLater.
      if( SwingUtilities.isEventDispatchThread() )
        doClose();
      else
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    doClose();
                }
            });
    }

    protected void doClose()
    {
      if( isVisible() )
        setVisible(false);
      
      removeAll();
      // Once context is cleared, getSkinAPI, getString and getPanel would dereference null if
      // called.
      context = null;
      dispose();
    }

}
