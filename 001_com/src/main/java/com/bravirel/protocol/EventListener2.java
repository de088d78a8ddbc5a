package com.bravirel.protocol;

// SKELETON
public class EventListener2 {
}
