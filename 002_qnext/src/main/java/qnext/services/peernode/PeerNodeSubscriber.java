package qnext.services.peernode;

public interface PeerNodeSubscriber
{
}
