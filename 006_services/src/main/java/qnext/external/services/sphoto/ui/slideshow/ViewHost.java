/*
 * What a SlideView needs from its host: display size, the BuildGraph model and a refresh.
 */
package qnext.external.services.sphoto.ui.slideshow;

import java.awt.Dimension;

import qnext.external.services.lib.processing.BuildGraph;

public interface ViewHost {
    public Dimension getSize();
    public BuildGraph getModel();
    public void refresh();
}
