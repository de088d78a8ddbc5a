/*
 * Build graph that, on reaching the connected state, adds a photo panel as a forward service and
 * starts it.
 */
package qnext.external.services.sphoto.connector;

import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.State;
import qnext.external.services.sphoto.viewer.PhotoPanel;

public class PhotoBrowseGraph extends BuildGraph {

    private PhotoPanel thumbnailStep;

    public PhotoBrowseGraph() {}

    @Override
    protected ExecutionContext createStateMachine() {
        return new PhotoBrowseGraphStage(this);
    }

    protected class PhotoBrowseGraphStage extends BuildGraph.GraphContext {

        public PhotoBrowseGraphStage(BaseComponent baseComponent) {
            super(baseComponent);
        }

        @Override
        public State getConnectState() {
            State nextState = super.getConnectState();

            // The panel is created only when the base step reports connected; it is then linked
            // back to this graph, registered and started, in that order. Each such transition
            // replaces the panel held in the field.
            if (State.connected == nextState) {
                thumbnailStep = new PhotoPanel();
                thumbnailStep.setMode(4);
                thumbnailStep.setBuildGraph(PhotoBrowseGraph.this);
                getForwardServices().addService(thumbnailStep);
                thumbnailStep.startLayer();
            }
            
            return nextState;
        }

    }
}
