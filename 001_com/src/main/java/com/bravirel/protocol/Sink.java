/*
 * Sends each answer of a download as a status through the codec, tagged with the download's id and
 * always with 0 as the last argument.
 */
package com.bravirel.protocol;

import java.io.IOException;

/**
 * Carries the answers of a download back to its sender, as TRANSFER frames.
 */
public class Sink
{
    private final Codec codec;
    private final int id;

    public Sink(Codec codec, int id)
    {
        this.codec = codec;
        this.id = id;
    }

    public void send(Attribute answer) throws IOException
    {
        codec.sendStatus(id, answer, 0);
    }
}
