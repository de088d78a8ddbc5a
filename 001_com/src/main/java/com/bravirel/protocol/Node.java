/*
 * A group inside a folder, kept as an ordered container. Its group id is derived from the folder's
 * size when it is created.
 */
package com.bravirel.protocol;

/**
 * A group of a folder: it holds the items (users) of the group.
 */
public class Node extends NodeContainer
{
    private final Folder folder;

    Node(Folder folder, TableBuilder store, String name)
    {
        // With two entries already in the folder, childCount() + 1 gives the new group id 3; the
        // item id is always 0.
        super(store, true, name, folder.childCount() + 1, 0);
        this.folder = folder;
    }

    public Folder getFolder()
    {
        return folder;
    }

    public int getId()
    {
        return getGroupId();
    }

    public int size()
    {
        return childCount();
    }
}
