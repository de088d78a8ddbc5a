package com.bravirel.common.protocol;

// SKELETON
public class Record {
}
