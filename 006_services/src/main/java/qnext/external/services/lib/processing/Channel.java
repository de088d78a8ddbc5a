/*
 * Contract for a message channel: its owner, sending and removing messages, the dispatcher it
 * reports to, and a use count.
 */
package qnext.external.services.lib.processing;

import java.util.Collection;

import qnext.external.services.lib.holder.Message;

public interface Channel
{
 GraphOwner getOwner();

 void send(Message message);
 void removeMessage(Message message);
 void setDispatcher(SampleProcessor proc);
 Collection getMessages();
 void acquire();
 void release();
 boolean isInUse();

}
