package qnext.client.user;

/**
 * Listener interface for zone subscription notifications.
 */
public interface SubscriptionListener {
    /**
     * subscriptionState is passed through as is to peers.
     */
    public void onSubscriptionChanged(Zone zone, int subscriptionState);
}
