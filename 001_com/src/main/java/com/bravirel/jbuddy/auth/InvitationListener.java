package com.bravirel.jbuddy.auth;

import com.bravirel.net.session.request.FileRequest;
import com.bravirel.net.session.request.Request;
import com.bravirel.net.session.request.listener.RequestAdapter;

class InvitationListener
  extends RequestAdapter
{
  public void onInvitation(Request invitation)
  {
    if (invitation instanceof FileRequest == false)
      return;

    FileRequest request = (FileRequest)invitation;

    if (Credentials.portRangeSize(owner) > 0) request.setPortRange(Credentials.portRangeStart(owner), Credentials.portRangeEnd(owner));

    IncomingRequest wrapper = new IncomingRequest(request);

    com.bravirel.jbuddy.filetransfer.FileTransferInvitation invitationWrapper =
      new com.bravirel.jbuddy.filetransfer.FileTransferInvitation(owner, wrapper);

    Credentials.listener(owner).invitationReceived(invitationWrapper);
  }

  private final Credentials owner;

  private InvitationListener(Credentials owner) 
  {
    this.owner = owner;
  }

  InvitationListener(Credentials owner, EmptyHolderD toHereWeComeWeAreAllEmpty)
  {
    this(owner);
  }
}
