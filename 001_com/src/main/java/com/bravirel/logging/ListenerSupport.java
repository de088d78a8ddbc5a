package com.bravirel.logging;

// SKELETON
public class ListenerSupport {
}
