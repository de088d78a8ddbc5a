package com.bravirel.protocol;

// SKELETON
public class Item2 {
}
