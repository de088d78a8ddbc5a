/*
 * Binds the file transfer dialog's skin components once the XML layout has loaded, keeps them in
 * fields and hands them out to callers. Until onLoaded runs, the getters return null and
 * setTableModel fails on a null table. Buttons live in an array indexed by the INDEX_ constants,
 * and layoutButtons and fitButton toggle their zero-size adjustment flags before asking the
 * content pane to resize. The file table is wrapped in a CellSelectionTable, and setOption
 * forwards named boolean options to the skin as state actions.
 */
package qnext.external.services.common.gui.filetransfer;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;
import qnext.external.services.common.gui.cellselect.CellSelectionTable;
import qnext.external.services.common.gui.transfer.item.TransferTableModel;

public final class FileTransferPanel extends XmlSkinLayout 
{
	/**
	 * These are slots in buttons. INDEX_CLOSE lies past the array's eight slots, so the close
	 * button is held in closeButton instead, and fitButton returns early for it.
	 */
	public static final int INDEX_ADD = 0;
	public static final int INDEX_ACCEPT = 1;
	public static final int INDEX_REMOVE = 2;
	public static final int INDEX_PAUSE = 3;
	public static final int INDEX_VIEW = 4;
	public static final int INDEX_EXPLORE = 5;
	public static final int INDEX_OPTIONS = 6;
	public static final int INDEX_AUTO_ACCEPT = 7;
	public static final int INDEX_CLOSE = 8;
	
	private AbstractButton[] buttons = new AbstractButton[8];
	private InstancePanel panel;
	private AbstractButton closeButton;
    private InstanceTable table;
	private ImageIcon icon;

    @Override
    protected void onLoaded()
    	{
    	this.setMode(1);
    	
    	// The template is the FileTransferSkin singleton from createTemplate, so its component
    	// keys name the parts looked up below.
    	final FileTransferSkin skin = (FileTransferSkin)template;
    	
        panel = (InstancePanel)findComponent(skin.mainPanelKey);
        
        buttons[INDEX_REMOVE] = (AbstractButton)findComponent(skin.removeButtonKey);
        
        buttons[INDEX_PAUSE] = (AbstractButton)findComponent(skin.pauseButtonKey);
        
        buttons[INDEX_VIEW] = (AbstractButton)findComponent(skin.viewButtonKey);
    	
        buttons[INDEX_EXPLORE] = (AbstractButton)findComponent(skin.exploreButtonKey);
        
        buttons[INDEX_OPTIONS] = (AbstractButton)findComponent(skin.optionsButtonKey);
        
		buttons[INDEX_ADD] = (AbstractButton)findComponent(skin.addButtonKey);
        
        buttons[INDEX_ACCEPT] = (AbstractButton)findComponent(skin.acceptButtonKey);
        
        buttons[INDEX_AUTO_ACCEPT] = (AbstractButton)findComponent(skin.autoAcceptKey);
        
                
    	
        // Runs after the array slots are filled, so every found button gets the same bounds
        // settings.
        layoutButtons();
        
        table = (InstanceTable)findComponent(skin.filesTableKey);
        // The raw table is wrapped, initialised and gridded, and then the wrapper replaces it in
        // table, so getTable and setTableModel work on the CellSelectionTable.
        final CellSelectionTable cellTable = new CellSelectionTable(getSkinApi(), table);
        cellTable.init();
        cellTable.configureGrid();
        table = cellTable;
        
        closeButton = (AbstractButton)findComponent(skin.closeButtonKey);
        
        icon = Skin.findImage(skin.fileIconKey);
    }
    
	@Override
	protected SkinComponentBase createTemplate()
		{
		return FileTransferSkin.getInstance();
	}

	/**
	 * Sends the option as one "name=value" state string, so setOption("AutoAccept", true) performs
	 * the state action "AutoAccept=true".
	 */
	public void setOption(final String name, final boolean value)
	{
		getSkinApi().getSkin().performStateAction(getSkinFrame(), name + "=" + value);
	}

	public void setTableModel(final TransferTableModel model)
		{
        table.setModel(model);
		}

    public ImageIcon getIcon()
    	{
    	return icon;
    	}
    
    public final AbstractButton getRemoveButton()
        			{
        return buttons[INDEX_REMOVE];
        			}

    public final AbstractButton getPauseButton()
			{
        return buttons[INDEX_PAUSE];
			}

    public final AbstractButton getViewButton()
			{
        return buttons[INDEX_VIEW];
			}

    public final AbstractButton getExploreButton()
			{
        return buttons[INDEX_EXPLORE];
			}

    public final AbstractButton getOptionsButton()
			{
        return buttons[INDEX_OPTIONS];
			}
    
    public final AbstractButton getAcceptButton()
			{
        return buttons[INDEX_ACCEPT];
			}

    /**
     * The auto-accept slot is typed as a button in the array, so it is cast through Object to
     * reach the skin's check box type.
     */
    public final InstanceCheckBox getAutoAcceptCheckBox()
			{
        return (InstanceCheckBox)(Object)buttons[INDEX_AUTO_ACCEPT];
			}

    public final AbstractButton getCloseButton()
			{
        return closeButton;
			}
    
    public final AbstractButton getAddButton()
			{
        return buttons[INDEX_ADD];
			}

    public final InstanceTable getTable()
			{
        return table;
	}
	
	public final InstancePanel getPanel()
	{
		return panel;
	}
    
	/**
	 * Marks one button so that its zero width and height are adjusted, then resizes the whole
	 * content pane. Indices below 0 or from 8 up are ignored.
	 */
	public void fitButton(int index)
	{
		if(0> index  ||
		index>= buttons.length) return;

		ComponentBounds bounds = ((InstanceQuery)buttons[index]).getComponentBounds();
		bounds.setAdjustZeroWidth(true);
		bounds.setAdjustZeroHeight(true);
		
		getSkinFrame().getSkinContentPane().resizeComponents();
		}

    /**
     * Turns off zero-size adjustment on each non-null button and marks its frame component as skin
     * bounded, then resizes the content pane once after the loop.
     */
    public void layoutButtons()
    	{
    	for(int i = 0; i< buttons.length; i++) {
    		if(buttons[i] != null) {
    			InstanceQuery query = (InstanceQuery)buttons[i];
	    		query.getFrameComponent().setSkinBounded(true);
	    		ComponentBounds bounds = query.getComponentBounds();
	    		bounds.setAdjustZeroWidth(false);
	    		bounds.setAdjustZeroHeight(false);
        	}
    		}
    	
    	getSkinFrame().getSkinContentPane().resizeComponents();
    	}
}
