package qnext.services.peernode;

public interface PeerDataCallback
{
}
