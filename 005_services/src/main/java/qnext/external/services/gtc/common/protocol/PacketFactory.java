/*
 * Builds the content objects that go inside packets: one create method per content kind, each
 * returning a new packet from its arguments. Subclasses can override any create method to change
 * which object is built. nextId hands out increasing ids from a counter held by each factory
 * instance.
 */
package qnext.external.services.gtc.common.protocol;

/**
 * A factory for creating Packet objects.  To customize the packet
 * creation process, create a new subclass of this base class and
 * override <code>createMessage</code>, <code>createHelp</code>,
 * <code>createClear</code>, <code>createError</code>,
 * <code>createInit</code>, and <code>createNotify</code>.
 */
public class PacketFactory {

    /**
     * Next id to hand out; it starts at 0 and is separate for each factory instance.
     */
    private long counter= 0;

    /**
     * Post-increment returns the current value and then advances it, so the first call gives 0,
     * the second 1, and so on.
     */
    protected long nextId() {
        return counter++;
    }

    protected ValidatedPacket createNotify(final int userid,
                                          final String username,
                                          final int action,
                                          final String messageText,
                                          final boolean isOwner) {
        return new NotifyPacket(userid, username, action, messageText,
                                isOwner);
    }

    protected ValidatedPacket createMessage(final String text) {
        return new MessagePacket(text);
    }

    protected ValidatedPacket createHelp(final String text) {
        return new HelpPacket(text);
    }

    /**
     * The clear content has no fields, so this needs no arguments.
     */
    protected ValidatedPacket createClear() {
        return new ClearPacket();
    }

    /**
     * type is stored as given and is not checked against the ErrorPacket TYPE_ values.
     */
    protected ValidatedPacket createError(final String text, final int type) {
        return new ErrorPacket(text, type);
    }

    protected ValidatedPacket createInit(final String version,
                                        final String[] commands,
                                        final long usid,
                                        final String text) {
        return new InitPacket(version, commands, usid, text);
    }

}
