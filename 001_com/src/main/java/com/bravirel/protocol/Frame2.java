package com.bravirel.protocol;

// SKELETON
public class Frame2 {
}
