package com.bravirel.jbuddy.transfer.session;

// SKELETON
public class AwayMessageRequest {
}
