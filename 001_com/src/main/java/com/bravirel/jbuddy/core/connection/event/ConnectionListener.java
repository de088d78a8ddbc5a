package com.bravirel.jbuddy.core.connection.event;

// SKELETON
public class ConnectionListener {
}
