package com.bravirel.jbuddy;

// SKELETON
public class BuddyList {
}
