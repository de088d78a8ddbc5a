package com.bravirel.jbuddy.service;

// SKELETON
public class ProtocolClient {
}
