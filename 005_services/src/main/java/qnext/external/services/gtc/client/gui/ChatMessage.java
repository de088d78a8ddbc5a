/*
 * Immutable chat text paired with a public flag, with value equality over both fields so equal
 * messages hash alike.
 */
package qnext.external.services.gtc.client.gui;

/**
 * Chat message.
 */
public final class ChatMessage {
    public static final int TYPE_DEFAULT = 1;
    private final String text;
    private final boolean isPublic;

    public ChatMessage(final String msg, final boolean publicFlag) {
        text = msg;
        isPublic = publicFlag;
    }

    public final boolean isPublicFlag() {
        return isPublic;
    }

    public final String getText() {
        return text;
    }

    @Override
    public final String toString() {
        return text;
    }
    
    //////////////////////////////////
    // hashCode() and equals()

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatMessage that = (ChatMessage) o;

        // Two messages are equal only when both the flag and the text match; two null texts count
        // as equal.
        if (isPublic != that.isPublic) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null text hashes as 0; e.g. text "a" (hash 97) marked public gives 29 * 97 + 1 = 2814.
        int result = (text != null ? text.hashCode() : 0);
        result = 29 * result + (isPublic ? 1 : 0);
        return result;
    }
}
