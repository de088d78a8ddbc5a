package com.bravirel.net.transfer.file;

// SKELETON
public class FileSender {
}
