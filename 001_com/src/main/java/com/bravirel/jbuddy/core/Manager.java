package com.bravirel.jbuddy.core;

// SKELETON
public class Manager {
}
