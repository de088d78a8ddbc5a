package qnext.services.peernode;

public class PeerNodeDataFlavor
{
}
