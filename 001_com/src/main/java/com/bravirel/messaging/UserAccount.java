/*
 * Holds the name and password an account logs in with; both are fixed at construction and kept
 * exactly as given, null included.
 */
package com.bravirel.messaging;

/**
 * The name and password an account logs in with.
 */
public class UserAccount
{
    private final String name;
    private final String password;

    public UserAccount(String name, String password)
    {
        this.name = name;
        this.password = password;
    }

    public String getName()
    {
        return name;
    }

    public String getPassword()
    {
        return password;
    }
}
