package qnext.external.services.gtc.common.protocol;

import qnext.external.services.gtc.common.chat.ChatUser;

/**
 * Protocol Sender Callback
 */
public interface PacketSender {

    /**
     * @param user    the user we send the packets to.
     * @param packets the packets to send to the user.
     */
    void sendPackets(final ChatUser user, final Packet[] packets);
}
