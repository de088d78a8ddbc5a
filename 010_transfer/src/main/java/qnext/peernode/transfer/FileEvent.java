/*
 * Tracks one file being sent to or received from a peer: its slash-normalized paths, size,
 * lifecycle status, failure reason, progress percent, transfer rate, pause flags and listeners.
 * Progress comes in through setBytesProcessed, which derives percent and bytes per second and,
 * when either changes, calls update; update queues the event on its TransferSession for display
 * and tells every registered monitor. setStatus also moves the session's queued, processing and
 * finished counters. Pause is the OR of a local and a remote flag, and timed spans kept by
 * startTimer and stopTimer are taken out of the rate calculation.
 */
package qnext.peernode.transfer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import qnext.peernode.transfer.FileTransferAPI.FileTransferMonitor;

public final class FileEvent implements Comparable
{
  /**
   * Lifecycle codes held in status; COMPLETE, FAILED and DECLINED are terminal for isActive, and
   * getStatus reports PAUSED for an active event whenever either pause flag is set.
   */
  public final static int STATUS_NONE = 0;
  public final static int STATUS_SEND_REQUEST = 1;
  public final static int STATUS_RECEIEVE_REQUEST = 2;
  public final static int STATUS_DECLINED = 3;
  public final static int STATUS_SENDING = 4;
  public final static int STATUS_RECEIVING = 5;
  public final static int STATUS_QUEUED = 6;
  public final static int STATUS_CONNECTING = 7;
  public final static int STATUS_FAILED = 10;
  public final static int STATUS_COMPLETE = 11;
  public final static int STATUS_PAUSED = 12;
  public final static int STATUS_NEGOTIATING = 13;
  public final static int STATUS_RECONNECTING = 14;

  /**
   * Failure reasons; setReason keeps only the first non-generic one given.
   */
  public final static int FAIL_GENERIC = 0;
  public final static int FAIL_FILE = 1;
  public final static int FAIL_CONNECT = 2;
  public final static int FAIL_CANCEL = 3;
  public final static int FAIL_SECURITY = 4;

  private String filename = "";
  private String sendPath = "";
  private String destinationPath = null;
  private String receivePath = null;

  private long size = 0;
  private int status = STATUS_NONE;
  private int reason = FAIL_GENERIC;
  private long bytesProcessed = 0; // used to calculate BPS and Percent
  private long bytesExisting = 0;
  private boolean sender = false;
  private int percent = 0;
  private int bps = 0;
  private TransferSession manager = null;
  private Icon icon = null;
  private long startTime = 0;
  private int replacePolicy = 0;
  private List listeners = null;
  private boolean localPaused=false,remotePaused=false;
  private FileTransferSession timer=null;
  /**
   * activeSince is the start of the open timed span, or 0 when none is open; activeMillis sums the
   * closed spans.
   */
  private long activeSince=0, activeMillis=0;
  private boolean ready=false;

  /**
   * A speed sample must run longer than this window before speed is recomputed from it.
   */
  private final static int SPEED_WINDOW_MS = 6000;
  private long speed = 0;
  private long sampleStart = 0;
  private long sampleElapsed = 0;
  private long sampleBytes = 0;

  private FileTransferMonitor monitor = null;
  private boolean receiveFileOpened = false;

  /**
   * Lowercased filename, so ordering ignores case.
   */
  private String sortKey = "";

  protected FileEvent(TransferSession manager,
                      String filename,
                      String sendPath,
                      String destinationPath,
                      long size,
                      int status,
                      boolean sender,
                      int replacePolicy,
                      final FileTransferMonitor monitor,
                      boolean skipIcon)
  {
    this.manager = manager;
    // Backslashes become forward slashes in every stored path.
    this.filename = filename == null ? null : filename.replace('\\','/');
    this.sendPath = sendPath == null ? null : sendPath.replace('\\','/');
    this.destinationPath = destinationPath == null ? null : destinationPath.replace('\\','/');
    this.sortKey = this.filename.toLowerCase();
    this.size = size;
    this.status = status;
    this.sender = sender;
    this.replacePolicy = replacePolicy;
    // Only receiving events get a receivePath, taken from the session for its current node;
    // senders keep null.
    this.receivePath = sender ? null : manager.computeDestination(this,manager.currentNode());
    // The icon comes from the send path when sending and the receive path when receiving; skipIcon
    // leaves it null.
    if(!skipIcon) this.icon = manager.getFileIcon(sender ? this.sendPath : receivePath);
    // The constructor's monitor becomes the first listener, not the monitor field; a null monitor
    // adds nothing.
    addListener(monitor);
  }

  public String getComparator() {
    return sortKey;
  }

  public int compareTo(Object o) {
    // Throws ClassCastException if given anything other than a FileEvent.
    return sortKey.compareTo(((FileEvent)o).sortKey);
  }

  /**
   * Clears progress and pause flags for a fresh run; setTimer(null) also zeroes the timed spans,
   * while status, reason and the speed sample are kept.
   */
  public void initialize() {
    bytesProcessed = 0;
    bytesExisting = 0;
    bytesProcessed = 0;
    percent = 0;
    bps = 0;
    startTime = 0;
    localPaused=false;
    remotePaused=false;
    setTimer(null);
  }

  public String getFilename() {
    return filename;
  }

  public String getSendPath() {
    return sendPath;
  }

  public String getDestinationPath() {
    return destinationPath;
  }

  public String getReceivePath() {
    return receivePath;
  }

  public int getPercent() {
    return percent;
  }

  public int getUID() {
    return manager.getUID();
  }

  public int getBPS() {
    return bps;
  }

  public long getSize() {
    return size;
  }

  public Icon getIcon() {
    return icon;
  }

  public boolean isSender() {
    return sender;
  }

  public void cancel() {
    // Events already in a terminal status ignore cancel.
    if(manager != null && isActive()) {
      manager.cancelEvent(this);
    }

  }

  protected void notifyTimer() {
    if(timer != null) timer.closeNode();
  }

  protected void setMonitor(final FileTransferMonitor monitor) {
    this.monitor = monitor;
  }

  protected FileTransferMonitor getMonitor() {
    return monitor;
  }

  protected void fireUpdate(boolean complete) {
    if(listeners != null) {
      // Holding the list lock while iterating makes concurrent add or remove calls wait until
      // every monitor has been called.
      synchronized(listeners) {
        for(int i=0;i<listeners.size();i++) {
          ((FileTransferMonitor)listeners.get(i)).updateEvent(this,complete);
        }
      }
    }
  }

  protected void update() {
    if(manager != null) manager.queueEventForDisplay(this);
    fireUpdate(false);
  }

  protected void setBytesExisting(long bytesExisting) {
    this.bytesExisting = bytesExisting;
  }

  protected void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  /**
   * Opens a span only if none is open; a sender also reports the flag through the session.
   */
  protected void startTimer() {
    if(activeSince == 0) {
      activeSince=System.currentTimeMillis();
      if(isSender() && timer != null) timer.sendPauseFlag(true);
    }
  }

  protected void stopTimer() {
    if(activeSince != 0) {
      // Example: a span opened at 1000 ms and closed at 4000 ms adds 3000 to activeMillis.
      activeMillis+=System.currentTimeMillis()-activeSince;
      activeSince=0;
      if(isSender() && timer != null) timer.sendPauseFlag(false);
    }
  }

  private long currentElapsed() {
    if(activeSince != 0) {
      return System.currentTimeMillis()-activeSince;
    }
    return 0;
  }

  protected void setReceiveFileOpened(boolean receiveFileOpened) {
    this.receiveFileOpened = receiveFileOpened;
  }

  public boolean getReceiveFileOpened() {
    return receiveFileOpened;
  }

  public long getBytesProcessed() {
    return bytesProcessed;
  }

  public long getBytesExisting() {
    return bytesExisting;
  }

  /**
   * Stores the new count, then derives percent and bytes per second, and notifies only if either
   * rounded value changed.
   */
  protected void setBytesProcessed(long bytesProcessed) {

    this.bytesProcessed = bytesProcessed;
    int percent=0;
    int bps=0;

    if(this.bytesProcessed != 0 && size != 0) {
      long size_ = size;
      // Example: 250 of 1000 bytes gives 25; zero size or zero progress leaves 0.
      percent = (int)((((double)this.bytesProcessed)/size_)*100.0);
    }

    // Time inside timed spans so far, which is taken out of the rate.
    long elapsed=activeMillis+currentElapsed();
    // If that time grew since the sample began, the sample is dropped so a paused stretch does not
    // count.
    if(sampleElapsed != elapsed) sampleStart=0;
    if(sampleStart > 0) {
      long time_=System.currentTimeMillis()-sampleStart;
      // Example: 700000 more bytes over 7000 ms sets speed to 100000 bytes per second.
      if(time_ > SPEED_WINDOW_MS) {
        speed = ((this.bytesProcessed-sampleBytes)*1000)/time_;
        sampleStart = 0;
      }
    }
    if(sampleStart == 0) {
      sampleStart = System.currentTimeMillis();
      sampleElapsed = elapsed;
      sampleBytes = this.bytesProcessed;
    }
    // Once a sampled speed exists it is used; before that the rate is bytes beyond bytesExisting
    // over seconds since startTime minus timed spans, e.g. 400000 bytes over 10 s less 2 s gives
    // 50000, and nothing under 0.5 s counts.
    if(speed > 0) {
      bps = (int)speed;
    } else {
      double time_=(System.currentTimeMillis()-startTime)-elapsed;
      time_/=1000.0;
      long diff=this.bytesProcessed;
      diff-=bytesExisting;
      if(diff>0 && time_ > 0.5) bps = (int)(diff/time_);
    }

    boolean update=percent != this.percent || bps != this.bps;
    this.percent=percent;
    this.bps=bps;

    if(update) update();

  }

  public boolean isActive() {
    return status != STATUS_COMPLETE && status != STATUS_FAILED && status != STATUS_DECLINED;
  }

  protected void setReady(boolean ready) {
    this.ready=ready;
  }

  protected boolean isReady() {
    return ready;
  }

  protected void setReason(int reason) {
    if(this.reason == FAIL_GENERIC) this.reason = reason;
  }

  public int getReason() {
    // The reason is only reported for a failed event.
    if(status != STATUS_FAILED) return FAIL_GENERIC;
    return reason;
  }

  /**
   * For an active, ready event, works out the net change to the session counters; e.g. SENDING to
   * COMPLETE gives processing -1 and finished +1, QUEUED to CONNECTING gives queued -1 and
   * processing +1, and a move within one group makes no call.
   */
  protected void setStatus(int status) {
    synchronized(this) {
      if(isActive() && isReady()) {
        int oldQueued=0;
        int oldProcessing=0;
        int finished=0;
        int newQueued=0;
        int newProcessing=0;
        // Classified before status is overwritten.
        if(isProcessing()) oldProcessing--;
        else oldQueued--;
        this.status = status;
        if(isActive()) {
          if(isProcessing()) newProcessing++;
          else newQueued++;
        }
        else finished++;
        // net change of the waiting and processing counters
        int queued=newQueued+oldQueued;
        int processing=newProcessing+oldProcessing;
        if(finished != 0 || queued != 0 || processing != 0)
          manager.addStats(0,finished,queued,processing);
      }
      else if(isActive()) this.status = status;
    }
    update();
  }

  public boolean isProcessing() {
    if(isActive()) {
      return status == STATUS_SENDING ||
             status == STATUS_RECEIVING ||
             status == STATUS_NEGOTIATING ||
             status == STATUS_CONNECTING;
    }
    return false;
  }

  public int getStatus() {
    if(isActive() && isPaused()) return STATUS_PAUSED;
    return status;
  }

  public int getAbsoluteStatus() {
    return status;
  }

  public int getReplacePolicy() {
    return replacePolicy;
  }

  /**
   * Attaching or clearing a session also zeroes the timed spans.
   */
  protected void setTimer(final FileTransferSession timer) {
    this.timer = timer;
    activeSince=0;
    activeMillis=0;
  }

  private void onPauseChanged(boolean oldpause, boolean newpause) {
    if(oldpause == newpause) return;
    // Only a move from paused to unpaused asks the session to send the next part.
    if(!newpause && timer != null) timer.sendNext();
  }

  public void pause() {
    boolean old=isPaused();
    if(!localPaused) {
      localPaused=true;
      onPauseChanged(old,isPaused());
      // Pausing never triggers sendNext, so the session just sends the new pause state.
      if(timer != null) timer.sendPauseState();
      update();
    }
  }

  public void unpause() {
    boolean old=isPaused();
    if(localPaused) {
      localPaused=false;;
      // The pause state is sent before sendNext runs; if the remote flag is still set, isPaused
      // stays true and sendNext is not called.
      if(timer != null) timer.sendPauseState();
      onPauseChanged(old,isPaused());
      update();
    }
  }

  public boolean isPaused() {
    return getLocalPause() || getRemotePause();
  }

  public boolean getLocalPause() {
    return localPaused;
  }

  public boolean getRemotePause() {
    return remotePaused;
  }

  protected void setRemotePaused(boolean remotePaused) {
    boolean old=isPaused();
    this.remotePaused=remotePaused;
    update();
    onPauseChanged(old,isPaused());
    // A receiver keeps a timed span open while the remote side is paused.
    if(!isSender()) {
      if(remotePaused) startTimer();
      else stopTimer();
    }
  }

  public boolean removeListener(final FileTransferMonitor monitor) {
    if(listeners != null) return listeners.remove(monitor);
    return false;
  }

  public boolean addListener(final FileTransferMonitor monitor) {
    if(monitor != null) {
      if(listeners == null) {
        // Created on first add as a synchronized list, matching the lock in fireUpdate.
        listeners = Collections.synchronizedList(new ArrayList());
      }
      listeners.add(monitor);
      return true;
    }
    return false;
  }
}
