/*
 * Represents one data task for a Duid that joins the client graph as a filter. start2 registers
 * its accessor names and asks the DynamicFilter to accept it, which supplies the CommandSet used
 * for outgoing selection and slot commands. It then starts the lifecycle, whose start state sends
 * the Duid as a job. Results arriving on the ResultHandler update the server time and date, or
 * queue file paths on the owning FileTransferController.
 */
package qnext.external.services.common.data.client;

import java.util.Date;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.listener.CommandSet;
import qnext.external.services.common.data.listener.ResultListener;
import qnext.external.services.common.gui.FileTransferController;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.path.FilePath;
import qnext.external.services.lib.path.SeparatedPath;

public class DataTask extends LifecycleComponent {
	private FileTransferController parentGui;
	/**
	 * Replaced by the constructor argument.
	 */
	private Duid duid = Duid.ZERO;
	private CommandSet outSelect;
	private ResultListener inputListener = new ResultHandler();
	private long serverTime;
  private Date serverDate;
  // Set once destruction has started, so later calls return early.
  private int destroyState = 0;

  public DataTask(FileTransferController parentGui, Duid duid) {
    this.parentGui = parentGui;
    this.duid = duid;
	}

	public void start2() {
    DynamicFilter map = getDynamicFilter();
		// Accessor names are registered before accepts, so they are known when the filter connects
		// this task; accepts also runs init on it as a Lifecycle.
		map.annotate(this, "getInUpdateOriginal", "setOutSelectOriginal");
		map.accepts(this);
		start();
	}
	
  public void stopUpdates() {
    DynamicFilter map = getDynamicFilter();
    // Only detaches the task from the filter; the lifecycle is not stopped here.
    map.rejects(this);
  }
  
	/**
	 * Sends two commands in order, the key first and then the path.
	 */
	public void setSelection(String selKey, SeparatedPath path)	{
		outSelect.onCommand(new Message(selKey));
		outSelect.onCommand(new Message(path));
	}

  public void sendSlotOne() {
    outSelect.onCommand(new Message(CommandSet.SLOT_ONE));
  }
	
	public void sendSlotTwo() {
		outSelect.onCommand(new Message(CommandSet.SLOT_TWO));
	}

	public void sendSlotThree() {
		outSelect.onCommand(new Message(CommandSet.SLOT_THREE));
	}
	
	public void setOutSelectOriginal(CommandSet outSelect) {
		this.outSelect = outSelect;
	}
	
	public ResultListener getInUpdateOriginal()	{
		return inputListener;
	}
	
	private class ResultHandler implements ResultListener {

		/**
		 * A Long payload sets serverTime, a FilePath is queued on the controller with this task,
		 * and a Date sets serverDate; any other payload is ignored.
		 */
		public void onResult(Message result) {
      Object mail = result.getPayload();
      if (mail instanceof Long) {
        Long SQM_time = (Long)mail;
        serverTime = SQM_time.longValue();								
      } else if (mail instanceof FilePath) {
        FilePath filePath = (FilePath)mail;
        parentGui.queueFileInfo(DataTask.this, filePath);
      }
      if (mail instanceof Date) {
        serverDate = (Date) mail;
      } 
    }
	}
	
	public Duid getDuid()	{
		return duid;
	}

	public long getServerTime() {
		return serverTime;
	}

  public Date getServerDate() {
    return serverDate;
  }

  @Override
  protected ExecutionContext createStateMachine() {
    return new TaskStart(this);
  }

  @Override
  public void destroy() {
    if (destroyState == 0) {
      synchronized (this) {
        if (destroyState == 0) {
          destroyState = 1;
        }
      }
    } else if (destroyState == 1) {
      return;
    }
    super.destroy();
  }
  
  public class TaskStart extends StateMachine {
    public TaskStart(BaseComponent parent) {super(parent);}
    
    @Override
    public State getStartState() {
      // Needs outSelect already injected by start2's accept step, since the Duid is sent as a job
      // before the superclass start state is returned.
      outSelect.onJob(duid);
      return super.getStartState();
    }

    @Override
    public synchronized State getStopState() {
      // Slot three is sent before the normal stop state is returned.
      sendSlotThree();
      return super.getStopState();
    }
  }

}
