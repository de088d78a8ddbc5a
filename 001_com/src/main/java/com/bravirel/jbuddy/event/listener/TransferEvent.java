/*
 * Event that carries an EventSource for transfer callbacks. Its text form places the source
 * between two fixed strings built at class load.
 */
package com.bravirel.jbuddy.event.listener;

import com.bravirel.protocol.EndianInputStream;
import com.bravirel.jbuddy.event.api.transfer.EventSource;

import java.util.EventObject;

public class TransferEvent
        extends EventObject {
    private static String[] strings = {
        /* 0 */ decode( "" ),
        /* 1 */ decode( "" )
    };

    public TransferEvent(EventSource obj) {
        super( obj );
    }

    // XOR string cipher with a five-byte key
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its index modulo five; the interned result
        // has the input's length.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String( chars ).intern();
    }

    public String toString() {
        boolean flag = ListenerAdapter.enabled;
        // The layout is strings[1], then the source, then strings[0].
        String s = new StringBuffer().append( strings[1] ).append( getSource() ).append( strings[0] ).toString();
        // When ListenerAdapter.enabled is true, each call also increments the static
        // EndianInputStream.counter as a side effect.
        if (flag) {
            EndianInputStream.counter++;
        }
        return s;
    }
}
