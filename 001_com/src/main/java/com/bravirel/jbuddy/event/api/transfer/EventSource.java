package com.bravirel.jbuddy.event.api.transfer;

// SKELETON
public class EventSource {
}
