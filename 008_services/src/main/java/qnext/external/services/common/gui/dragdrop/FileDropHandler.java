/*
 * Transfer handler that accepts dropped file lists and passes each file to a FileTargetContainer.
 * canImport requires the container to accept files and at least one offered flavor to be a
 * supported file-list flavor. importData repeats that check, extracts the files and adds them one
 * at a time. As a drag source it offers only copy and does nothing after an export.
 */
package qnext.external.services.common.gui.dragdrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.util.FileListTransferable;

public class FileDropHandler extends TransferHandler 
{

    /**
     * Same value as TransferHandler.COPY.
     */
    private static final int COPY_ACTION = 1;

    private FileTargetContainer container;

    public FileDropHandler( FileTargetContainer container )
    {
    	
    	if( null == container )
    		throw new NullPointerException("The specified ITargetFileContainer can not be null.");
       	this.container = container;
      
    }

    public int getSourceActions(JComponent c) 
    {
        return COPY_ACTION;
    }

    public boolean importData(JComponent c, Transferable t) 
    {
            // Any failure during extraction or adding is logged and reported as false. Files added
            // before the failure stay in the container.
            if (canImport(c, t.getTransferDataFlavors())) 
            {
                try 
                {
                    File[] files = FileListTransferable.extractFiles(t);
                    importFiles(c, files);
                    return true;
                } 
                catch (Throwable e)
                {
                    DebugLog.logException( e, DebugLog.Level.ERROR);
                }
            }
            return false;
    }
    
    private void importFiles(JComponent c, File[] fileList)
    {
        if (null != fileList) 
        {
            for (int i = 0, n = fileList.length; i < n; i++) 
            {
               File file = fileList[i];
               // Every file is offered in list order, whatever addFile returns.
               container.addFile(file);
			}
        }
        else
        {
        	DebugLog.log( "Cannot perform DND", DebugLog.Level.WARNING, false);
        }
    }

    protected void exportDone(JComponent c, Transferable data, int action) {
    }

    public boolean canImport(JComponent c, DataFlavor[] flavors) 
    {
            // An empty flavor array yields false; the first supported flavor ends the scan.
            if(container.acceptsFiles())
            {
                boolean can = false;
                for (int i = 0, n = flavors.length; i < n; i++) 
                {
                	if( true == FileListTransferable.isSupportedFlavor( flavors[i]))
                	{
                        can = true;
                        break;
			}
		}
                return can;
            }
            return false;
        
    }

}
