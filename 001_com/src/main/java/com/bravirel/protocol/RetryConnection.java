package com.bravirel.protocol;

// SKELETON
public class RetryConnection {
}
