package com.bravirel.common.protocol.event;

// SKELETON
public class RoomEventListener {
}
