package com.bravirel.jbuddy.filetransfer;

// SKELETON
public class AbstractFileSession {
}
