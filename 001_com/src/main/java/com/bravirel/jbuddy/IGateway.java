package com.bravirel.jbuddy;

// SKELETON
public class IGateway {
}
