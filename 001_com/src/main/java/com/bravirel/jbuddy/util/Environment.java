package com.bravirel.jbuddy.util;

// SKELETON
public class Environment {
}
