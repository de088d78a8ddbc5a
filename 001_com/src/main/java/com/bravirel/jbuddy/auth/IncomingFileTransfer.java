package com.bravirel.jbuddy.auth;

import com.bravirel.jbuddy.filetransfer.AbstractFileTransfer;
import com.bravirel.net.transfer.file.FileReceiver;

import java.io.File;
import java.io.IOException;

public class IncomingFileTransfer
  extends AbstractFileTransfer
{
  private TransferEngine session;

  private FileReceiver transfer;

  public IncomingFileTransfer(final Credentials credentials, TransferEngine session)
    throws IOException
  {
    super(credentials, session.getId(), session.getDescription(), 1, false);
    this.session = session;
    session.setListener(new IncomingSessionHandler(this));
    this.transfer = new FileReceiver(session.getAddress(), session.getId());
    transfer.addListener(new ReceiveHandler(this));
    transfer.setDirectory(saveDirectory());
  }

  public void accept()
    throws IOException
  {
    session.accept();
  }

  private static String declineMessage;

  // Decodes the XOR-obfuscated decline message.
  static
  {
    char chars[] = "".toCharArray();
    for (int i = 0, length = chars.length; i < length; i++)
    {
      int secret = chars[i];
      switch (i % 5)
      {
        case 0:
          secret = secret ^ 124;
          break;
        case 1:
          secret = secret ^ 66;
          break;
        case 2:
          secret = secret ^ 119;
          break;
        case 3:
          secret = secret ^ 108;
          break;
        default:
          secret = secret ^ 76;
          break;
      }
      chars[i] = (char)secret;
    }
    declineMessage = new String(chars).intern();
  }

  public void decline(String message)
    throws IOException
  {
    session.decline(declineMessage);
  }

  public void disconnect()
  {
    transfer.close();
    super.disconnect();
  }

  public File getCurrentFile()
  {
    return transfer.getCurrentFile();
  }

  public long getCurrentFileProgress()
  {
    return transfer.getCurrentFileProgress();
  }

  public long getCurrentFileSize()
  {
    return transfer.getCurrentFileSize();
  }

  public boolean isConnected()
  {
    return transfer.isConnected();
  }

  public FileReceiver getTransfer()
  {
    return transfer;
  }

  public String getRecipient()
  {
    return getLocalUser().getName();
  }

  public String getSender()
  {
    return session.getSender();
  }

  public void setPortRange(int startPort, int endPort)
  {
    session.setPortRange(startPort, endPort);
  }

  public void setSaveToDirectory(File directory)
    throws IOException
  {
    super.setSaveToDirectory(directory);
    transfer.setDirectory(directory);
  }
}
