/*
 * Connection handler that adds three behaviours to ConnectionHandler. Packets of type 14 are
 * answered by sending a named record to the address in the session payload, in place of the
 * default handling. Invites are turned into Invitation objects and dispatched through the client.
 * After connect, the host is applied to the connection again. All other packets go to the
 * superclass.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.protocol.Address;
import com.bravirel.protocol.ClientConnection;
import com.bravirel.protocol.DirectedMessage;
import com.bravirel.protocol.Envelope;
import com.bravirel.common.protocol.Packet;
import com.bravirel.common.protocol.ProtocolException;
import com.bravirel.common.protocol.Record;
import com.bravirel.protocol.Session;
import com.bravirel.jbuddy.Invitation;
import com.bravirel.jbuddy.handler.ConnectionHandler;
import com.bravirel.jbuddy.util.Environment;

/**
 * A client specific <code>MessageHandler</code>.
 *
 */
public class MessageHandler
         extends ConnectionHandler {
    private final ChatClient client;
    /**
     * Name of the record sent for type 14 packets; computed once at class load.
     */
    private static String handshakeName = decode( "" );

    protected MessageHandler(ChatClient chatclient) {
        super( chatclient );
        client = chatclient;
    }

    // XOR string cipher with a five-byte key
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its index modulo five; the interned result
        // keeps the input's length.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String( chars ).intern();
    }

    public void handleMessage(ClientConnection conn, Session ses, Packet msg) {
        if (msg.getType() == 14) {
            try {
                Record iq = new Record( handshakeName );
                String to = ses.getPayload();
                ses.setFlag( true );
                ChatClient.connectionOf( client ).synchronize();
                ChatClient.connectionOf( client ).sendRecord( to, iq );
                // Returning here skips the superclass handling for this packet.
                return;
            } catch (ProtocolException ex) {
                // On a ProtocolException the packet is dropped when ChatClient.enabled is 0;
                // otherwise it falls through to the default handling below.
                if (ChatClient.enabled == 0) {
                    return;
                }
            }
        }
        super.handleMessage( conn, ses, msg );
    }

    public void handleInvite(ClientConnection conn, Address from, DirectedMessage dm, Envelope env) {
        // A secure envelope gives mode 2; any other envelope gives mode 0.
        int mode = env.isSecure() ? 2 : 0;
        String userName = from.getUser();
        String host = from.getDomain();
        String msg = dm.getBody();
        Invitation invitation_ = Invitation.create( client, mode, userName, host, msg );
        invitation_.setEnvironment( Environment.current() );
        client.dispatch( invitation_ );
    }

    public void onConnect(ClientConnection con) {
        super.onConnect( con );
        // A ProtocolException from setting the host is ignored, so onConnect still completes once
        // the superclass has run.
        try {
            ChatClient.connectionOf( client ).setHost( ChatClient.connectionOf( client ).getHost() );
        } catch (ProtocolException ex) {
            ;
        }
    }
}
