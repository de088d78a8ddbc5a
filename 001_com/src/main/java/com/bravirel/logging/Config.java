/*
 * Two public static ints, flag and mode, that start at zero, as all static fields do.
 */
package com.bravirel.logging;

/**
 * Shared static switches of the logging and digest classes.
 * They stay zero; loops that test them run their full course.
 */
public class Config
{
    public static int flag;
    public static int mode;
}
