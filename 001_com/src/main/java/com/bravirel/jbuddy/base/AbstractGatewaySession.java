package com.bravirel.jbuddy.base;

// SKELETON
public class AbstractGatewaySession {
}
