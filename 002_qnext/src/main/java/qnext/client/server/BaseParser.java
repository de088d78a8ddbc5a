package qnext.client.server;

import qnext.client.internal.PeerDataParser;

public abstract class BaseParser implements PeerDataParser
{
}
