package com.bravirel.jbuddy.auth;

import com.bravirel.net.session.request.Request;
import com.bravirel.net.session.request.listener.RequestStateAdapter;

import java.io.IOException;

class TransferListener extends RequestStateAdapter
{
  private final Settings transfer;

  private TransferListener(Settings transfer)
  {
    this.transfer = transfer;
  }

  private static String errorMessage;

  // Decodes the XOR-obfuscated error message.
  static
  {
    char[] message = "".toCharArray();
    for (int i = 0, length = message.length; i < length; i++)
    {
      int secret = message[i];
      switch (i % 5)
      {
        case 0:
          secret = secret ^ 17;
          break;
        case 1:
          secret = secret ^ 64;
          break;
        case 2:
          secret = secret ^ 85;
          break;
        case 3:
          secret = secret ^ 68;
          break;
        default:
          secret = secret ^ 7;
      }
      message[i] = (char)secret;
    }
    errorMessage = new String(message).intern();
  }

  public void onTransferStarted(Request event)
  {
    transfer.open = true;
    transfer.opened = true;
    Settings.handleStart(transfer);
    Settings.handleOpen(transfer);
  }

  public void onTransferEnded(Request event)
  {
    boolean wasOpen = transfer.open;
    transfer.open = false;

    if (wasOpen && event.isFinished() == false) 
      Settings.handleFailure(transfer, new Exception(errorMessage));
  }

  public void onTransferError(Request event, IOException receivedCause)
  {
    transfer.open = false;
    Settings.handleError(transfer, receivedCause);
  }

  TransferListener(Settings transfer, EmptyHolderA toHereWeComeWeAreAllEmpty)
  {
    this(transfer);
  }
}
