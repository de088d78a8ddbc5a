package qnext.services.peernode;

public interface PeerNodePersistListener
{
}
