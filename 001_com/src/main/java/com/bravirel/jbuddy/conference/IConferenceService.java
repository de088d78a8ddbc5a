/*
 * Gives read access to a holder's conferences as an array.
 */
package com.bravirel.jbuddy.conference;

/**
 * The conferences a session or client holds.
 */
public interface IConferenceService
{
    public Conference[] getConferences();
}
