/*
 * Forwards protocol events for an outgoing file session to that session's listeners through
 * OutgoingFileSession's static accessors. On finish, it sends the session's finish and close
 * messages over the transfer before reporting completion. Cancel is reported as an update, and
 * disconnect only closes the transfer, firing no event.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.filetransfer.FileTransferEvent;
import com.bravirel.logging.Element;
import com.bravirel.protocol.messaging.TransferEventAdapter;

import java.io.IOException;

public class TransferEventHandler extends TransferEventAdapter {

   /**
    * Key under which error events carry their exception. It is built by XOR-ing characters with
    * keys chosen by index modulo 5.
    */
   private static String exceptionKey;
   private final OutgoingFileSession transfer;

   static {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 108;
            break;
         case 1:
            key = 14;
            break;
         case 2:
            key = 69;
            break;
         case 3:
            key = 48;
            break;
         default:
            key = 37;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      exceptionKey = new String(chars).intern();
   }

   protected TransferEventHandler(OutgoingFileSession transfer) {
      this.transfer = transfer;
   }

   public void onCancel(Element event) {
      OutgoingFileSession.getEventNode(this.transfer).fireUpdated(new FileTransferEvent(this.transfer));
   }

   public void onDisconnect(Element event) {
      try {
         OutgoingFileSession.getTransfer(this.transfer).close();
      } catch (IOException e) {
      }

   }

   public void onError(Element event) {
      FileTransferEvent transferEvent = new FileTransferEvent(this.transfer);
      // The value under exceptionKey is cast to Exception and reported with the failure.
      transferEvent.setException((Exception) event.get(exceptionKey));
      OutgoingFileSession.getEventHub(this.transfer).fireFailed(transferEvent);
   }

   public void onFinish(Element event) {
      try {
         // The finish message is sent before the close message. An IOException from the first
         // skips the second, but completed is still fired.
         OutgoingFileSession.getTransfer(this.transfer).send(OutgoingFileSession.getSession(this.transfer).getFinishMessage());
         OutgoingFileSession.getTransfer(this.transfer).send(OutgoingFileSession.getSession(this.transfer).getCloseMessage());
      } catch (IOException e) {
      }

      OutgoingFileSession.getEventRelay(this.transfer).fireCompleted(new FileTransferEvent(this.transfer));
   }

   public void onStart(Element event) {
      // A start callback from the transfer is reported to listeners as acceptance.
      OutgoingFileSession.getEventSink(this.transfer).fireAccepted(new FileTransferEvent(this.transfer));
   }
}
