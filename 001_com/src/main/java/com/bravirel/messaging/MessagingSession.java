package com.bravirel.messaging;

// SKELETON
public class MessagingSession {
}
