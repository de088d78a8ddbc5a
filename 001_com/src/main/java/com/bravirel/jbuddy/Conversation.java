package com.bravirel.jbuddy;

/**
 * A conversation between users.
 */
public interface Conversation
{
}
