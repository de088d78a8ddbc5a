package com.bravirel.jbuddy.chat.impl;

/**
 * Marker type for the package-private adapter constructors.
 */
class AccessorTag {}
