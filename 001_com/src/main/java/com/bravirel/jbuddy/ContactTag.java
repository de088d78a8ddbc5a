/*
 * Adds three contact tags with codes 4 to 6, after Tag's own 1 to 3, so every code maps to exactly
 * one tag in Tag's registry.
 */
package com.bravirel.jbuddy;

/**
 * The tags a session sets on its contacts: a contact on the standard network,
 * one that can chat, one that can receive files.
 */
public class ContactTag extends Tag
{
    public static final Tag STANDARD = new ContactTag(4);
    public static final Tag CHAT = new ContactTag(5);
    public static final Tag FILE_TRANSFER = new ContactTag(6);

    /**
     * Private, so these three are the only ContactTags; each one registers itself through Tag's
     * constructor.
     */
    private ContactTag(final int code)
    {
        super(code);
    }
}
