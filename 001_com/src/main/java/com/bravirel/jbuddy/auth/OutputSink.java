package com.bravirel.jbuddy.auth;

// SKELETON
public class OutputSink {
}
