package qnext.message;

/**
 * Interface for matching objects such as messages.
 */
public interface Matcher {

    /**
     * Returns whether the given object satisfies this matcher; the object may be of any type, so
     * implementations check it themselves.
     */
    public boolean matches(Object obj);
}
