/*
 * Handles a session's socket becoming ready: it announces the session, attaches the socket to the
 * session's connection and sends an opening channel frame. A failed send is reported as an error
 * event. Both paths report through session.events, and onFailure stores the exception under
 * errorKey so that listeners can read it back.
 */
package com.bravirel.protocol;

import com.bravirel.logging.Element;
import com.bravirel.logging.EventCallback;

import java.io.IOException;
import java.net.Socket;

public class ConnectionCallback extends EventCallback {

    private static String errorKey = unscrambleString("".toCharArray());
    private final SessionContext session;

    protected ConnectionCallback(SessionContext sessionContext) {
        session = sessionContext;
    }

    /**
     * The connection gets the profile name, when a matching profile exists, and then the socket,
     * all before the frame is sent. An IOException from setSocket is dropped and the send still
     * goes ahead.
     */
    protected void onSocketReady(Socket socket, boolean connected) {
        session.events.onMessage(new Element(SessionContext.nameOf(session)));
        Profile profile = session.client.findProfile(SessionContext.profileNameOf(session));
        if (profile != null) {
            SessionContext.connectionOf(session).setProfileName(profile.getName());
        }
        try {
            SessionContext.connectionOf(session).setSocket(socket);
        } catch (IOException e) {
        }
        Envelope request = new Envelope();
        request.setKey(SessionContext.keyOf(session));
        // The envelope and the frame carry the same session key.
        ChannelFrame frame = new ChannelFrame(2, Channel.defaultChannel);
        frame.setKey(SessionContext.keyOf(session));
        try {
            session.client.sendMessage(String.valueOf(SessionContext.profileNameOf(session)), frame, request);
        } catch (IOException e) {
            // The connected flag given to onSocketReady is passed on unchanged.
            onFailure(e, connected);
        }
    }

    protected void onFailure(IOException exception, boolean connected) {
        Element errorEvent = new Element(SessionContext.nameOf(session));
        errorEvent.put(errorKey, exception);
        session.events.onReply(errorEvent);
    }

    // Decodes an obfuscated string literal by xoring each char with a rotating key.
    private static String unscrambleString(char[] data) {
        for (int index = 0; index < data.length; index++) {
            data[index] = (char) (data[index] ^ unscrambleMask(index));
        }
        return new String(data).intern();
    }

    private static int unscrambleMask(int index) {
        switch (index % 5) {
            case 0:
                return 114;
            case 1:
                return 81;
            case 2:
                return 32;
            case 3:
                return 44;
            default:
                return 46;
        }
    }
}
