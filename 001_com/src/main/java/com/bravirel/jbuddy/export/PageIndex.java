package com.bravirel.jbuddy.export;

// SKELETON
public class PageIndex {
}
