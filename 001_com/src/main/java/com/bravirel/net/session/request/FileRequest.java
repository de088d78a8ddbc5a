package com.bravirel.net.session.request;

// SKELETON
public class FileRequest {
}
