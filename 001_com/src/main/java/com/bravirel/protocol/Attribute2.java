package com.bravirel.protocol;

// SKELETON
public class Attribute2 {
}
