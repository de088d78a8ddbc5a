/*
 * Creates the table's Evaluator on the first request, under the table's lock, so every caller gets
 * the same one.
 */
package com.bravirel.protocol;

/**
 * A table of items kept on the server; it is also the lock its items
 * synchronize on.
 */
public class TableBuilder
{
    private Evaluator evaluator;

    public synchronized Evaluator getEvaluator()
    {
        if (evaluator == null)
        {
            evaluator = new Evaluator();
        }
        return evaluator;
    }
}
