package com.bravirel.common.transport;

// SKELETON
public class TransportEvent {
}
