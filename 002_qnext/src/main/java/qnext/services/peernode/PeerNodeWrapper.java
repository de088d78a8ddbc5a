package qnext.services.peernode;

public class PeerNodeWrapper
{
}
