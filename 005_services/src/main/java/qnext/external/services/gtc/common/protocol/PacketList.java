/*
 * Holds a fixed batch of packets together with a remaining count supplied by the caller. The
 * packets can be read as an enumeration or summarised as text.
 */
package qnext.external.services.gtc.common.protocol;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import qnext.external.services.debuglog.DebugLog;

public final class PacketList {

    private final Packet[] packets;
    private final int remaining;

    /**
     * The array is cloned, so later changes to the caller's array do not show here. A null array
     * becomes an empty list, so getCount returns 0 instead of failing.
     */
    public PacketList(final Packet[] packets, final int remaining) {
        super();
        this.remaining= remaining;
        if (null != packets) {
            this.packets= packets.clone();
        } else {
            this.packets= new Packet[0];
        }
    }

    public int getRemaining() {
        return remaining;
    }

    public int getCount() {
        return packets.length;
    }

    /**
     * Packets are enumerated in the same order as the array passed to the constructor.
     */
    public Enumeration elements() {
        return Collections.enumeration(Arrays.asList(packets));
    }

    public String toString() {
        final StringBuilder buffer= new StringBuilder();
        buffer.append(" remaining ").append(remaining);
        buffer.append(DebugLog.format("listpacket", packets, 0));
        return buffer.toString();
    }

}
