package com.bravirel.jbuddy.export;

// SKELETON
public interface FlagCodeSource {
}
