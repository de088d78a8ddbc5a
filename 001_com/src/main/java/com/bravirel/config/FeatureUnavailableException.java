/*
 * An unchecked exception with no message, so methods that throw it need not declare it.
 */
package com.bravirel.config;

/**
 * Thrown when a session is asked for a feature it was not created with.
 */
public class FeatureUnavailableException extends RuntimeException
{
    public FeatureUnavailableException()
    {
        super();
    }
}
