package com.bravirel.protocol;

// SKELETON
public class Connection2 {
}
