package com.bravirel.protocol;

import java.io.IOException;

class MessageSender extends BaseChannel {
    private Handler handler;
    static final int OP_DATA = 5;
    static final int OP_QUERY = 3;
    static final int OP_RENAME = 2;
    static final int OP_REMOVE = 4;
    static final int OP_SYNC = 21;
    static final int OP_RESULT = 6;

    MessageSender(ConnectionBase connection, Handler handler) {
        super(connection, 2, 1, 272, 2262);
        this.handler = handler;
    }

    void sendRename(String oldName) {
        sendCommand(OP_RENAME, oldName);
    }

    void sendRemove(String filename) {
        sendCommand(OP_REMOVE, filename);
    }

    void sendAdd(String filename) {
        sendCommand(1, filename);
    }

    void sendSync() {
        send(OP_RENAME);
    }

    void sendEntries(KeyPair oldEntry, KeyPair newEntry, Channel[] entries) {
        boolean semanticPatchError = PacketWriter.legacyMode;
        ValueBlock payload = new ValueBlock();

        if (oldEntry != null) {
            payload.add(new TypedValue(1, oldEntry.getName()));
            payload.add(new TypedValue(2, oldEntry.getBytes()));
        }

        if (newEntry != null) {
            payload.add(new TypedValue(3, newEntry.getName()));
            payload.add(new TypedValue(4, newEntry.getBytes()));
        }

        if (entries != null) {
            PacketWriter out = new PacketWriter();
            int i = 0;

            while (i < entries.length) {
                Channel data = entries[i];
                data.write(out);

                if (semanticPatchError) {
                    break;
                }

                i++;
            }

            payload.add(new TypedValue(5, out.toByteArray()));
        }

        if (payload.size() != 0) {
            send(OP_REMOVE, payload);
        }
    }

    void handleCommand(Context context, ValueBlock msg, int type, Attributes attrs) {
        String str;

        switch (type) {
            case OP_DATA:
                str = attrs.getString(Attributes.KEY_NAME);
                handler.onName(str, context);
                break;

            default:
                break;
        }
    }

    void handleMessage(Frame packet, Attributes attrs) throws IOException {
        boolean semanticPatchError = PacketWriter.legacyMode;
        EndianInputStream in = packet.getStream();

        switch (packet.getType()) {
            case OP_QUERY:
                break;
            case OP_RESULT:

                Address dst = new Address(in);
                ValueBlock data = new ValueBlock(in);

                switch (attrs.getInt(Attributes.KEY_OP)) {
                    case 1:

                        String oldName = data.readString(1);
                        byte[] oldDigest = data.readBytes(2);
                        handler.onUpdate(dst, new KeyPair(oldName, oldDigest));

                        if (!semanticPatchError) {
                            break;
                        }
                    case OP_RENAME:

                        String newName = data.readString(3);
                        byte[] newDigest = data.readBytes(4);
                        handler.onRemove(dst, new KeyPair(newName, newDigest));

                        if (!semanticPatchError) {
                            break;
                        }
                    case OP_REMOVE:

                        Channel[] entries = new Channel[0];

                        if (data.has(5)) {
                            in = data.get(5).getStream();
                            entries = new Channel[in.available() / 16];

                            for (int i = 0; i < entries.length; i++) {
                                entries[i] = new Channel(in);

                                if (semanticPatchError) {
                                    break;
                                }
                            }
                        }

                        handler.onEntries(dst, entries);
                        break;
                    default:
                        break;
                }

                if (semanticPatchError) {
                    break;
                }
                return;
            default:
                return;
        }

        ValueBlock msg = new ValueBlock(in);
        handler.onSync(msg);
    }


    private void sendCommand(int type, String filename) {
        PacketWriter msg = new PacketWriter();
        msg.writeInt(type);
        msg.writeByteLengthString(filename);

        Attributes attrs = new Attributes();
        attrs.putString(Attributes.KEY_NAME, filename);
        attrs.putInt(Attributes.KEY_OP, type);

        send(OP_SYNC, msg.toByteArray(), attrs);
    }
}
