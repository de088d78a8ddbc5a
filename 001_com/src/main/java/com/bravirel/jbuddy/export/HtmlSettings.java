/*
 * Holds two static boolean flags, which start false as Java defaults them.
 */
package com.bravirel.jbuddy.export;

/**
 * Shared switches of the export classes; they stay false.
 */
public class HtmlSettings
{
    public static boolean flowSwitch;
    public static boolean shortCircuit;
}
