/*
 * Wraps one TransferRequest and, once invite or accept has run, the FileSender or FileReceiver
 * that moves the bytes. Events of the request (start, finish, cancel) and of the direct connection
 * (progress, finish, reply, disconnect) both pass through fire, which relays them to the
 * TransferAdapter listeners under a numeric kind. The sending side calls invite; the receiving
 * side may call setDirectory and then accept. Size and progress come from the sender or receiver
 * when one exists, and otherwise from the local file or 0.
 */
package com.bravirel.protocol.client.transfer;

import com.bravirel.jbuddy.service.ProtocolClient;
import com.bravirel.logging.Element;
import com.bravirel.protocol.Channel;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.EventListener;
import com.bravirel.protocol.FileReceiver;
import com.bravirel.protocol.FileSender;
import com.bravirel.protocol.NoopListener;
import com.bravirel.protocol.TransferRequest;
import com.bravirel.protocol.messaging.TransferEventAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A file a client sends or receives: the request travels through the
 * client's connection (TransferRequest), the file over a direct connection
 * (FileSender, FileReceiver); the listeners hear of it as TransferAdapter
 * events.
 */
public class FileTransferConnection
{
    private final ProtocolClient client;
    private final TransferRequest request;
    private final File file;
    private final List listeners = new ArrayList();
    private FileSender sender;
    private FileReceiver receiver;
    /**
     * This is the save directory that accept hands to the receiver. It defaults to the user's home
     * and changes only through setDirectory.
     */
    private File directory = new File(System.getProperty("user.home"));

    /** A file to send to a user. */
    public FileTransferConnection(ProtocolClient client, String recipient, File file)
    {
        this.client = client;
        this.file = file;
        // The request goes out on the client's connection for the file-transfer channel. The
        // file's bare name, without its path, becomes the description the recipient sees.
        this.request = client.getConnection().createRequest(recipient, Channel.FILE_TRANSFER);
        request.setDescription(file.getName());
        watch();
    }

    /** A file offered to the user. */
    public FileTransferConnection(ProtocolClient client, TransferRequest request)
    {
        this.client = client;
        this.request = request;
        // On the receiving side the offered description becomes a File relative to the working
        // directory. It is used only until a receiver reports its own file.
        this.file = new File(request.getDescription());
        watch();
    }

    private void watch()
    {
        // Request-level events map to kind 0 (start), 3 (complete) and 4 (cancel).
        request.addListener(new TransferEventAdapter()
        {
            public void onStart(Element event)
            {
                fire(0, event);
            }

            public void onFinish(Element event)
            {
                fire(3, event);
            }

            public void onCancel(Element event)
            {
                fire(4, event);
            }
        });
    }

    /**
     * Field initializers run before any constructor body, so this listener is set before invite or
     * accept attaches it.
     */
    private final EventListener dataListener = new NoopListener()
    {
        public void onMessage(Element event)
        {
            fire(1, event);
        }

        public void onFinish(Element event)
        {
            fire(3, event);
        }

        public void onReply(Element event)
        {
            fire(5, event);
        }

        public void onDisconnect(Element event)
        {
            fire(6, event);
        }
    };

    public synchronized void addListener(TransferAdapter listener)
    {
        listeners.add(listener);
    }

    /** 0 start, 1 progress, 2 resume, 3 complete, 4 cancel, 5 failure, 6 disconnect. */
    private void fire(int kind, Element event)
    {
        TransferAdapter[] l;
        // The listener array is copied under the lock and the callbacks run outside it, so a
        // listener may call addListener without deadlock or a ConcurrentModificationException.
        synchronized (this)
        {
            l = (TransferAdapter[]) listeners.toArray(new TransferAdapter[listeners.size()]);
        }
        for (int i = 0; i < l.length; i++)
        {
            switch (kind)
            {
            case 0:
                l[i].onStart(event);
                break;
            case 1:
                l[i].onProgress(event);
                break;
            case 2:
                l[i].onResume(event);
                break;
            case 3:
                l[i].onComplete(event);
                break;
            case 4:
                l[i].onCancel(event);
                break;
            case 5:
                l[i].onFailure(event);
                break;
            // Kind 6, and any kind not matched above, ends up as a disconnect.
            default:
                l[i].onDisconnect(event);
            }
        }
    }

    public ProtocolClient getClient()
    {
        return client;
    }

    public File getFile()
    {
        // While receiving, the receiver's current file wins. Before accept, or while the receiver
        // has no file, the constructor's file is returned.
        return receiver != null && receiver.getCurrentFile() != null ? receiver.getCurrentFile() : file;
    }

    public long getFileSize()
    {
        return receiver != null ? receiver.getFileSize() : file.length();
    }

    public long getTotalSize()
    {
        return getFileSize();
    }

    public long getProgress()
    {
        // The sender is checked first; if neither side has started, the result is 0.
        if (sender != null)
        {
            return sender.getProgress();
        }
        return receiver != null ? receiver.getProgress() : 0;
    }

    public String getDescription()
    {
        return request.getDescription();
    }

    public void setDescription(String description)
    {
        request.setDescription(description);
    }

    public String getSender()
    {
        return request.getSender();
    }

    public String getRecipient()
    {
        return request.getRecipient();
    }

    public boolean isConnected()
    {
        return (sender != null && sender.isConnected()) || (receiver != null && receiver.isConnected());
    }

    public void setDirectory(File directory) throws IOException
    {
        // The check comes before the assignment, so a rejected path leaves the previous directory
        // in place. The directory only affects a receiver created by a later accept.
        if (!directory.isDirectory())
        {
            throw new IOException(directory.getPath());
        }
        this.directory = directory;
    }

    public void invite() throws IOException
    {
        // The port range is set before the sender is built on the transfer channel, and the data
        // listener is attached before invite, so no early event is missed.
        request.setPortRange(client.getNetworkSettings().getPortRangeStart(),
                client.getNetworkSettings().getPortRangeEnd());
        sender = new FileSender(request.getTransferChannel(), file);
        sender.addListener(dataListener);
        request.invite();
    }

    public void accept() throws IOException
    {
        // The receiver gets its directory and listener before the request is accepted, and it
        // starts only after acceptance.
        receiver = new FileReceiver(request.getTransferChannel());
        receiver.setSaveDirectory(directory);
        receiver.addListener(dataListener);
        request.accept();
        receiver.start();
    }

    public void decline() throws IOException
    {
        request.decline();
    }

    public void cancel() throws IOException
    {
        request.cancel();
    }

    public void disconnect()
    {
        // Closes only the direct connection and leaves the request untouched; cancel and decline
        // act on the request.
        if (sender != null)
        {
            sender.disconnect();
        }
        if (receiver != null)
        {
            receiver.disconnect();
        }
    }
}
