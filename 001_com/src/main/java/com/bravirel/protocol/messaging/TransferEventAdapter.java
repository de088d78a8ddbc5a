package com.bravirel.protocol.messaging;

// SKELETON
public class TransferEventAdapter {
}
