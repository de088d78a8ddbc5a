package com.bravirel.jbuddy.connection;

// SKELETON
public class ClientThread {
}
