package com.bravirel.jbuddy.support;

// SKELETON
public class PayloadProcessor {
}
