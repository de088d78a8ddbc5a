/*
 * Checks whether an account name is made only of digits.
 */
package com.bravirel.jbuddy;

/**
 * Tests on account names.
 */
public class ScreenNameUtil
{
    /** Whether the name is a number (a numeric account id). */
    public static boolean isNumeric(final String name)
    {
        if (name == null || name.length() == 0)
        {
            return false;
        }
        // Character.isDigit also accepts non-ASCII digits. For example, "12345" passes and "12a4"
        // fails at its third character; null or a name with no characters gives false.
        for (int i = 0; i < name.length(); i++)
        {
            if (!Character.isDigit(name.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }
}
