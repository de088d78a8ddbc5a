package com.bravirel.net.session.request.listener;

// SKELETON
public class RequestAdapter {
}
