/*
 * Drop target that takes dropped files, either as a Java file list or as newline-separated "file:"
 * URIs, and queues them for sending. Each dropped item, and every entry of a dropped directory
 * found by recursion, is enqueued on a StatusBatcher. Each entry goes in with the drop directory
 * as its base, and the batch is flushed once at the end. lastDropDirectory is cleared at the start
 * of each drop and set from the first top-level item that has a parent. The wait cursor is shown
 * while queuing and restored in a finally block.
 */
package qnext.peernode.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 
 * This drop target accepts one or more dropped files
 * or directories and queues them for sending.
 * 
 **/

public class FileDropTarget extends DropTarget
{   private TransferSession host;
    /**
     * Base directory for this drop. An empty string means it is not set yet.
     */
    private String lastDropDirectory;

    public FileDropTarget(TransferSession host)
    {   super();
        lastDropDirectory="";
        this.host=host;
    }   

    /**
     * A directory's contents are enqueued before the directory itself, because the recursion runs
     * before the enqueue below.
     */
    private void addDroppedFile(Object target, boolean first, StatusBatcher statusBatch)
    {   //directories are added recursively, each entry relative to the drop directory
        if (target instanceof File)
        {   File file=(File) target;
            // Only top-level items can set the base, and only once per drop. Dropping
            // /home/u/a.txt and /tmp/b.txt gives /home/u as the base for both.
            if ( first && (lastDropDirectory.length() == 0))
            {   File parent=file.getParentFile();
                if (parent != null)
                {   lastDropDirectory = parent.getAbsolutePath();
            }   }
            if (file.isDirectory())
            {   File[] contents=file.listFiles();
                // listFiles returns null when the directory cannot be read, so such a directory
                // adds no children.
                if (contents != null)
                {   for (int i=0; i < contents.length; i++)
                    {   addDroppedFile(contents[i],false,statusBatch);
                    }
                }
            }
            statusBatch.enqueue(file.getAbsolutePath(),lastDropDirectory);
    }   }

    //--------------------------------------
    /**
    * Receives all files the user dropped, either as a file list
    * or as "file:" URIs, and queues each of them.
    */
    public void drop(DropTargetDropEvent e)
    {   try
        {   // Accept the drop regardless of Data Flavor
            if ( e.getCurrentDataFlavors().length > 0 )
            {   e.acceptDrop( e.getDropAction() );
                Object result=null;
                if (e.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                {	result=e.getTransferable().getTransferData( DataFlavor.javaFileListFlavor );
                }
                else if (e.getTransferable().isDataFlavorSupported(DataFlavor.stringFlavor))
                {	Object stringData=e.getTransferable().getTransferData(DataFlavor.stringFlavor);
                	// Splitting on both CR and LF handles either line ending, and the tokenizer
                	// skips empty lines.
                	StringTokenizer st=new StringTokenizer((String)stringData,"\r\n");
					List paths=new ArrayList();
					while(st.hasMoreTokens())
					{	String item=st.nextToken();
						// Lines that are not file: URIs are ignored. A malformed URI throws, which
						// ends in the catch below.
						if (item.toLowerCase().startsWith("file:"))
						{	File file=new File(new URI(item));
							// URIs naming files that do not exist are dropped from the list.
							if (file.exists())
							{	paths.add(file);
					}	}	}
					// If no valid path remains, result stays null. Nothing is queued, but the drop
					// still completes.
					if (paths.size() > 0) result=paths;
                }
                if (result instanceof List)
                {   try
                    {   host.getSkinApplication().setCursor(host.getPeerMenuAPI().getCursorWait());
                        lastDropDirectory="";
                        StatusBatcher statusBatch=new StatusBatcher(host);
                        List dropFiles=(List)result; 
                        for (int i=0; i < dropFiles.size(); i++)
                        {   addDroppedFile(dropFiles.get(i),true,statusBatch);
                        }
                        // Flushing once after the loop sends every queued entry as one batch.
                        statusBatch.flush();
                    }
                    finally
                    {   host.getSkinApplication().setCursor(host.getPeerMenuAPI().getCursorNormal());
                }   }
                e.dropComplete(true);
            }
        }
        catch ( Exception ex )
        {   e.rejectDrop();
    }   }
}
