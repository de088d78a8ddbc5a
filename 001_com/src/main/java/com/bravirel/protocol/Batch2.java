package com.bravirel.protocol;

// SKELETON
public class Batch2 {
}
