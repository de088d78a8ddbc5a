/*
 * Sends zone subscription states to peers over each peer's idle main pipe. sendAllSubscriptions
 * pushes every zone to one peer, using the zone's thread count as the state, while
 * onSubscriptionChanged pushes one zone's new state to every visible online peer of the owner
 * account.
 */
package qnext.client.user;

import java.util.ArrayList;

import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.parser.PeerData;

/**
 * Sends subscription information via the appropriate peer thread.
 */
public class SubscriptionNotifier implements SubscriptionListener {
    private UserAccount owner;

    public SubscriptionNotifier(UserAccount owner) {
        this.owner = owner;
    }

    public void sendAllSubscriptions(PeerNodeClient peer) {
        Object[] zones = owner.getZones().getZones();
        for (int i = 0; i < zones.length; i++) {
            Zone zone = (Zone) zones[i];
            sendSubscription(peer, zone, zone.getThreadCount());
        }
    }

    /**
     * Nothing is sent if the peer is offline or has no idle main pipe; the payload is the zone UID
     * and the state joined by PeerData.joinParams.
     */
    private void sendSubscription(PeerNodeClient peer, Zone zone, int subscriptionState) {
        if (peer.isOnline()) {
            PeerThread thread = peer.presence.getIdleThread();
            if (thread != null) {
                String data = PeerData.joinParams(new Object[]{
                        new Integer(zone.getUid()),
                        new Integer(subscriptionState)
                });

                thread.sendObject((Object) new PeerWrapper(34, data, thread.outbox));
            }
        }
    }

    public void onSubscriptionChanged(Zone zone, int subscriptionState) {
        // Only acts when the lookup by UID returns this very zone object, so a change reported by
        // a zone instance not registered in the owner's zone list is ignored.
        if (owner.getZones().findZoneById(zone.getUid()) == zone) {
            // Notify all logged-in peers about this change

            // Get a list of online peers in the session
            ArrayList peers = owner.getPeers().getVisibleNodes(true, true);

            for (int i = 0; i < peers.size(); i++) {
                sendSubscription((PeerNodeClient) peers.get(i), zone, subscriptionState);
            }
        }
    }

}
