package com.bravirel.jbuddy;

import java.util.Date;

/**
 * A message as the gateway listener sees it.
 */
public interface k
{
    /** The sender's name. */
    public String for_();

    /** The recipient's name. */
    public String case_();

    /** The text. */
    public String new_();

    /** The message type (0-2 instant message, 5/6 authorization accepted/denied, 7 authorization request, 10/11 typing started/stopped, 98/99 administrative). */
    public int if__2();

    /** When the message was sent or received. */
    public Date byte_();
}
