/*
 * A LinkedList bounded by capacity; every operation locks the queue.
 */
package com.bravirel.logging;

import java.util.LinkedList;

/**
 * A first-in first-out queue of log lines with a fixed capacity;
 * when full, the oldest entry is dropped.
 */
public class MessageQueue
{
    private final LinkedList items = new LinkedList();
    private final int capacity;

    public MessageQueue(int capacity)
    {
        this.capacity = capacity;
    }

    public synchronized boolean isEmpty()
    {
        return items.isEmpty();
    }

    public synchronized void enqueue(Object item)
    {
        // Capacity 2 holding a and b: enqueueing c drops a, leaving b and c. A capacity of zero or
        // less makes the first enqueue throw NoSuchElementException, because removeFirst runs on
        // an empty list.
        if (items.size() >= capacity)
        {
            items.removeFirst();
        }
        items.addLast(item);
    }

    public synchronized Object dequeue()
    {
        // Gives null on an empty queue, so a stored null cannot be told apart from an empty queue.
        return items.isEmpty() ? null : items.removeFirst();
    }
}
