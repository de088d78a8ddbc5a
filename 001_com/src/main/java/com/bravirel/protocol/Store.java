/*
 * Carries the facts of one file offer: the sender's path and the size are fixed, while the
 * answer's name starts as the path and its status starts at 0 until they are set.
 */
package com.bravirel.protocol;

/**
 * What an offer of a file tells: its path on the sender's side, its size,
 * and the name and status of the answer.
 */
public class Store
{
    private final String path;
    private final int size;
    private String name;
    private int status;

    public Store(String path, int size)
    {
        this.path = path;
        this.size = size;
        this.name = path;
    }

    public String getPath()
    {
        return path;
    }

    public int getSize()
    {
        return size;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
