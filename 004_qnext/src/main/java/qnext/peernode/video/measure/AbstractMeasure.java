/*
 * Collects measurement points into a bounded MeasureBuffer, keeps byte and duration totals over
 * its whole life, and passes analysis results to registered AnalysisListener objects. Subclasses
 * choose whether a point is stored as a new buffer entry (addPoint) or merged into the last one
 * (appendPoint), set point rates, and call notifyListeners. Point and reset methods lock the
 * instance, while the listener list is locked on itself. Log output goes through an AvcLogger that
 * exists only if AvcLog.logMeasurer was set at construction.
 */
package qnext.peernode.video.measure;

import java.util.LinkedList;
import java.util.List;

import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.log.AvcLogger;
import qnext.peernode.video.settings.AvcSettings;

/**
 * Abstract measure class for gathering statistics and analysis.
 */
public abstract class AbstractMeasure implements MeasureStats, MeasureCollector {

  private final int measureType;

  protected final MeasureBuffer buffer;

  /**
   * totalBytes and totalTime sum every added or appended point since the last reset, including
   * points the buffer has since pushed out, so they can exceed the buffer's own totals.
   */
  protected long totalBytes = 0;

  protected long totalTime = 0;

  private final AvcLogger logger;
  /**
   * Holds AnalysisListener instances and is guarded by synchronizing on the list itself, not on
   * this measure.
   */
  private final List listeners = new LinkedList();

  /**
   * Constructs the measurer.
   * @param type measure type, passed on to the listeners
   */
   public AbstractMeasure(int type, boolean sending, boolean vertical, AvcSettings settings) {
     this.measureType = type;
     final int capacity = settings.readInt(AvcSettings.measurePointsCapacity);
     this.buffer = new MeasureBuffer(capacity);
     AvcLogger tmpLogger = null;
     // Without measure logging the logger stays null, and each log helper below checks the same
     // flag before using it.
     if (AvcLog.logMeasurer) {
       tmpLogger = AvcLogger.measureLogger(type, sending, vertical, false, true);
     }
     this.logger = tmpLogger;
   }


  public long getTotalBytes() throws IllegalStateException {
    return this.totalBytes;
  }

  public long getTotalTime() throws IllegalStateException {
    return this.totalTime;
  }

  public abstract int getLastMeasure() throws IllegalStateException;

  public abstract int getAnalysis() throws IllegalStateException;

  public synchronized void addPoint(MeasurePoint point) {
    this.buffer.setLastPoint(point);
    this.totalBytes += point.getBytes();
    this.totalTime += point.getDuration();

    logPoint(point.getBytes(), point.getRate());
  }

  public synchronized void appendPoint(MeasurePoint point) {
    // The buffer adds these bytes to its newest point instead of storing a new entry, so the point
    // count does not grow.
    this.buffer.appendBytes(point);
    this.totalBytes += point.getBytes();
    this.totalTime += point.getDuration();

    logPoint(point.getBytes(), point.getRate());
  }

  public synchronized void resume() {
  }

  public synchronized void pause() {
  }

  public synchronized void reset() {
    this.buffer.clear();
    this.totalBytes = 0;
    this.totalTime = 0;
    // Reset also drops every listener, so callers must register again afterward.
    this.listeners.clear();

    clearLog();
  }

  public void addListener(AnalysisListener listener) {
    synchronized (this.listeners) {
      this.listeners.add(listener);
    }
  }

  public void removeListener(AnalysisListener listener) {
    synchronized (this.listeners) {
      this.listeners.remove(listener);
    }
  }

  protected void notifyListeners() {
    // Callbacks run while the list lock is held, each receiving the constructor's measure type and
    // this object as its MeasureStats.
    synchronized (this.listeners) {
      int size = this.listeners.size();
      for (int i = 0; i < size; i++) {
        ((AnalysisListener) this.listeners.get(i)).onAnalysis(this.measureType, this);
      }
    }
  }

  protected void logPoint(long bytes, int rate) {
    if (AvcLog.logMeasurer) {
      this.logger.log(AvcLogger.momentMessage(bytes, rate));
    }
  }

  protected void logSummary(long totalBytes, int analysis) {
    if (AvcLog.logMeasurer) {
      this.logger.log(AvcLogger.analysisMessage(totalBytes, analysis));
    }
  }

  protected void logMessage(String msg) {
    if (AvcLog.logMeasurer) {
      this.logger.log(AvcLogger.message(msg));
    }
  }

  protected void clearLog() {
    if (AvcLog.logMeasurer) {
      this.logger.close2();
    }
  }
}
