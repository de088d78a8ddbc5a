package qnext.services.peernode;

public interface ProtocolSubscriber
{
}
