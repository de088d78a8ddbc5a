/*
 * Read side of a measure: totals, latest point rate, latest analysis, reporting interval.
 */
package qnext.peernode.video.measure;

public interface MeasureStats {

  long getTotalBytes() throws IllegalStateException;

  long getTotalTime() throws IllegalStateException;

  int getLastMeasure() throws IllegalStateException;

  int getAnalysis() throws IllegalStateException;

  long getReportTimeMin();
}
