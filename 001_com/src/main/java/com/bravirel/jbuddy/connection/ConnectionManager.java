/*
 * Keeps the list of a manager's direct connections under the ConnectionManager's lock. Additions
 * skip connections already present by equals, and reads return a copied array, so callers may
 * iterate while connections come and go.
 */
package com.bravirel.jbuddy.connection;

import com.bravirel.jbuddy.core.Manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the direct connections of a manager that are open or opening.
 */
public class ConnectionManager
{
    private final Manager manager;
    private final List connections = new ArrayList();

    public ConnectionManager(Manager manager)
    {
        this.manager = manager;
    }

    public Manager getManager()
    {
        return manager;
    }

    public synchronized void addConnection(Connection connection)
    {
        if (!connections.contains(connection))
        {
            connections.add(connection);
        }
    }

    public synchronized void removeConnection(Connection connection)
    {
        // Removing a connection that is not in the list does nothing.
        connections.remove(connection);
    }

    public synchronized Connection[] getConnections()
    {
        return (Connection[]) connections.toArray(new Connection[connections.size()]);
    }
}
