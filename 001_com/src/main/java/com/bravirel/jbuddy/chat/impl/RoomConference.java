/*
 * Room conference manager. It opens a Conference for each incoming refresher, finds open
 * conferences by member id, and builds nicknames from the client's nickname plus random digits.
 * Nick generation and conference start are synchronized on the manager.
 */
package com.bravirel.jbuddy.chat.impl;

import com.bravirel.protocol.Refresher;
import com.bravirel.logging.TextUtil;
import com.bravirel.jbuddy.Contact;
import com.bravirel.jbuddy.conference.BaseConference;
import com.bravirel.jbuddy.conference.ConferenceManager;
import com.bravirel.jbuddy.conference.ConferenceSession;

import java.util.Random;

public class RoomConference
         extends ConferenceManager {
    protected final ChatClient client;

    private Random random = new Random();
    /**
     * Index 0 is the fallback nick prefix and index 1 the service name.
     */
    private static String[] strings = {
        /* 0 */ decode( "" ),
        /* 1 */ decode( "" )
    };

    public RoomConference(ChatClient chatclient) {
        super( chatclient );
        client = chatclient;
    }

    // XOR string cipher with a five-byte key
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its index modulo five; the interned output
        // keeps the input's length.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String( chars ).intern();
    }

    protected String getServiceName() {
        return strings[1];
    }

    protected synchronized String generateUniqueNick() {
        String s;
        // Retries until no open conference has a member with this id; each try draws new random
        // digits.
        do {
            s = generateNick();

        } while (findByNick( s ) != null);
        return s;
    }

    protected synchronized String generateNick() {
        // A nonzero ChatClient.enabled makes both loops below stop after their first pass.
        int flag = ChatClient.enabled;
        StringBuffer stringbuffer = new StringBuffer();
        String s = client.getNickName();
        if (s != null && s.length() != 0) {
            // Keeps at most eight letters or digits from the nickname, in order; for example
            // "bob.smith-42" gives "bobsmith".
            for (int i = 0; stringbuffer.length() < 8 && i < s.length(); i++) {
                char c = s.charAt( i );
                if (Character.isLetterOrDigit( c )) {
                    stringbuffer.append( c );
                }
                if (flag != 0) {
                    break;
                }
            }

        }
        // An empty result, or one that starts with a digit, is replaced by the fallback prefix;
        // for "42bob" the filtered "42bob" is discarded.
        if (stringbuffer.length() == 0 || !Character.isLetter( stringbuffer.charAt( 0 ) )) {
            stringbuffer.setLength( 0 );
            stringbuffer.append( strings[0] );
        }
        // Appends an underscore and four random digits from 0 to 9, giving for example
        // bobsmith_0371.
        stringbuffer.append( '_' );
        for (int j = 0; j < 4; j++) {
            stringbuffer.append( random.nextInt( 10 ) );
            if (flag != 0) {
                break;
            }
        }

        return stringbuffer.toString();
    }

    protected synchronized String generateUniqueNickWithCheck() {
        do {
            String s = new StringBuffer().append( "" ).append( generateNick() ).toString();
            // Unlike generateUniqueNick, uniqueness here is checked with isNameTaken rather than
            // against the member ids of open conferences.
            if (!isNameTaken( s )) {
                return s;
            }
        } while (true);
    }

    protected synchronized void startConference(Refresher presence) {
        Conference conference = new Conference( this, presence );
        // The refresher id, as a string, names the contact that the conference is opened with.
        String s = new StringBuffer().append( presence.getId() ).append( "" ).toString();
        openConference( conference, new Contact( client, s ), "" );
    }

    private BaseConference findByNick(String s) {
        int flag = ChatClient.enabled;
        ConferenceSession ai[] = getConferences();
        for (int i = 0; i < ai.length; i++) {
            Conference conference = (Conference) ai[i];
            // Each managed conference is cast to Conference. The first one whose member id equals
            // the nick is returned, and null means none matched.
            if (s.equals( conference.member.getId() )) {
                return conference;
            }
            if (flag != 0) {
                break;
            }
        }

        return null;
    }

    public ConferenceSession conferenceFactory() {
        return new Conference( this );
    }

    public String escapeText(String s) {
        return TextUtil.escape( s );
    }

    public String escapeAttribute(String s) {
        return TextUtil.escape( s );
    }

    public String normalizeJid(String s) {
        // For example "a b,c" becomes "abc". When ChatClient.enabled is nonzero, the separators
        // are kept and the loop stops after the first character, so only that character survives.
        int flag = ChatClient.enabled;
        int i = s.length();
        StringBuffer stringbuffer = new StringBuffer( i );
        for (int j = 0; j < i; j++) {
            char c = s.charAt( j );
            switch (c) {
                // separators and control characters are dropped
                case 44: // ','
                case 58: // ':'
                case 32: // ' '
                case 13: // '\r'
                case 10: // '\n'
                case 7: // '\007'
                    if (flag != 0) {
                        stringbuffer.append( c );
                    }
                    break;

                default:
                    stringbuffer.append( c );
                    break;
            }
            if (flag != 0) {
                break;
            }
        }

        s = stringbuffer.toString();
        // If the cleaned value starts with none of four accepted prefixes, a default prefix is put
        // in front.
        if (!s.startsWith( "" ) &&
            !s.startsWith( "" ) &&
            !s.startsWith( "" ) &&
            !s.startsWith( "" )) {
            s = new StringBuffer().append( "" ).append( s ).toString();
        }
        return s;
    }

}
