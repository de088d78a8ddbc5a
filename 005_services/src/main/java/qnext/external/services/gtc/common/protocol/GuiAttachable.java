package qnext.external.services.gtc.common.protocol;

import qnext.external.services.gtc.client.gui.ChatEvent;

/**
 * Implemented by objects that can attach themselves to a GUI chat event.
 */
public interface GuiAttachable {

    /**
     * The effect on the event depends on the implementing class.
     */
    void attachToGui(ChatEvent event);
}
