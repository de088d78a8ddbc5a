/*
 * Write side of a measure: feeding points, pause and resume, reset, and listener registration.
 */
package qnext.peernode.video.measure;

public interface MeasureCollector {

  void addPoint(MeasurePoint point);

  void appendPoint(MeasurePoint point);

  void resume();

  void pause();

  void reset();

  void addListener(AnalysisListener listener);

  void removeListener(AnalysisListener listener);

}
