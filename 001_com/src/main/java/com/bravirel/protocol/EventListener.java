package com.bravirel.protocol;

// SKELETON
public interface EventListener {
}
