package com.bravirel.jbuddy.chat;

import com.bravirel.jbuddy.Conversation;

/**
 * Marker interface extending {@link Conversation}.
 *
 * @see Conversation
 */
public interface ChatSession extends Conversation {}
