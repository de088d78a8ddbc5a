/*
 * Callback that is handed a Span whenever progress is updated.
 */
package qnext.external.services.sphoto.core.selection;

import qnext.external.services.sphoto.buffer.Span;

public interface ProgressListener
{
  public void updateProgress(Span state);
}
