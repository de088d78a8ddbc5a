/*
 * Shows a skinned list dialog: show2 fills the list, disables the dialog passed to the constructor
 * and makes this one visible. The choice ends in onActivate or onDeactivate, reached from the OK
 * and Cancel buttons through ListDialogButtonHandler, from a double-click, or from the window
 * being hidden. Both re-enable that dialog, record or clear the selection, and pass the event on
 * to the constructor's listener.
 */
package qnext.external.services.common.gui.list;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.skin.SkinFrameListener;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.services.api.SkinAPI;


public class ListDialog extends AbstractSkinDialogView implements SkinStateListener
{

	private InstanceList list;
	private InstanceLabel label;
	private Object[] selectedValues;
	private Object[] items;
    
    private SkinStateListener listener;
    private MouseAdapter mouseListener;
    private SkinFrameListener frameListener;
    private SkinDialog dialog;
    private boolean closed;

	/**
	 * Builds the panel context, points it at the skin API and the given dialog, and registers a
	 * button handler owned by this object, so button actions call this class's own onActivate and
	 * onDeactivate.
	 */
	public ListDialog(SkinAPI skinApi, SkinDialog dialog, SkinStateListener listener)
	{
    	this.dialog = dialog;
        model = new ListDialogPanel().getContext();
        model.setSkinApi(skinApi);
        model.setDialog((JDialog)dialog);
        model.setFrame(dialog.getFrame());
        
        ApplicationActionHandler handler = new ListDialogButtonHandler();
        this.listener = listener;
        handler.setOwner(this);
        model.setCallback(handler);
        
		initComponents();
	}

	protected void initComponents()
		{
		model.getLayout().createSkinDialog();
        
		// Hiding the window without a prior OK, Cancel or double-click counts as a cancel. Once
		// onActivate or onDeactivate has set closed, the hide is ignored, so no second result is
		// reported.
		this.frameListener = new SkinFrameAdapter()
			{
        	public void windowHidden()
            	{
                if (!ListDialog.this.closed)
                	ListDialog.this.onDeactivate();
            	}
			};
		model.getSkinFrame().addSkinFrameListener(frameListener);
        
        list = ((ListDialogPanel)model.getLayout()).getList();
		label = ((ListDialogPanel)model.getLayout()).getStatusLabel();
		
		mouseListener = new MouseAdapter()
			{
			@Override
			public void mouseClicked(final MouseEvent e) {
				// A double-click accepts the current selection first and then hides the dialog. By
				// then closed is already true, so windowHidden does not also cancel.
				if(e.getClickCount() == 2)
					{
					ListDialog.this.onActivate();
					ListDialog.this.setDialogVisible(false);
					}
				}
			};
		list.addMouseListener(mouseListener);
		}

	public void setDialogTitle(String title)
		{
		model.getSkinFrame().getSkinContentPane().setTitle(title);
		}
    
    /**
     * Centres the given size over the bounds of the model's dialog. For a parent at 100,100 sized
     * 400 by 300 and a size of 200 by 100, x is 100 + (400 - 200) / 2 = 200 and y is 100 + (300 -
     * 100) / 2 = 200. A null size changes nothing.
     */
    public void setCenteredSize(Dimension size)
    	{
        if ( null != size )
        	{
        	final Rectangle parent = model.getDialog().getBounds();
            final int newDialogX = (int)(parent.getX() + (parent.getWidth() - size.getWidth()) / 2.0);
            final int newDialogY = (int)(parent.getY() + (parent.getHeight() - size.getHeight()) / 2.0);
            ((SkinDialog)model.getSkinFrame()).setBounds(newDialogX, newDialogY, (int)size.getWidth(), (int)size.getHeight());
            }
        }
    
    public void setResizeLimits(Dimension min, Dimension max, boolean resizable)
    	{
        if ( null != min && null != max )
        	{
        	model.getSkinFrame().getSkinContentPane().setSizeable(resizable, (int)min.getWidth(), (int)min.getHeight(), (int)max.getWidth(), (int)max.getHeight());
            ((SkinDialog)model.getSkinFrame()).setResizable(resizable);
            }
        }
	
    public void setMessage2(String title)
    	{
        setMessage(title);
    	}

	public void setItems(final Object[] items) {
		this.items = items;
		}
    
	/**
	 * setItems must come first, since the list is filled from items here. closed is reset so that
	 * a later hide is reported again.
	 */
	public void show2() {
    	list.setListData(items);

    	dialog.setEnabled(false);
    	closed = false;
		setDialogVisible(true);
		}

	public void onInitialize()
		{
		}

	/**
	 * The selection is taken before the listener is notified, so getSelectedValues already holds
	 * it inside the listener's onActivate.
	 */
	public void onActivate() {
        closed = true;
        dialog.setEnabled(true);
		selectedValues = list.getSelectedValues();
        listener.onActivate();
		}

	public void onDeactivate() {
        closed = true;
        dialog.setEnabled(true);
		selectedValues = null;
        listener.onDeactivate();
	}

	public Object[] getSelectedValues() {
		return selectedValues;
	}
    
    @Override
    public void dispose()
    	{
        // Listener removal and list clearing are handed to ComponentLayout.invokeLater, while
        // super.dispose runs right after the handoff.
        ComponentLayout.invokeLater(new Runnable()
        	{
        	public void run()
	    		{
        		ListDialog.this.model.getSkinFrame().removeSkinFrameListener(ListDialog.this.frameListener);
                ListDialog.this.list.removeMouseListener(ListDialog.this.mouseListener);
                ListDialog.this.list.setListData(new Object[0]);
        		}
        	});
    	
		super.dispose();
    	}

	protected InstanceList getList()
		{
		return list;
		}

	protected InstanceLabel getLabel()
		{
		return label;
		}

	/**
	 * Keeps the label's x and y bounds strings and sets width and height to "0" when text is
	 * given, or to "-1" for null; in the null case the label text is left as it was.
	 */
	protected void setMessage(final String template)
		{
		final String xb = label.getComponentBounds().getX();
		final String yb = label.getComponentBounds().getY();
		final String widthb;
		final String heightb;
		
		if (null != template)
			{
			label.setText(template);
			widthb = "0";
			heightb = "0";
			} else {
			widthb = "-1";
			heightb = "-1";
			}
        
        SkinLayout.setBounds(label, xb, yb, widthb, heightb);
		}
}
