/*
 * Names the property keys for measurement, bandwidth management and blacklist tuning, and the
 * typed reads used to fetch them. AvcProperties implements it; AbstractMeasure and AdaptiveMeasure
 * call readInt with the measure keys only in their constructors, so a changed value affects only
 * measures created afterward.
 */
package qnext.peernode.video.settings;

public interface AvcSettings {

  public static final String dynamicControlMode = "avc.dynamic.control.mode";
  public static final String measureDataMin = "avc.measure.data.min";
  public static final String measureTimeMin  = "avc.measure.time.min";
  public static final String measurePointsCapacity = "avc.measure.points.capacity";
  public static final String measurePointsMin = "avc.measure.points.min";
  public static final String measurePointsLowerCut = "avc.measure.points.lower.cut";
  public static final String measurePointsUpperCut = "avc.measure.points.upper.cut";
  public static final String measureTimeReportMin = "avc.measure.time.report.min";
  public static final String manageIntervalProcess = "avc.manage.interval.process";
  public static final String managePercentDeltaBw = "avc.manage.percent.delta.bw";
  public static final String managePercentChangeBw = "avc.manage.percent.change.bw";
  public static final String manageRangeDataAnalysis = "avc.manage.range.data.analysis";
  public static final String manageCapacityDataQueue = "avc.manage.capacity.data.queue";
  public static final String manageNumFailedBoostsMax = "avc.manage.num.failed.boosts.max";
  public static final String manageLimitSpeedUpload = "avc.manage.limit.speed.upload";
  public static final String blacklistNumCalls  = "avc.blacklist.num.calls";
  public static final String blacklistTimeInterval = "avc.blacklist.time.interval";
  public static final String blacklistItemTimeout = "avc.blacklist.item.timeout";

  /**
   * Values for the dynamicControlMode key; AvcProperties uses dynamicModeOff as its default.
   */
  public static final int dynamicModeOff = 0;
  public static final int dynamicModeOn = 1;


  String readString(Object key) throws IllegalStateException;

  int readInt(Object key) throws IllegalStateException;

  boolean readBoolean(Object key) throws IllegalStateException;
}
