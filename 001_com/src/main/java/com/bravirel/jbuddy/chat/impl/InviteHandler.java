/*
 * Listens for invite requests. When a request's refresher type matches the fixed expected type, it
 * asks the client's conference manager to start a conference for that refresher; other requests
 * are ignored.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.protocol.Refresher;
import com.bravirel.common.protocol.event.InviteListener;
import com.bravirel.common.protocol.event.RefresherEvent;

/**
 * Starts a room conference when a request of the expected type arrives.
 */
public class InviteHandler
         extends InviteListener {
    private final ChatClient client;
    /**
     * Computed once at class load and compared with equals, so a match must be exact and is case
     * sensitive.
     */
    private static String expectedType = decode( "" );

    protected InviteHandler(ChatClient chatclient) {
        client = chatclient;
    }

    // XOR string cipher with a five-byte key
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its index modulo five, so the output is as
        // long as the input; the result is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String( chars ).intern();
    }

    public void onRequest(RefresherEvent pp) {
        Refresher presence = pp.getRefresher();
        if (presence.getType().equals( expectedType )) {
            ChatClient.conferenceOf( client ).startConference( presence );
        }
    }
}
