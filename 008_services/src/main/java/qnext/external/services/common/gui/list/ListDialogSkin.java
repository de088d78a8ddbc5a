/*
 * Lazily created, synchronized singleton holding the two component keys of the ListDialog skin.
 * Each key is the prefix from getKeyPrefix plus "Label" or "List", and the skin is served by the
 * common service.
 */
package qnext.external.services.common.gui.list;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.CommonService;
import qnext.external.services.common.gui.skin.SkinComponentBase;

class ListDialogSkin extends SkinComponentBase
 {
	public final String labelKey=getKeyPrefix()+"Label";
	public final String listKey=getKeyPrefix()+"List";
    
	private static ListDialogSkin instance;

	private ListDialogSkin()
        {
        super(3);
    	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	static synchronized ListDialogSkin getInstance()
        {
        if(null==instance)
            {
            instance = new ListDialogSkin();
        	}
       return instance;
        }

    @Override
    protected String getSkinName()
            {
    	return "ListDialog";
            }

    @Override
    protected BaseService getService()
    	{
    	return CommonService.getInstance();
    	}
	
}
