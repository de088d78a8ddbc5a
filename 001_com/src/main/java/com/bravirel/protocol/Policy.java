/*
 * Holds a rate class and a limit as two immutable ints, passed through unchanged from the
 * constructor.
 */
package com.bravirel.protocol;

/**
 * The rules the server applies to an item: its rate class and limit.
 */
public class Policy
{
    private final int rateClass;
    private final int limit;

    public Policy(int rateClass, int limit)
    {
        this.rateClass = rateClass;
        this.limit = limit;
    }

    public int getRateClass()
    {
        return rateClass;
    }

    public int getLimit()
    {
        return limit;
    }
}
