/*
 * A PeerNodeAPI built around a given PeerNodeMenu, adding no behaviour of its own.
 */
package qnext.peernode.video;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.implement.PeerNodeMenu;

public final class VideoAPI extends PeerNodeAPI
{
    public VideoAPI(final PeerNodeMenu instance)
    {
        super(instance);        
    }
}
