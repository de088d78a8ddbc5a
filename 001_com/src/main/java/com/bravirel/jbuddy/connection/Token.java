package com.bravirel.jbuddy.connection;

/**
 * Token of a connection.
 *
 * Sub-class this abstract Java class to provide the token value.
 */
public abstract class Token {
    /**
     * Gets the value of this token.
     *
     * @return The token value.
     *
     */
    public abstract String getValue();
}
