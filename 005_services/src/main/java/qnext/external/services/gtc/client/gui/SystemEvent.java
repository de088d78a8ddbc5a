/*
 * Chat event tagged with one of three system kinds (join, leave, rename), checked when it is
 * built.
 */
package qnext.external.services.gtc.client.gui;

/**
 * Represents a system chat event.
 */
public final class SystemEvent extends ChatEvent {
    public static final int TYPE_JOIN = 1;
    public static final int TYPE_LEAVE = 2;
    public static final int TYPE_RENAME = 3;
    private final int type;

    public SystemEvent(final long from, final long to, final String message, final int eventType)
            throws IllegalArgumentException {
        super(from, to, message);
        type = eventType;
        // super runs first, so the message is built before validation; any type other than 1, 2 or
        // 3, e.g. 0 or 4, throws IllegalArgumentException.
        switch (eventType) {
            case TYPE_LEAVE:
            case TYPE_JOIN:
            case TYPE_RENAME:
                return;
            default:
                throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "System event " + type + ": " + super.toString();
    }
}
