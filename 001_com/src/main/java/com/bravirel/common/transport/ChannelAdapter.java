package com.bravirel.common.transport;

// SKELETON
public class ChannelAdapter {
}
