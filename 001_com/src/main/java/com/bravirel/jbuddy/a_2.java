package com.bravirel.jbuddy;

import java.util.Enumeration;

/**
 * A list of buddies by group, as the gateway listener sees it.
 */
public interface a_2
{
    /** The groups a buddy stands in. */
    public Enumeration int__2(String user);

    /** The entry of a buddy in a group, or null. */
    public y a(String group, String user);

    /** In how many groups a buddy stands. */
    public int a(String user);

    /** All groups. */
    public Enumeration new__2();

    /** The entries of a group. */
    public Enumeration new_(String group);

    /** The name of the list. */
    public String int_();
}
