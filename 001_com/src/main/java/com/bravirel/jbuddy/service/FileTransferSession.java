/*
 * Adapts a protocol file-transfer connection to the application's file-transfer model. Getters and
 * control calls delegate to the connection. Setters update both the base class and the connection
 * so the two agree. A static nested listener, attached in the constructor, turns connection
 * callbacks into events on the base class's notifier. The constructor also points the connection
 * at the base class's save directory.
 */
package com.bravirel.jbuddy.service;

import com.bravirel.jbuddy.filetransfer.AbstractFileTransfer;
import com.bravirel.jbuddy.filetransfer.FileTransferEvent;
import com.bravirel.logging.Element;
import com.bravirel.protocol.client.transfer.FileTransferConnection;
import com.bravirel.protocol.client.transfer.TransferAdapter;

import java.io.File;
import java.io.IOException;

public class FileTransferSession extends AbstractFileTransfer {

   /**
    * Read by ConferenceSession.handleRefresh, where any non-zero value stops member loading after
    * the first member.
    */
   public static int pendingCount = 0;
   private FileTransferConnection transfer;


   public FileTransferSession(FileTransferConnection transfer, ProtocolClient client) {
      // Seeds the base class from the connection's file name, sizes and description before any
      // listener exists.
      super(client, transfer.getFile().getName(), transfer.getFileSize(), 1, transfer.getTotalSize());
      this.transfer = transfer;
      super.setDescription(transfer.getDescription());
      transfer.addListener(new FileTransferListener(this));

      try {
         transfer.setDirectory(this.saveDirectory());
      } catch (IOException e) {
      }

   }

   public void accept() throws IOException {
      this.transfer.accept();
   }

   public void cancel(String reason) throws IOException {
      this.transfer.cancel();
   }

   public void decline(String reason) throws IOException {
      this.transfer.decline();
   }

   public void disconnect() {
      // Disconnects the connection first, then runs the base class's own disconnect.
      this.transfer.disconnect();
      super.disconnect();
   }

   public File getCurrentFile() {
      return this.transfer.getFile();
   }

   public long getCurrentFileProgress() {
      return this.transfer.getProgress();
   }

   public long getCurrentFileSize() {
      return this.transfer.getFileSize();
   }

   public String getRecipient() {
      return this.transfer.getRecipient();
   }

   public String getSender() {
      return this.transfer.getSender();
   }

   public void setPortRange(int low, int high) {
      // The range is set on the network settings of the connection's client, not on this session.
      this.transfer.getClient().getNetworkSettings().setPortRange(low, high);
   }

   public boolean isConnected() {
      return this.transfer.isConnected();
   }

   public void invite() throws IOException {
      this.transfer.invite();
   }

   public void setDescription(String description) {
      // The base class is updated first and the connection second, so getters on either side
      // return the new description.
      super.setDescription(description);
      this.transfer.setDescription(description);
   }

   public void setSaveToDirectory(File directory) throws IOException {
      // If the base class throws, the connection keeps its old directory.
      super.setSaveToDirectory(directory);
      this.transfer.setDirectory(directory);
   }

   public static class FileTransferListener extends TransferAdapter {

      private final FileTransferSession transfer;
      /**
       * Key under which cancel and failure callbacks carry their exception. It is built in the
       * static block by XOR with keys chosen by index modulo 5.
       */
      private static String exceptionKey;


      protected FileTransferListener(FileTransferSession transfer) {
         this.transfer = transfer;
      }

      static {
         char[] chars = "".toCharArray();
         for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0:
               key = 95;
               break;
            case 1:
               key = 11;
               break;
            case 2:
               key = 18;
               break;
            case 3:
               key = 54;
               break;
            default:
               key = 65;
            }

            chars[index] = (char) (chars[index] ^ key);
         }

         exceptionKey = new String(chars).intern();
      }

      public void onCancel(Element event) {
         FileTransferEvent transferEvent = new FileTransferEvent(this.transfer);
         // The value stored under exceptionKey is cast to Exception and attached to the
         // application event.
         transferEvent.setException((Exception) event.get(exceptionKey));
         this.transfer.notifier.fireCancelled(transferEvent);
      }

      public void onComplete(Element event) {
         // An accepted transfer gets an accepted event just before completed, so listeners receive
         // both in that order.
         if (this.transfer.isAccepted()) {
            this.transfer.notifier.fireAccepted(new FileTransferEvent(this.transfer));
         }

         this.transfer.notifier.fireCompleted(new FileTransferEvent(this.transfer));
      }

      public void onDisconnect(Element event) {
         this.transfer.notifier.fireDisconnected(new FileTransferEvent(this.transfer));
      }

      public void onFailure(Element event) {
         FileTransferEvent transferEvent = new FileTransferEvent(this.transfer);
         // Same exception handling as onCancel, but reported as a failure.
         transferEvent.setException((Exception) event.get(exceptionKey));
         this.transfer.notifier.fireFailed(transferEvent);
      }

      public void onProgress(Element event) {
         // Each progress callback becomes one updated event carrying the session, where
         // getCurrentFileProgress reads the connection's current count.
         this.transfer.notifier.fireUpdated(new FileTransferEvent(this.transfer));
      }

      public void onResume(Element event) {
         this.transfer.notifier.fireResumed(new FileTransferEvent(this.transfer));
      }

      public void onStart(Element event) {
         this.transfer.notifier.fireStarted(new FileTransferEvent(this.transfer));
      }
   }
}
