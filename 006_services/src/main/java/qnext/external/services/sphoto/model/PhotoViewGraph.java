/*
 * Builds a client graph for viewing a single photo. Every request/response handler it creates
 * shares one SyncProcessor. Once the graph is built, a PhotoPanel is created in mode 1, registered
 * as both a forward and a reverse service, started, and then handed to the processor so incoming
 * sync values reach it.
 */
package qnext.external.services.sphoto.model;

import qnext.external.services.common.data.client.ClientGraphBuilder;
import qnext.external.services.common.data.client.RequestResponseHandler;
import qnext.external.services.sphoto.client.RoiViewer;
import qnext.external.services.sphoto.sync2.SyncProcessor;
import qnext.external.services.sphoto.viewer.PhotoPanel;

public class PhotoViewGraph extends ClientGraphBuilder {

    private PhotoPanel viewItem;
    /**
     * A single instance, passed to each handler made by createRequestResponse.
     */
    final private SyncProcessor processor = new SyncProcessor();

    public PhotoViewGraph(Class reprClass) {
        super(reprClass);
        // The instance is created only so that its class can be registered.
        RoiViewer representer = new RoiViewer();
        addRepresenterClass( representer.getClass() );
    }

    @Override
    public boolean isRepresenterEnabled() {
        return true;
    }

    @Override
    protected RequestResponseHandler createRequestResponse() {
        RequestResponseHandler rrh = super.createRequestResponse();

        rrh.setSynchronizeProcessor(processor);
        return rrh;
    }


    @Override
    protected void onGraphBuilt() {
        viewItem = new PhotoPanel();
        viewItem.setMode(1);
        viewItem.setBuildGraph(this);
        viewItem.setDynamicFilter(getDynamicFilter());
        getReverseServices().addService(viewItem);
        getForwardServices().addService(viewItem);
        viewItem.startLayer();

        // The processor gets the viewer only after the panel has started. Until then it drops all
        // input with a warning.
        processor.setViewer(viewItem);

    }

}
