package qnext.external.services.gtc.client.gui;

/**
 *         The callback interface for client messages.
 */
public interface MessageListener 
{
   /**
    *         Handle a chat event.
    * @param msg
    *         The chat event.
    */
   void accept(ChatEvent msg);
}
