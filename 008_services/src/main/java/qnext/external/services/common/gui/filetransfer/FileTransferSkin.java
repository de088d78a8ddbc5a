/*
 * Holds the skin component keys for the file transfer dialog in a lazily created singleton tied to
 * the skin name FileTransferDialog and the common service. Each key is the shared prefix from
 * getKeyPrefix plus a fixed suffix, and FileTransferPanel looks its components up by these keys.
 */
package qnext.external.services.common.gui.filetransfer;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.CommonService;
import qnext.external.services.common.gui.skin.SkinComponentBase;

public class FileTransferSkin  extends SkinComponentBase
 {
	/**
	 * Field initialisers run after the super(3) call, so getKeyPrefix is called on a fully
	 * constructed superclass.
	 */
	public final String mainPanelKey=getKeyPrefix()+"Panel.Main";

    public final String removeButtonKey=getKeyPrefix()+"Button.Remove";		    
    public final String pauseButtonKey=getKeyPrefix()+"Button.Pause";		    
    public final String viewButtonKey=getKeyPrefix()+"Button.View";		    
    public final String exploreButtonKey=getKeyPrefix()+"Button.Explore";
    public final String optionsButtonKey=getKeyPrefix()+"Button.Options";		
    public final String addButtonKey=getKeyPrefix()+"Button.Add";		    
    public final String acceptButtonKey=getKeyPrefix()+"Button.Accept";		    
    public final String closeButtonKey=getKeyPrefix()+"Button.Close";		    
    public final String autoAcceptKey=getKeyPrefix()+"CheckBox.AutoAccept";
    
    public final String filesTableKey=getKeyPrefix()+"Table.Files";
    public final String fileIconKey=getKeyPrefix()+"Icon.File";
       
	private static FileTransferSkin instance;

	private FileTransferSkin()
            { super(3);
    }

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized FileTransferSkin getInstance()
            {
        if(null==instance)
                {
            instance = new FileTransferSkin();
        }
       return instance;
            }

    @Override
    protected String getSkinName()
            {
    	return "FileTransferDialog";
            }

    @Override
    protected BaseService getService()
    {
    	return CommonService.getInstance();
    }
	
}
