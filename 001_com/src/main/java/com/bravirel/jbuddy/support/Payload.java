package com.bravirel.jbuddy.support;

// SKELETON
public class Payload {
}
