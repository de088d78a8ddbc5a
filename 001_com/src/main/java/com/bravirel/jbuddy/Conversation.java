package com.bravirel.jbuddy;

// SKELETON
public interface Conversation {
}
