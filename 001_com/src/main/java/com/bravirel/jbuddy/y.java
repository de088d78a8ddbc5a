package com.bravirel.jbuddy;

import java.util.Date;

/**
 * A buddy as the gateway listener sees it.
 */
public interface y
{
    /** The buddy's name on the network. */
    public String case_();

    /** The name shown for the buddy. */
    public String else_();

    /** The group the buddy stands in. */
    public String int__2();

    /** The buddy's status code (0 offline). */
    public int b();

    /** The buddy's away text. */
    public String byte_();

    /** Idle minutes at the time of the last update. */
    public int for__2();

    /** The time of the last update. */
    public Date try__2();

    /** Whether the buddy is flagged. */
    public boolean if__4();
}
