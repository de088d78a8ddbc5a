/*
 * Builds the answering side of a peer link each time getConnectState reports connected; other
 * states pass through unchanged. It looks up the link by the class given to the constructor, then
 * wires a DownloadGraph and a PacketSender to the link and to each other, and initializes both.
 */
package qnext.external.services.common.data.send;

import qnext.external.services.common.data.interf.ValueProvider;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.State;

/**
 * The sending side of a peer link: once connected it joins the link (the ValueProvider found
 * under the class given to the constructor) to a DownloadGraph, which reads the peer's requests
 * and writes the answers, and a PacketSender, which serves the requested nodes from the graph's
 * SendNodeFactory.
 */
public class SendGraph extends BuildGraph {

    private final Class providerClass;

    public SendGraph(Class providerClass) {
        this.providerClass = providerClass;
    }

    @Override
    protected ExecutionContext createStateMachine() {
        return new GraphStart(this);
    }

    protected class GraphStart extends GraphContext {

        public GraphStart(BaseComponent parent) {
            super(parent);
        }

        @Override
        public State getConnectState() {
            State permitted = super.getConnectState();
            if (State.connected == permitted) {
                // The service is cast to ValueProvider, so providerClass must name a service of
                // that type.
                ValueProvider link = (ValueProvider) getForwardServices().getService(providerClass);
                buildSendGraph(link);
            }
            return permitted;
        }
    }

    /**
     * A subclass can override this to supply its own DownloadGraph.
     */
    protected DownloadGraph createDownloadGraph() {
        return new DownloadGraph();
    }

    private void buildSendGraph(ValueProvider link) {
        DownloadGraph download = createDownloadGraph();
        download.setBuildGraph(this);
        PacketSender sender = new PacketSender();
        sender.setBuildGraph(this);

        // The link's current value becomes the download's data sink before the link is pointed at
        // the response listener, so these two steps can't be swapped.
        download.setDataSink(link.getValue());
        link.setValue(download.getResponseListener());

        download.setPacketHandler(sender.getPacketHandler());
        download.setItemListener(sender.getItemListener());
        sender.setNodeListener(download.getNodeSender());
        sender.setPacketReceiver(download.getChildSender());

        // Both are initialized only after all their wiring, so neither starts without its peer
        // set.
        download.init();
        sender.init();
    }
}
