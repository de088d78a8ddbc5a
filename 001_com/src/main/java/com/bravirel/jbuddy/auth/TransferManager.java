package com.bravirel.jbuddy.auth;

import com.bravirel.jbuddy.filetransfer.AbstractFileTransfer;
import com.bravirel.net.transfer.file.FileSender;

import java.io.File;
import java.io.IOException;

public class TransferManager
  extends AbstractFileTransfer
{
  private TransferEngine session;

  private FileSender transfer;

  public TransferManager(final Credentials credentials, final TransferEngine session, File file)
    throws IOException
  {
    super(credentials, session.getId(), session.getDescription(), 1, true);

    this.session = session;
    transfer = new FileSender(session.getAddress(), file);
    transfer.addListener(new TransferHandler(this));
    session.setListener(new OutgoingSessionHandler(this));
  }

  public void cancel(String reason)
    throws IOException
  {
    session.cancel();
  }

  public void disconnect()
  {
    transfer.close();
    super.disconnect();
  }

  public File getCurrentFile()
  {
    return transfer.getFile();
  }

  public long getCurrentFileProgress()
  {
    return transfer.getProgress();
  }

  public long getCurrentFileSize()
  {
    return transfer.getFile().length();
  }

  public String getRecipient()
  {
    return session.getAddress();
  }

  public FileSender getTransfer()
  {
    return transfer;
  }

  public String getSender()
  {
    return getLocalUser().getName();
  }

  public boolean isConnected()
  {
    return transfer.isConnected();
  }

  public void invite()
    throws IOException
  {
    session.invite();
  }

  public void setPortRange(int startPort, int endPort)
  {
    session.setPortRange(startPort, endPort);
  }
}
