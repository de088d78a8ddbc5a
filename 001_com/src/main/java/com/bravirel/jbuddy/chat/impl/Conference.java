package com.bravirel.jbuddy.chat.impl;

// SKELETON
public class Conference {
}
