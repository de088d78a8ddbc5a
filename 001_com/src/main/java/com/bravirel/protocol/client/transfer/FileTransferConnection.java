package com.bravirel.protocol.client.transfer;

// SKELETON
public class FileTransferConnection {
}
