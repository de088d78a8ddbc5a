/*
 * Presents one file node and drives its transfer from control messages. handleUpdate reads the
 * node's name, size and modification date from its property bag. It sends the size and the date to
 * the output listener, then adds the inner listener as a task. That listener stores the label and
 * path it receives and builds the file handle from the path and the node name. It maps three
 * tokens to register-and-send, abort, and pause or resume calls on the transfer service. The
 * initializer looks up the services before use and aborts the transfer on stop.
 */
package qnext.external.services.common.data.client;

import java.util.Date;

import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.command.TitleDataCommand;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.listener.CommandSet;
import qnext.external.services.common.data.listener.ResultListener;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.GraphOwner;
import qnext.external.services.lib.processing.ServiceLocator;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.path.FilePath;
import qnext.external.services.lib.path.SeparatedPath;

public class FileTransferRepresentation extends Representer
{
   // local event handlers
   private class FileEventListener
       extends AbstractChannel
       implements CommandSet
   { public FileEventListener(GraphOwner owner)
     { super(owner);
     }

      /**
       * The first command subscribes once; every command is then forwarded.
       */
      public void onCommand(Message message)
      { if (false == loaded)
        { subscribe();
          loaded = true;
        }
        send(message);
      }

      public void onJob(Duid duid)
      { setSubTreeRoot(duid);
      }

      /**
       * Dispatches on the value type. The path case needs nodeName from handleUpdate, and nodeName
       * is null until then.
       */
      public void removeMessage(Message message)
      { Object value = message.getValue();
        if (value instanceof String)
        { String name = (String)value;
          fileName = name;
        }
        else if (value instanceof SeparatedPath)
        { SeparatedPath separatedPath = (SeparatedPath)value;
          FileTransferRepresentation.this.separatedPath = separatedPath;
          FilePath nodePath = new FilePath(nodeName);
          // The handle is the node name resolved under the received path, and it is also sent out
          // through outUpdate.
          fileHandle = (FilePath)separatedPath.childPath(nodePath);
          outUpdate.onResult(new Message(fileHandle));
        }
        else if (value instanceof Token)
        { Token token = (Token)value;
          // Tokens are compared by identity, so only the SLOT constants themselves match.
          if (SLOT_ONE == token)
              registerAndSendFile();
          else if (SLOT_THREE == token)
              abortTransfer();
          else if (SLOT_TWO == token)
              togglePause();
        }
      }
   }

   // static attributes

   private static Class kFileTransferClass;



   // object attributes

   private KFileTransfer fileTransfer;
   private KBaseClient baseClient;
   /**
    * Mode read from baseClient at init; every event lookup passes it.
    */
   private int clientId;
   private SeparatedPath separatedPath;
   private String fileName;
   /**
    * Built from separatedPath and nodeName; every register, lookup and unregister call uses it as
    * the key.
    */
   private FilePath fileHandle;
   private TreeItem fileNode;
   private long nodeSize;

   private ResultListener outUpdate;
   private FileEventListener selectRepresentation;
   /**
    * Set after the first command, so subscribe runs only once.
    */
   private boolean loaded;

   private IDataCommandable commandable;
   /**
    * Lets handleUpdate add the listener task once, and lets the stop state remove it only if it
    * was added.
    */
   private boolean listening;
   private int state = 0;
   private String nodeName;


   /**
    * Registers the handle with the transfer service, then sets the node's title to fileName
    * through the data command handler; fileName stays null until a String value arrives.
    */
   private void registerAndSendFile()
   { fileTransfer.registerFile(fileHandle);
     TitleDataCommand command = new TitleDataCommand();
     command.setLabel(fileName);
     commandable.handle(fileNode,command);
   }

   /**
    * A second call resumes the transfer. Nothing happens when no event matches the handle.
    */
   private void togglePause()
   { FileTransferInfo event = fileTransfer.findAbsoluteEvent(clientId,fileHandle,false);
     if (null != event)
     { if (true == event.isPaused())
            event.unpause();
       else
            event.pause();
     }
   }

   /**
    * With no matching event this does nothing; otherwise the handle is unregistered only when this
    * side is not the sender, and the event is cancelled either way.
    */
   private void abortTransfer()
   { FileTransferInfo event = fileTransfer.findAbsoluteEvent(clientId,fileHandle,false);
     if (null != event)
     { if (false == event.isSender())
            fileTransfer.unregisterFile(fileHandle);
       event.cancel();
     }
   }

   public FileTransferRepresentation()
   { super();
   }

   public void setOutUpdateRepresentation(Marked outNode)
   { outUpdate = (ResultListener)outNode;
   }

   public JobListener getInSelectRepresentation()
   { if (null == selectRepresentation)
          selectRepresentation = new FileEventListener(this);
     return selectRepresentation;
   }

   protected void handleUpdate(Message message)
   { TreeNode2 filenode = (TreeNode2)message.getValue();
     // Only the subtree root counts, and it must carry a property bag; other updates are ignored.
     if (true == filenode.getDuid().equals(getSubTreeRoot())
         && true == filenode instanceof PropertyHolder)
     { fileNode           = new TreeItem(filenode);
       PropertyBag property = ((PropertyHolder)filenode).getProperty();
       String name        = property.getString("Name");
       // Missing values read as -1. A missing size stops processing, while a missing date still
       // goes out as new Date(-1).
       long size          = property.getLong("Size [Bytes]",-1);
       long date          = property.getLong("DateModified",-1);
       if (null == name || -1 == size)
       { DebugLog.warn("Node properties are not set");
         return; // we are not a file node
       }
       nodeName = name;
       nodeSize = size;
       // The size is sent before the date, so the receiver gets them in that order.
       outUpdate.onResult(new Message(new Long(nodeSize)));
       outUpdate.onResult(new Message(new Date(date)));

       // start listening
       if (false == listening)
       { taskHandle.addTask(selectRepresentation);
         listening = true;
       }
     }
   }

   // processing methods

   protected ExecutionContext createStateMachine()
   { return new FileTransferInitializer(this);
   }

   public void destroy()
   { if (0 == state)
     { synchronized(this)
       { if (0 == state)
              state = 1;
       }
     }
     else if (1 == state)
          return; // Only allow one thread to enter destroyed state.

     // Only the two service references are dropped; the listener, paths and node are kept.
     super.destroy();
     fileTransfer = null;
     baseClient   = null;
   }

   /**
    * Inner classes that gives access to outer instance when resolving states when in use
    * Startup class required to ensures that baseclient and filetransfer are
    * loaded before they are used
    */
   public class FileTransferInitializer extends Representer.LifecycleHandler
   {
      public FileTransferInitializer(BaseComponent owner)
      { super(owner);
      }

      /**
       * Must run before the handlers do any work: sending files, looking up events and issuing
       * commands all read the fields set here.
       */
      public State getInitState()
      { ServiceLocator locator = getServiceLocator();
        baseClient   = (KBaseClient)locator.getService(KBaseClient.class);
        clientId     = baseClient.getMode();

        // resolve the file transfer class once
        if (null == kFileTransferClass)
        { try
          { kFileTransferClass = KFileTransfer.class;
          }
          catch (Throwable e)
          { DebugLog.logError(e);
          }
        }
        // The class is cached in a static field, so it is set once for all instances.
        fileTransfer = (KFileTransfer)locator.getService(kFileTransferClass);
        commandable = (IDataCommandable)locator.getService(IDataCommandable.class);
        return super.getInitState();
      }

      public State getStartState()
      {
         return super.getStartState();
      }

      public State getStopState()
      { if (true == listening)
            taskHandle.removeTask(selectRepresentation);
        // Stopping also aborts any matching transfer, after the listener task has been removed.
        abortTransfer();
        return super.getStopState();
      }



   }

}
