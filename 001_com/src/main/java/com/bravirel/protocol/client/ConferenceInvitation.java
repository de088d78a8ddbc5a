package com.bravirel.protocol.client;

// SKELETON
public class ConferenceInvitation {
}
