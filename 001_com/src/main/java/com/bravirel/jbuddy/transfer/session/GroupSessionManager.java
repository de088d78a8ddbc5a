/*
 * Watches the client's connection for received messages whose type field equals INVITE, and turns
 * each into a TransferRequest and a SessionConfig that a SessionStartThread opens in the
 * background. The constructor starts a KeepAliveThread and registers that listener, so both are
 * active from the moment the manager exists. Sender names are brought to compared form by the
 * private NameResolver, which delegates to TextUtil.normalize; getNameResolver lets code in this
 * package reach it.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.conference.AbstractConferenceManager;
import com.bravirel.jbuddy.conference.Conference;
import com.bravirel.jbuddy.service.ProtocolClient;
import com.bravirel.logging.Element;
import com.bravirel.logging.TextUtil;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.NoopListener;
import com.bravirel.protocol.TransferRequest;
import com.bravirel.protocol.messaging.session.SessionConfig;

/**
 * The group sessions of a client: sessions held over a direct connection
 * with the user who invites. An invitation arrives as a message of type
 * INVITE whose text is the host, the port and the message, a line each; the
 * session is then opened in the background (SessionStartThread) and the
 * listeners hear of it.
 */
public class GroupSessionManager extends AbstractConferenceManager
{
    public static final int INVITE = 37;

    /** Brings a sender's name into the form contacts are known by. */
    interface NameResolver
    {
        String resolve(String name);
    }

    final ProtocolClient connection;
    private final NameResolver nameResolver = new NameResolver()
    {
        public String resolve(String name)
        {
            return TextUtil.normalize(name);
        }
    };

    public GroupSessionManager(final ProtocolClient connection)
    {
        super(connection);
        this.connection = connection;
        new KeepAliveThread().start();
        connection.getConnection().addListener(new NoopListener()
        {
            public void onMessage(Element event)
            {
                String[] fields = (String[]) event.get(Connection.FIELDS);
                // The command is checked first, and && short-circuits, so fields[1] is parsed only
                // for RECEIVE events; a non-numeric type there throws NumberFormatException.
                if (((Integer) event.get(Connection.COMMAND)).intValue() == Connection.RECEIVE
                        && Integer.parseInt(fields[1]) == INVITE)
                {
                    // The limit of 3 keeps any newlines inside the message:
                    // "host\n5190\nhi\nthere" splits into "host", "5190" and "hi\nthere".
                    String[] lines = fields[2].split("\n", 3);
                    // A body of two lines gives an empty message after the port line; a body of
                    // one line throws ArrayIndexOutOfBoundsException at lines[1].
                    TransferRequest request = new TransferRequest(connection.getConnection(), fields[0], lines[0],
                            lines[1] + "\n" + (lines.length > 2 ? lines[2] : ""));
                    // The port line is parsed again for SessionConfig, and the open runs on its
                    // own thread, so this listener returns at once.
                    new SessionStartThread(GroupSessionManager.this, request,
                            new SessionConfig(lines[0], Integer.parseInt(lines[1]))).start();
                }
            }
        });
    }

    /**
     * A static accessor, so classes of this package can reach the private resolver through a
     * manager.
     */
    static NameResolver getNameResolver(GroupSessionManager manager)
    {
        return manager.nameResolver;
    }

    /** Group sessions are opened by the users who invite. */
    public Conference conferenceFactory()
    {
        return null;
    }
}
