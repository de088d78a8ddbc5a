/*
 * Pairs an external client, held in a transient field so Java serialization leaves it out, with a
 * string key; the payload hooks return null and reset does nothing.
 */
package qnext.peernode.message.external;

public class ExternalEntry {
    private transient ExternalClient client;

    private String key;

    public ExternalEntry(ExternalClient client, String key) {
        this.client = client;
        this.key = key;
    }

    protected Object getPayload() {
        return null;
    }

    protected static ExternalEntry fromPayload(ExternalClient client, Object payload) {
        return null;
    }

    protected ExternalClient getClient() {
        return client;
    }

    protected String getKey() {
        return key;
    }

    protected void reset() {
    }
}
