package com.bravirel.jbuddy;

import com.bravirel.jbuddy.conference.Conference;
import com.bravirel.jbuddy.export.MessageSource;

/**
 * A factory class used to create generic instances of implementations
 * of the Message interface.
 * 
 */
public final class MessageFactory
{
    /**
     * Unsupported constructor.
     * @throws java.lang.InstantiationException If this constructor is called
     * by any code.
     */
    public MessageFactory() throws InstantiationException
    {
        throw new InstantiationException(strings[0]);
    }

    /**
     * Creates a new message instance associated with a source.
     *
     * @param type The type associated with this message.
     * @param account The account associated with this message.
     * @param content The content associated with this message.
     * @param gateway The source associated with the new instance.
     * @return null if the arguments do not meet the requirements for instantiation, otherwise new instance.
     */
    public static Message createMessageWithSource(final int type, final ServiceSession account, final String content,
            final MessageSource gateway) throws Exception
    {
        if (isValidMessageType(type) && account != null && content != null)
        {
            return BasicMessage.createWithSource(account, type, content, gateway);
        }
        return null;
    }

    /**
     * Creates a new message instance from a type code, account, and content.
     * @param type The type associated with this message.
     * @param account The account associated with this message.
     * @param content The content associated with this message.
     * @param protocol Additional data associated with the message.
     * @return null if the arguments do not meet the requirements for instantiation, otherwise new instance.
     * @throws java.lang.Exception
     */
    public static Message createMessage(final int
            type, final ServiceSession account, final String content, final String protocol)
        throws Exception
    {
        if (isValidMessageType(type) && account != null && content != null)
        {
            return BasicMessage.create(account, type, content, protocol);
        }
        return null;
    }

    /**
     * Creates a new message instance for use in conferences.
     * @param type
     * @param conference
     * @param gateway
     * @return null if the arguments do not meet the requirements for instantiation, otherwise new instance.
     * @throws java.lang.Exception
     */
    public static Message createConferenceMessageWithSource(final int
            type, final Conference conference, final MessageSource gateway)
        throws Exception
    {
        if (isValidMessageType(type) && conference != null)
        {
            final BasicMessage msg = BasicMessage.createWithSource(conference.getSession(), type, strings[1], gateway);
            msg.setClientName(conference.getClientName());
            return msg;
        }
        return null;
    }

    /**
     * Creates a new message instance for use in conferences.
     * @param type
     * @param conference
     * @param protocol Additional data associated with this message.
     * @return null if the arguments do not meet the requirements for instantiation, otherwise new instance.
     * @throws java.lang.Exception
     */
    public static Message createConferenceMessage(final int
            type, final Conference conference, final String protocol)
        throws Exception
    {
        if (isValidMessageType(type) && conference != null)
        {
            final BasicMessage msg = BasicMessage.create(conference.getSession(), type, strings[1], protocol);
            msg.setClientName(conference.getClientName());
            return msg;
        }
        return null;
    }

    private static boolean isValidMessageType(final int type)
    {
        switch (type)
        {
        case 0:
        case 1:
        case 2:
        case 5:
        case 6:
        case 7:
        case 10:
        case 11:
        case 98:
        case 99:
            return true;
        default:
            return false;
        }
    }

    private static String[] strings = new String[2];
    static
    {
        // strings:
        String inString = "";
        char[] charTable = inString.toCharArray();
        int charLen = charTable.length;

        for (int i = 0; i    < charLen; i++ )
        {
            int charCode = (int)charTable[i];
            switch(i % 5){
                case 0:
                    charCode ^= 66;
                    break;
                case 1:
                    charCode ^= 92;
                    break;
                case 2:
                    charCode ^= 123;
                    break;
                case 3:
                    charCode ^= 99;
                    break;
                default:
                    charCode ^= 125;
            }
            charTable[i] = (char)charCode;

        };
        strings[0] = (new String(charTable)).intern();


        // strings:
        inString = "";
        charTable = inString.toCharArray();
        charLen = charTable.length;

        for (int i = 0; i    < charLen; i++ )
        {
            int charCode = (int)charTable[i];
            switch(i % 5){
                case 0:
                    charCode ^= 66;
                    break;
                case 1:
                    charCode ^= 92;
                    break;
                case 2:
                    charCode ^= 123;
                    break;
                case 3:
                    charCode ^= 99;
                    break;
                default:
                    charCode ^= 125;
            }
            charTable[i] = (char)charCode;

        };
        strings[1] = (new String(charTable)).intern();
    }
}
