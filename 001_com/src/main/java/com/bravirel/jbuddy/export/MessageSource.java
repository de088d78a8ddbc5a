package com.bravirel.jbuddy.export;

/**
 * The origin of a message made by MessageFactory with a source; kept by the
 * message.
 */
public class MessageSource
{
}
