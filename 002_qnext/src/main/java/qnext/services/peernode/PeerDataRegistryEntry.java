package qnext.services.peernode;

public class PeerDataRegistryEntry
{
}
