package qnext.peernode.video.measure;

/**
 * One sample of transferred bytes; timestamp is in milliseconds, and interval and rate are filled
 * in when the point is added.
 */
public class MeasurePoint implements Comparable {

  private final long timestamp;   // this is in milliseconds:
  private long bytes;
  private final long duration;
  private long interval = 0;
  private int rate = -1;

  /**
   * rateInvalid marks a point with no positive interval; such points are skipped when averaging.
   */
  protected static final int rateZero = 0;
  protected static final int rateInvalid = -1;

  public MeasurePoint(long bytes) {
    this(bytes, 0);
  }

  public MeasurePoint(long bytes, long duration) {
    this(System.currentTimeMillis(), bytes, duration);
  }

  public MeasurePoint(long timestamp, long bytes, long duration) {
    this.timestamp = timestamp;
    this.bytes = bytes;
    this.duration = duration;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public long getBytes() {
    return this.bytes;
  }

  /**
   * Used when merging a point with no positive interval into the previous one; its rate is not
   * recomputed.
   */
  public void addBytes(long byts) {
    this.bytes += byts;
  }

  public long getDuration() {
    return this.duration;
  }

  public long getInterval() {
    return this.interval;
  }

  public void setInterval(long interval) {
    this.interval = interval;
  }

  public int getRate() {
    return this.rate;
  }

  public void setRate(int rate) {
    this.rate = rate;
  }

  /**
   * Compares two MeasurePoints for their rate.
   * @param point MeasurePoint
   * @return a negative integer, zero, or a positive integer as this object
   *         is less than, equal to, or greater than the specified object.
   * @see Comparable#compareTo
   */
  public int compareRate(MeasurePoint point) {
    // The natural order is by rate, so sorting the buffer orders points from slowest to fastest.
    if ((this.rate < point.rate)) {
      return -1;
    }
    else if (this.rate == point.rate) {
      return 0;
    }
    return 1;
  }

  /**
   * Compares on two points for its rate.
   * @param obj Object
   * @return a negative integer, zero, or a positive integer as this object
   *         is less than, equal to, or greater than the specified object.
   * @throws ClassCastException if the specified object is not MeasurePoint
   * @see Comparable#compareTo
   * @see MeasurePoint#compareRate
   */
  public int compareTo(Object obj) {
    return compareRate((MeasurePoint) obj);
  }

}
