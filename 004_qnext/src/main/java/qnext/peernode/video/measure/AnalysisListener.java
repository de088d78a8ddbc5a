/*
 * Callback receiving a measure type and its current statistics.
 */
package qnext.peernode.video.measure;

public interface AnalysisListener {

  void onAnalysis(int type, MeasureStats stats);

}
