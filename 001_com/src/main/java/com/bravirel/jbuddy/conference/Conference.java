package com.bravirel.jbuddy.conference;

// SKELETON
public class Conference {
}
