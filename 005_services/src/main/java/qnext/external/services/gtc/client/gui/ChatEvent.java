package qnext.external.services.gtc.client.gui;

import com.zalrelix.audio.SoundEffects;

/**
 * Base class for chat event.
 */
public abstract class ChatEvent {
    private final long fromId, toId;
    private final ChatMessage message;

    /**
     * Every event message is built as public, whatever its source.
     */
    protected ChatEvent(final long from, final long to, final String msg) {
        fromId = from;
        toId = to;
        message = new ChatMessage(msg, true);
    }

    public final long getFromId() {
        return fromId;
    }

    public final long getToId() {
        return toId;
    }

    public final ChatMessage getMessage() {
        return message;
    }

    /**
     * Plays the skin's sound of that name (such as "Gtc.Receive"); false when none is loaded.
     */
    public static boolean playSound(final String name) {
        return SoundEffects.play(name);
    }

    @Override
    public String toString() {
        return "message on " + fromId + " " + message.getText();
    }
}
