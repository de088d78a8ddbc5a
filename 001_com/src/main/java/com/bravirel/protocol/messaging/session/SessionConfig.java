package com.bravirel.protocol.messaging.session;

// SKELETON
public class SessionConfig {
}
