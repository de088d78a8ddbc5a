package com.bravirel.jbuddy.handler;

// SKELETON
public class ConnectionHandler {
}
