/*
 * Extends the client connection with file transfer traffic. received intercepts two kinds of input
 * before the base class sees them: TRANSFER frames, which go to the codec as id, progress and
 * done, and received messages of type OFFER, which are split into id, host and port and offered to
 * each registered receiver in turn. On the outgoing side, sendMessage packs a channel frame into a
 * FRAME message, and the Dispatcher turns each session record or status into an OUTBOX frame.
 * Receivers and profiles are guarded by the connection's lock.
 */
package com.bravirel.protocol;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection of a client that also carries file transfers: the codec of
 * their status (TRANSFER frames), the offers of addresses to download from
 * (messages of type OFFER: id, host and port, a line each), the frames sent
 * to a user (messages of type FRAME), the folder downloads go to, the
 * client's connection profiles, and the forwarding of session records
 * (OUTBOX frames).
 */
public class TransferConnection extends ClientConnection
{
    /**
     * Message and frame codes this class adds on top of its base class.
     */
    public static final int OUTBOX = 29;
    public static final int OFFER = 30;
    public static final int FRAME = 31;

    private final Codec codec = new Codec(this);
    private final List receivers = new ArrayList();
    private final Map profiles = new HashMap();
    private final Dispatcher dispatcher = new Dispatcher();
    private File root = new File(System.getProperty("user.home"));

    public TransferConnection(String name, String password)
    {
        super(name, password);
    }

    public static Dispatcher dispatcherOf(TransferConnection connection)
    {
        return connection.dispatcher;
    }

    public Codec getCodec()
    {
        return codec;
    }

    /** Where the codec's observers are registered. */
    public Codec getRouter()
    {
        // The same object as getCodec returns, so observers registered here see the statuses that
        // received passes on.
        return codec;
    }

    public File getRoot()
    {
        return root;
    }

    public void setRoot(File root)
    {
        this.root = root;
    }

    public synchronized void addReceiver(Receiver receiver)
    {
        receivers.add(receiver);
    }

    public synchronized void removeReceiver(Receiver receiver)
    {
        receivers.remove(receiver);
    }

    public synchronized void addProfile(Profile profile)
    {
        // Profiles are keyed by name, so adding one whose name is already present replaces the
        // earlier one.
        profiles.put(profile.getName(), profile);
    }

    public synchronized Profile findProfile(String name)
    {
        return (Profile) profiles.get(name);
    }

    /** Sends a frame to a user, with the key of its envelope. */
    public void sendMessage(String target, ChannelFrame frame, Envelope envelope) throws IOException
    {
        // The text is three lines: frame type, channel and the envelope's key, with an empty last
        // line when there is no key.
        sendMessage(target, FRAME, frame.getType() + "\n" + frame.getChannel() + "\n"
                + (envelope.getKey() == null ? "" : envelope.getKey()));
    }

    protected void received(int command, String[] fields)
    {
        if (command == Codec.TRANSFER)
        {
            // Fields 0, 3 and 4 carry the id, the progress and the done flag; the flag is true
            // only for the text "true" in any case, and anything else counts as false.
            codec.received(Integer.parseInt(fields[0]), Long.parseLong(fields[3]),
                    Boolean.valueOf(fields[4]).booleanValue());
            return;
        }
        if (command == RECEIVE && Integer.parseInt(fields[1]) == OFFER)
        {
            // The offer text is id, host and port, one per line, as SessionContext.start builds
            // it; a non-numeric id or port throws NumberFormatException.
            String[] offer = fields[2].split("\n");
            Receiver[] all;
            synchronized (this)
            {
                // Receivers are copied under the lock and called outside it, so a receiver may add
                // or remove receivers while it is being called.
                all = (Receiver[]) receivers.toArray(new Receiver[receivers.size()]);
            }
            for (int i = 0; i < all.length; i++)
            {
                try
                {
                    // The first receiver that returns true takes the offer and the rest are not
                    // asked; one that throws IOException is skipped and the next one is asked.
                    if (all[i].offered(Integer.parseInt(offer[0]), offer[1], Integer.parseInt(offer[2]), codec))
                    {
                        break;
                    }
                }
                catch (IOException e)
                {
                }
            }
            return;
        }
        super.received(command, fields);
    }

    /** Forwards the records and statuses of the session channel to the server. */
    public class Dispatcher
    {
        private void forward(String kind, int type, byte[] data, ReplyStatus status)
        {
            // A failed send is dropped, so callers of the Dispatcher never see an error.
            try
            {
                // Each OUTBOX frame has four fields: the kind word, the type, the data in Base64
                // (an empty string when there is no data), and the status code, 0 when there is no
                // status.
                send(OUTBOX, new String[] { kind, String.valueOf(type),
                        Base64.getEncoder().encodeToString(data == null ? new byte[0] : data),
                        String.valueOf(status == null ? 0 : status.getCode()) });
            }
            catch (IOException e)
            {
            }
        }

        private byte[] bytes(BaseList list)
        {
            PacketWriter out = new PacketWriter();
            list.writeTo(out);
            return out.toByteArray();
        }

        public void sendBatch(TransferConnection owner, OfflineRecord[] batches)
        {
            for (int i = 0; i < batches.length; i++)
            {
                // One OUTBOX frame per record, with the record's id in place of the type.
                forward("batch", batches[i].getId(), batches[i].getValue().getData(), null);
            }
        }

        public void sendRequest(TransferConnection owner, int type, Request request)
        {
            forward("request", type, request.getData(), null);
        }

        public void acknowledge(TransferConnection owner, int type, ReplyStatus status)
        {
            forward("ack", type, null, status);
        }

        public void sendEntries(TransferConnection owner, int type, BaseList[] entries)
        {
            for (int i = 0; i < entries.length; i++)
            {
                forward("entries", type, bytes(entries[i]), null);
            }
        }

        public void sendStatus(TransferConnection owner, int type, ReplyStatus status)
        {
            forward("status", type, null, status);
        }

        public void sendFrame(TransferConnection owner, BaseList frame, ReplyStatus status)
        {
            // Frames are always sent with type 0.
            forward("frame", 0, bytes(frame), status);
        }

        public void sendTarget(TransferConnection owner, Target target, ReplyStatus status)
        {
            PacketWriter out = new PacketWriter();
            target.writeTo(out);
            // The target is encoded as in Target.writeTo, and its field code is sent as the type.
            forward("target", target.getField(), out.toByteArray(), status);
        }
    }
}
