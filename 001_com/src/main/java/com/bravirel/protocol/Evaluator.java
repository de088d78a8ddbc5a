/*
 * Keeps the current Keys and sums their ids over a stride; after reset, evaluate returns 0.
 */
package com.bravirel.protocol;

/**
 * Computes the check value of a table's items: the sum of the ids of every
 * step-th item from a start index, which the server compares with its own.
 */
public class Evaluator
{
    private Key[] keys = new Key[0];

    public void reset()
    {
        keys = new Key[0];
    }

    public void setKeys(Key[] keys)
    {
        this.keys = keys;
    }

    public int evaluate(int start, int step)
    {
        int sum = 0;
        // A step below 1 counts as 1. With ids 5, 7, 9, 11, start 1 and step 2, the sum is 7 + 11
        // = 18.
        for (int i = start; i < keys.length; i += Math.max(1, step))
        {
            sum += keys[i].getId();
        }
        return sum;
    }
}
