package qnext.peernode.message;

import com.zalrelix.utility.BackgroundTask;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import qnext.peernode.message.handler.HandlerFactory;

/**
 * Encrypted on-disk log of instant messages.
 */
public class MessageLog
{
  //////////////////////////////////////////////////
  // DIRECT CONSTANTS							  //
  //////////////////////////////////////////////////

  // CONSTANTS

  private static final int VERSION = 100;

  //////////////////////////////////////////////////
  // DATA MEMBERS                                 //
  //////////////////////////////////////////////////

  // CONTROLS

  private String filePath;

  // STATES

  private List pendingMessages = new ArrayList();

  //////////////////////////////////////////////////
  // PUBLIC METHODS                               //
  //////////////////////////////////////////////////

  /**
   * Read a message history.
   * 
   * @return history
   */
  public synchronized History readHistory()
  {

    // Add all messages to history
    History history = new History();
    try
    {
      FileInputStream reader = new FileInputStream(new File(filePath));
      try
      {

        // Read each message
        while (true)
        {

          // Version and length are always same size up front
          byte[] byteBuffer = new byte[4];
          byte[] byteBuffer2 = new byte[4];
          // The version is read before the length even though the length is decoded first; the
          // order must match flushPending's writes.
          if (reader.read(byteBuffer) < 0 || reader.read(byteBuffer2) < 0)
            break;
          int length = BitStream.bytesToInt(byteBuffer2);
          int version = BitStream.bytesToInt(byteBuffer);

          // Check version
          if (version != VERSION)
          {
            throw new IOException("Wrong version for IM log: " + filePath);
          }

          // Verify size of message
          if (length <= 0 || length > 1024000)
          {
            throw new IOException(
                "Invalid message size while reading IM log: " + filePath);
          }

          // Read in the full message
          byteBuffer = new byte[length];
          if (reader.read(byteBuffer) < 0)
            break;

          // Add message to history
          history
              .add((MessageWrapper) HandlerFactory.deserialize(Toolbox
                  .decryptData(byteBuffer, 192)));

        }
      }

      // Close reader
      finally
      {
        reader.close();
      }
    }

    // Ignore, empty history, or log is invalid. Delete it
    catch (Throwable e)
    {
      new File(filePath).delete();
    }

    // Return the history we constructed
    return history;
  }

  /**
   * Check the file version.
   */
  private void checkVersion()
  {
    try
    {
      FileInputStream reader = new FileInputStream(new File(filePath));
      try
      {

        // Read version
        byte[] byteBuffer = new byte[4];
        // A missing or empty file passes; only a mismatched version leads to deletion.
        if (reader.read(byteBuffer) < 0)
          return;

        // Verify versions match
        int version = BitStream.bytesToInt(byteBuffer);
        if (version != VERSION)
          throw new IOException("Wrong version for IM log: " + filePath);
      }

      // Close reader
      finally
      {
        reader.close();
      }
      return;
    }

    // Missing or invalid log: delete it
    catch (Throwable e)
    {
      new File(filePath).delete();
    }
  }

  /**
   * Flush the pending messages to disk within a thread.
   */
  private synchronized void flushPending()
  {

    // Check for version issues
    checkVersion();

    try
    {
      File file = new File(filePath);
      file.getParentFile().mkdirs();

      // Take the next pending message
      byte[] messageText = null;
      // Each task writes the oldest message; queueMessage starts one task per message, so the
      // counts match and FIFO order holds.
      synchronized (pendingMessages)
      {
        messageText = Toolbox.objectToBytes(pendingMessages.get(0));
        pendingMessages.remove(0);
      }
      if (messageText == null)
        return;

      // Encrypt the message data
      messageText = Toolbox.encryptData(messageText, 192);

      // Create all the data to write
      byte[] byteBuffer = BitStream.intToBytes(VERSION);
      // The length is that of the encrypted bytes, which is what readHistory allocates and
      // decrypts.
      byte[] byteBuffer2 = BitStream.intToBytes(messageText.length);

      // Write it
      FileOutputStream writer = new FileOutputStream(file, true);
      try
      {
        writer.write(byteBuffer);
        writer.write(byteBuffer2);
        writer.write(messageText);
      }
      finally
      {
        writer.close();
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Queue a message to the log.
   * 
   * @param messageText
   *          text of message
   */
  protected void queueMessage(MessageWrapper messageText)
  {

    // Queue the message
    synchronized (pendingMessages)
    {
      pendingMessages.add(messageText);

      // Flush the message within a thread
      new BackgroundTask("IM Logging", false)
      {
        public void performTask()
        {
          flushPending();
        }
      }.start();
    }
  }

  /**
   * Constructor.
   * 
   * @param filePath
   *          path to log file
   */
  public MessageLog(String filePath)
  {
    super();
    this.filePath = filePath;
  }
}
