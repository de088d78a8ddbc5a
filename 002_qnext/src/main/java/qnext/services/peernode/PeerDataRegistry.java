package qnext.services.peernode;

public class PeerDataRegistry
{
}
