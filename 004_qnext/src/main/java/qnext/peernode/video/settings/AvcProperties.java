/*
 * Provides the single AvcSettings object, a DefaultedProperties read from avc.dynamic.properties
 * in the debug directory, with built-in values for each key in the defaults map. getInstance
 * builds it on first call under the class lock and returns the same object afterward.
 */
package qnext.peernode.video.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.property.DefaultedProperties;

public final class AvcProperties
    extends DefaultedProperties
    implements AvcSettings {

  private static final Map defaults;
  static {
    defaults = new HashMap();

    defaults.put(dynamicControlMode, Integer.valueOf(dynamicModeOff));
    // 200 * 1024 = 204800 bytes; AdaptiveMeasure compares measureTimeMin with millisecond clock
    // differences, so 10000 is ten seconds.
    defaults.put(measureDataMin, Integer.valueOf(200 * 1024));
    defaults.put(measureTimeMin, Integer.valueOf(10000));
    defaults.put(measurePointsCapacity, Integer.valueOf(500));
    defaults.put(measurePointsMin, Integer.valueOf(200));
    defaults.put(measurePointsLowerCut, Integer.valueOf(2));
    defaults.put(measurePointsUpperCut, Integer.valueOf(2));
    defaults.put(measureTimeReportMin, Integer.valueOf(8000));
    defaults.put(manageIntervalProcess, Integer.valueOf(90000));
    defaults.put(managePercentDeltaBw, Integer.valueOf(80));
    defaults.put(managePercentChangeBw, Integer.valueOf(50));
    defaults.put(manageRangeDataAnalysis, Integer.valueOf(5));
    defaults.put(manageCapacityDataQueue, Integer.valueOf(20));
    defaults.put(manageNumFailedBoostsMax, Integer.valueOf(3));
    defaults.put(manageLimitSpeedUpload, Integer.valueOf(-1));
    defaults.put(blacklistNumCalls, Integer.valueOf(5));
    defaults.put(blacklistTimeInterval, Integer.valueOf(60000));
    defaults.put(blacklistItemTimeout, Integer.valueOf(600000));

  }

  private AvcProperties() {
    super(defaults);
  }

  private AvcProperties(File in) throws IOException {
    super(new FileInputStream(in), defaults);
  }

  private static AvcSettings instance = null;
  public static synchronized AvcSettings getInstance() {
    if (null == instance) {
      File propertyFile = new File(DebugLog.getDebugDirectory(), "avc.dynamic.properties");
      try {
        instance = new AvcProperties(propertyFile);
      }
      catch (Exception e) {
        instance = new AvcProperties();
      }
    }
    return instance;
  }

}
