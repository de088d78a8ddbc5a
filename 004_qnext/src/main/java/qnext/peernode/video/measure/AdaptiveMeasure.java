/*
 * Turns raw byte counts into per-point rates and from time to time publishes a buffer-wide
 * throughput figure. Each addPoint derives bytes per second from the gap since the previous point,
 * or since the start time for the first one, less any time spent paused; a point with no usable
 * gap is merged into the last one. Once enough points, elapsed time and data have built up, the
 * buffer rate becomes the analysis, is logged, and listeners are told. Thresholds are read from
 * AvcSettings once, at construction; -1 in lastMeasure and analysis means nothing has been
 * produced yet.
 */
package qnext.peernode.video.measure;

import qnext.peernode.video.settings.AvcSettings;

/**
 * Adaptive measure class for gathering statistics and analysis.
 */
public class AdaptiveMeasure extends AbstractMeasure {

  private final long minPoints;

  private final int lowerCut;
  private final int upperCut;

  private final long minData;
  private final long minTime;

  private final long reportTimeMin;

  private long startTime = System.currentTimeMillis();
  private long pausedTime;
  private long pauseStart;
  private boolean paused = false;

  private int lastMeasure = -1;
  private int analysis = -1;
  private long lastCheck = 0;

  private static final boolean debugEnabled = false;

  /**
   * Constructs the measurer.
   * @param type measure type, passed on to the listeners
   */
  public AdaptiveMeasure(int type, boolean sending, boolean vertical, AvcSettings settings) {
    super(type, sending, vertical, settings);

    this.minPoints = settings.readInt(AvcSettings.measurePointsMin);
    this.lowerCut = settings.readInt(AvcSettings.measurePointsLowerCut);
    this.upperCut = settings.readInt(AvcSettings.measurePointsUpperCut);
    this.minData = settings.readInt(AvcSettings.measureDataMin);
    this.minTime = settings.readInt(AvcSettings.measureTimeMin);
    this.reportTimeMin=settings.readInt(AvcSettings.measureTimeReportMin);
  }

  public long getReportTimeMin()
  {
    return reportTimeMin;
  }
  

  @Override
  public synchronized void resume() {
    super.resume();

    // When not paused, resume restarts the clock used for the first point's gap and for the
    // analysis interval; when paused, the elapsed pause goes into pausedTime so the next point's
    // gap leaves it out.
    if (false == this.paused) {
      this.lastCheck = this.startTime = System.currentTimeMillis();
    }
    else {
      endPause(false);
    }
  }

  @Override
  public synchronized void pause() {
    super.pause();

    if (false == this.paused) {
      this.pauseStart = System.currentTimeMillis();
      this.paused = true;
    }
  }

  @Override
  public synchronized void reset() {
    this.lastCheck = this.startTime = System.currentTimeMillis();
    this.pausedTime = 0;
    this.paused = false;

    this.lastMeasure = -1;
    this.analysis = -1;

    super.reset();
  }

  @Override
  public synchronized void addPoint(MeasurePoint point) {
    if (this.paused) {
      // A pause ended by a new point rather than by resume is cleared without being subtracted, so
      // this point's gap includes the paused time.
      endPause(true);
    }

    int rate = updatePointRate(point, this.buffer.getLastPoint());
    // -1 is MeasurePoint.rateInvalid, set when the gap is zero or negative, for example two points
    // in the same millisecond; the bytes go into the buffer's last point and lastMeasure keeps its
    // old value.
    if (-1 == rate) {
      super.appendPoint(point);
    }
    else {
      this.lastMeasure = rate;
      super.addPoint(point);
    }

    if (shouldAnalyze()) {
      this.analysis = computeAnalysis();

      logSummary(this.buffer.getTotalBytes(), this.analysis);

      this.lastCheck = System.currentTimeMillis();
      notifyListeners();
    }
  }

  private void endPause(boolean deepEnd) {
    this.pausedTime += (System.currentTimeMillis() - this.pauseStart);
    this.paused = false;
    if (deepEnd) {
      this.pausedTime = 0;
    }
  }

  private int updatePointRate(MeasurePoint point, MeasurePoint lastPoint) {
    long deltaTime;
    if (null != lastPoint) {
      // The system was already measuring:
      deltaTime = point.getTimestamp() - lastPoint.getTimestamp();
    }
    else {
      // first point: measure from the start time
      deltaTime = point.getTimestamp() - this.startTime;
    }

    if (0 != this.pausedTime) {
      // Example: previous timestamp 1000, new 6000 and 3000 ms paused give a 2000 ms gap, so 4000
      // bytes yield 4000 * 1000 / 2000 = 2000 bytes per second; lastCheck is moved back by the
      // same pause.
      deltaTime = deltaTime - (pausedTime);
      this.lastCheck = this.lastCheck - pausedTime;
      this.pausedTime = 0;
    }

    if (deltaTime > 0) {
      int rate = (int) (point.getBytes() * 1000 / deltaTime);
      point.setRate(rate);
      point.setInterval(deltaTime);
    }
    else {
      point.setRate(MeasurePoint.rateInvalid);
      point.setInterval(0);
    }
    return point.getRate();
  }

  private boolean shouldAnalyze() {
    // Example with the AvcProperties defaults (200 points, 10000 ms, 204800 bytes, capacity 500):
    // 300 points, 12 s since the last check and 150 KB give false, but once the buffer holds 500
    // points the byte minimum is waived.
    if (this.buffer.size() < this.minPoints) {
      return false;
    }

    if (System.currentTimeMillis() - this.lastCheck < this.minTime) {
      return false;
    }

    if (this.buffer.getTotalBytes() < this.minData) {
      if (this.buffer.size() == this.buffer.getCapacity()) {
        return true;
      }
      return false;
    }

    return true;
  }

  private int computeAnalysis() {
    return this.buffer.getRate();
  }

  @Override
  public int getAnalysis() throws IllegalStateException {
    // Both reset and construction leave -1 here, so callers get IllegalStateException until the
    // first analysis.
    if (-1 == this.analysis) {
      throw new IllegalStateException("Still no analysis has been made.");
    }
    return this.analysis;
  }

  @Override
  public int getLastMeasure() throws IllegalStateException {
    if (-1 == this.lastMeasure) {
      throw new IllegalStateException("Still no measure points has been passed.");
    }
    return lastMeasure;
  }
}
