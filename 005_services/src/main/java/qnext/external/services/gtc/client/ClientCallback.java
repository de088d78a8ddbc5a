package qnext.external.services.gtc.client;

import qnext.external.services.gtc.client.gui.ChatMessage;

/**
 *         The callback interface for client messages.
 */
public interface ClientCallback
{
   /**
    *         Handle a chat message.
    * @param msg
    *         The chat message.
    */
   void handle(ChatMessage msg);
}
