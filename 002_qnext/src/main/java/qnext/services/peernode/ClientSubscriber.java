package qnext.services.peernode;

public interface ClientSubscriber
{
}
