package qnext.message;

/**
 * A marker interface for responses.
 */
public interface Response {}
