package com.bravirel.jbuddy.auth;

// SKELETON
public interface OutputSinkHolder {
}
