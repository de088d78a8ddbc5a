package com.bravirel.protocol;

// SKELETON
public class Buffer2 {
}
