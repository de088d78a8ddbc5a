package qnext.services.peernode;

public class ClientSubscriberList
{
}
