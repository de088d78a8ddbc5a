package com.bravirel.protocol.client.event;

// SKELETON
public class ConferenceAdapter {
}
