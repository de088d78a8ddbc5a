/*
 * Circular store of MeasurePoint objects that keeps byte and interval totals for the points it
 * still holds, so a rate can be read without scanning. Every insertion, including the inherited
 * put, goes through setLastPoint, which subtracts the values of any point pushed out. appendBytes
 * merges extra bytes into the newest point, and computeAverageRate gives a trimmed average over
 * points sorted by rate.
 */
package qnext.peernode.video.measure;

import java.util.Collections;

import qnext.external.services.cache2.CircularBuffer;

/**
 * Buffer for collecting measured points.
 */
public class MeasureBuffer extends CircularBuffer {

  private MeasurePoint lastPoint = null;
  private long totalBytes = 0;
  private long totalInterval = 0;

  public MeasureBuffer(int capacity) {
    super(capacity);
  }

  public synchronized MeasurePoint setLastPoint(MeasurePoint point) {
    // super.put is called directly because this.put is overridden to call setLastPoint and would
    // recurse; a non-null result is the point pushed out, whose values are subtracted below.
    final MeasurePoint replaced = (MeasurePoint) super.put(point);
    this.lastPoint = point;
    this.totalBytes += lastPoint.getBytes();
    this.totalInterval += lastPoint.getInterval();

    if (null != replaced) {
      this.totalBytes -= replaced.getBytes();
      this.totalInterval -= replaced.getInterval();
    }
    return replaced;
  }

  public synchronized void appendBytes(MeasurePoint point) {
    // Only bytes are added here; the merged point's interval and totalInterval stay unchanged.
    if (null != this.lastPoint) {
      this.lastPoint.addBytes(point.getBytes());
      this.totalBytes += point.getBytes();
    }
    else {
      setLastPoint(point);
    }
  }

  @Override
  public synchronized void clear() {
    super.clear();
    this.lastPoint = null;
    this.totalBytes = 0;
    this.totalInterval = 0;
  }

  protected synchronized MeasurePoint getLastPoint() {
    return this.lastPoint;
  }

  protected synchronized void sortPoints() {
    Collections.sort(this.items);
  }

  protected synchronized int computeAverageRate(int lowerCut, int upperCut, boolean sort)
      throws IllegalStateException {

    long totalBytes = 0;
    long totalInterval = 0;

    int size = size();
    if (0 == size) {
      throw new IllegalStateException("No data has been still added");
    }

    // Negative cuts become 0. With size 10 and cuts 2 and 2, after sorting, indices 2 to 7 are
    // summed, dropping the two lowest and two highest rates.
    if (lowerCut < 0) {
      lowerCut = 0;
    }
    else if (lowerCut >= size) {
      throw new IllegalStateException(
          "The passed 'lower cut' outnumber the size of the list.");
    }

    if (upperCut < 0) {
      upperCut = 0;
    }
    else if (upperCut >= size) {
      throw new IllegalStateException(
          "The passed 'upper cut' outnumber the size of the list.");
    }

    if (lowerCut + upperCut >= size) {
      throw new IllegalStateException(
          "The passed cuts together outnumber the size of the list.");
    }

    if (sort) {
      sortPoints();
    }

    for (int i = lowerCut; i < size - upperCut; i++) {
      MeasurePoint point = null;
      try {
        point = (MeasurePoint) get(i);
      }
      catch (IndexOutOfBoundsException ex) {
        ex.printStackTrace();
      }

      // Points with an invalid rate add neither bytes nor interval; if all are skipped the
      // interval sum is 0 and rateInvalid is returned.
      if (point.getRate() == MeasurePoint.rateInvalid) {
        continue;
      }
      totalBytes += point.getBytes();
      totalInterval += point.getInterval();
    }

    if (0 >= totalInterval) {
      return MeasurePoint.rateInvalid;
    }

    return (int) (totalBytes * 1000 / totalInterval);
  }

  /**
   * Computes rate of bytes per seconds.
   *
   * @return rate of bytes
   * @throws IllegalStateException
   */
  protected int getRate() throws IllegalStateException {
    if (0 >= this.totalInterval) {
      return MeasurePoint.rateInvalid;
    }
    // Example: 204800 bytes over 10000 ms give 20480 bytes per second; the division is in floating
    // point, then truncated to int.
    return (int) (totalBytes * 1000.0 / totalInterval);
  }

  protected long getTotalBytes() {
    return this.totalBytes;
  }

  @Override
  public Object put(Object obj) {
    return setLastPoint((MeasurePoint) obj);
  }
}
