package com.bravirel.jbuddy.event.api.transfer;

/**
 * What transfer events come from.
 */
public interface EventSource
{
}
