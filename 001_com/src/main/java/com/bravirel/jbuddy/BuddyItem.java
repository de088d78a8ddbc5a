package com.bravirel.jbuddy;

/**
 * An item of a buddy list.
 */
public interface BuddyItem extends y
{
}
