package com.bravirel.protocol;

// SKELETON
public class List1011 {
}
