package com.bravirel.protocol;

import java.io.File;
import java.io.IOException;

public class DownloadSession extends AbstractConnector {
    private Receiver handler;
    private Buffer writer;
    private Observer observer;
    private Attribute attribute;
    private Sink pipe;
    private Store store;
    private Storage storage;
    private int id;
    private boolean closed;
    private boolean streaming;
    private ChannelFrame source;
    private EventListener transferHandler;
    protected final DownloadSession self = this;
    private static final long TIMEOUT_MS = 1000 * 120;

    public DownloadSession(TransferConnection connection, int id,
            Store store, Attribute attribute, Sink pipe) {

        this(connection, id, store, attribute);
        this.pipe = pipe;
        this.streaming = false;
    }

    public DownloadSession(TransferConnection connection, int id,
            Store store, Attribute attribute, ChannelFrame source) {

        this(connection, id, store, attribute);
        this.source = source;
        this.streaming = true;
    }

    private DownloadSession(TransferConnection connection, int id,
            Store store, Attribute attribute) {

        super(connection);

        handler = new Receiver(self);
        writer = new Buffer(self);
        observer = new Observer(self);
        this.id = id;
        this.store = store;
        this.attribute = attribute;

        storage = new Storage();
        storage.setRoot(connection.getRoot());
        storage.setId(id);
        storage.setListener(new Adapter(self));

        register();
    }

    public void finish() throws IOException {
        if (closed) {
            throw new IOException(errorMessage);
        }

        writer.flush();

        self.markClosed();

        attribute.setIndex(0);
        attribute.setFlags(0);
        store.setStatus(writer.getCount());

        if (streaming) {
            codec.sendComplete(id, attribute, source.getLength());
            if (!PacketWriter.legacyMode) {
                return;
            }
        }

        pipe.send(attribute);
    }

    public void startRequest(String path) throws IOException {
        if (closed) {
            throw new IOException(errorMessage);
        }

        self.markClosed();

        attribute.setIndex(0);
        attribute.setFlags(1);
        store.setName(path);
        store.setStatus(1);

        if (streaming) {
            codec.sendStatus(id, attribute, source.getLength());
            if (!PacketWriter.legacyMode) {
                return;
            }
        }

        pipe.send(attribute);
    }

    public void release() {
        writer.close();
        storage.close();
    }

    public String getName2() {
        return store.getName();
    }

    public File getFile() {
        File file = new File(store.getPath());
        String basename = file.getName();
        file = new File(getDirectory(), basename);
        return file;
    }

    public String getPath() {
        return store.getPath();
    }

    public int getSize() {
        return store.getSize();
    }

    public int getCount() {
        return storage.getProgress();
    }

    public File getDirectory() {
        return storage.getDirectory();
    }

    public int getId() {
        return id;
    }

    public boolean isComplete() {
        return storage.isDone();
    }

    public void setRange(int first, int second) {
        writer.setRange(first, second);
    }

    public void setFile(File file) {
        storage.setFile(file);
    }

    /** What the offer says of the file: its name. */
    public String getDescription() {
        return store.getName();
    }

    /** Takes the progress, end and failure of the download. */
    public void setHandler(EventListener handler) {
        transferHandler = handler;
    }

    /** Follows the download's progress as its sender reports it. */
    public void setObserver(Observer watcher) {
        watcher.attach(id);
        codec.addObserver(watcher);
    }

    protected void finalize() throws Throwable {
        super.finalize();
        writer.close();
        storage.close();
    }

    private void markClosed() {
        closed = true;
        unregister();
    }

    private void register() {
        connection.addReceiver(handler);
        codec.addObserver(observer);

        timer.schedule(new Task(self), TIMEOUT_MS);
    }

    private void unregister() {
        connection.removeReceiver(handler);
        connection.getRouter().removeObserver(observer);
        timer.cancel();
    }

    static boolean isStreamingOf(DownloadSession session) {
        return session.streaming;
    }

    static void markClosedOf(DownloadSession session) {
        session.markClosed();
    }

    static int getIdOf(DownloadSession session) {
        return session.id;
    }

    static Storage getStorageOf(DownloadSession session) {
        return session.storage;
    }

    static Attribute getResponseOf(DownloadSession session) {
        return session.attribute;
    }

    static boolean setClosedOf(DownloadSession session, boolean value) {
        return session.closed = value;
    }

    static void unregisterOf(DownloadSession session) {
        session.unregister();
    }

    static Sink getPipeOf(DownloadSession session) {
        return session.pipe;
    }

    static Store getStoreOf(DownloadSession session) {
        return session.store;
    }

    static ChannelFrame getSourceOf(DownloadSession session) {
        return session.source;
    }

    static EventListener handlerOf(DownloadSession session) {
        return session.transferHandler;
    }

    static Buffer writerOf(DownloadSession session) {
        return session.writer;
    }

    private static String errorMessage;

    // XOR-decode the stored message text
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        errorMessage = new String(chars).intern();
    }
}
