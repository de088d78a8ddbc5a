package com.bravirel.jbuddy;

// SKELETON
public interface BuddyItem {
}
