/*
 * A getter and setter pair through which a holder's OutputSink is read and replaced.
 */
package com.bravirel.jbuddy.auth;

/**
 * Holds the sink plain-text export writes its formatting into.
 */
public interface OutputSinkHolder
{
    public OutputSink getConfig();

    public void setConfig(OutputSink config);
}
