/*
 * Runs one discovery pass on a background thread. start creates a single daemon thread, which
 * binds a datagram socket to each local IPv4 address. In every round it sends the search on each
 * socket, then polls all sockets in turn until the round's wait expires. Each answer is reduced to
 * its LOCATION header by findHeader and handed to the listener, so setListener has to be called
 * before start or answers are dropped. The sockets live for one run only and are closed in its
 * finally block, and the thread field makes later start calls do nothing.
 */
package com.zalrelix.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Looks for Internet gateway devices with SSDP: an M-SEARCH datagram is multicast from every
 * local IPv4 address, and each answer's LOCATION is passed to the listener with the local address
 * it came in on. The search is repeated a few times, since datagrams can be lost.
 * The system property upnp.ssdp (host:port) sends the search to that address instead of the
 * multicast group.
 */
public class SsdpSearcher implements Runnable {

  private static final String SSDP_HOST = "239.255.255.250";
  private static final int SSDP_PORT = 1900;
  private static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
  /**
   * Each of the three rounds sends one search per socket and then listens for WAIT_MS, so a full
   * search takes about nine seconds (3 × 3000 ms).
   */
  private static final int ROUNDS = 3;
  private static final int WAIT_MS = 3000;

  private RootDeviceEvents listener;
  private Thread thread;

  public void setListener(RootDeviceEvents listener) {
    this.listener = listener;
  }

  /**
   * The method is synchronized around the null check so two concurrent callers cannot both create
   * a thread; the daemon flag keeps a running search from holding the JVM open.
   */
  public synchronized void start() {
    if (thread != null)
      return;
    thread = new Thread(this, "UPnP SSDP search");
    thread.setDaemon(true);
    thread.start();
  }

  public void run() {
    InetSocketAddress target = getTarget();
    List sockets = new ArrayList();
    try {
      List locals = getLocalAddresses();
      for (int i = 0; i < locals.size(); i++) {
        try {
          // Port 0 lets the system choose a free port, and the bind address fixes which interface
          // the search leaves from and which one answers return to.
          DatagramSocket socket = new DatagramSocket(new InetSocketAddress((InetAddress) locals.get(i), 0));
          // The wait is split among the sockets so one sweep over all of them blocks for about
          // WAIT_MS at most: with three local addresses each receive waits 1000 ms. Math.max keeps
          // the divisor at 1 when no address was found.
          socket.setSoTimeout(WAIT_MS / Math.max(1, locals.size()));
          sockets.add(socket);
        } catch (IOException e) {
          // A failed bind drops only that address; the search goes on with the others.
          Console.getStream().println("UPnP - cannot bind to " + locals.get(i) + ": " + e.getMessage());
        }
      }
      // MX: 3 asks devices to answer within three seconds, matching WAIT_MS; the bytes are built
      // once and reused for every send.
      byte[] search = ("M-SEARCH * HTTP/1.1\r\n"
          + "HOST: " + SSDP_HOST + ":" + SSDP_PORT + "\r\n"
          + "ST: " + SEARCH_TARGET + "\r\n"
          + "MAN: \"ssdp:discover\"\r\n"
          + "MX: 3\r\n\r\n").getBytes("US-ASCII");

      for (int round = 0; round < ROUNDS; round++) {
        for (int i = 0; i < sockets.size(); i++) {
          DatagramSocket socket = (DatagramSocket) sockets.get(i);
          try {
            // Every socket sends to the same target, so the group, or the upnp.ssdp address, gets
            // one copy per local address.
            socket.send(new DatagramPacket(search, search.length, target));
          } catch (IOException e) {
            // this interface cannot reach the group
          }
        }
        // The wait is bounded by time, not by answers: the sockets are swept until the deadline
        // even after replies arrive, so several gateways can all answer.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
          for (int i = 0; i < sockets.size(); i++)
            receive((DatagramSocket) sockets.get(i));
        }
      }
    } catch (IOException e) {
      Console.getStream().println("UPnP - search failed: " + e.getMessage());
    } finally {
      // This runs even when the search fails midway, so every bound socket is released.
      for (int i = 0; i < sockets.size(); i++)
        ((DatagramSocket) sockets.get(i)).close();
    }
  }

  private void receive(DatagramSocket socket) {
    // A fresh buffer is used for each call; DatagramPacket truncates a datagram longer than 2048
    // bytes to the buffer length.
    byte[] buffer = new byte[2048];
    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
    try {
      socket.receive(packet);
    } catch (SocketTimeoutException e) {
      // A timeout is the normal case when nothing arrived; returning lets the sweep move on to the
      // next socket.
      return;
    } catch (IOException e) {
      return;
    }
    // Only packet.getLength bytes are decoded, not the whole buffer.
    String location = findHeader(new String(packet.getData(), 0, packet.getLength()), "LOCATION");
    // Answers without LOCATION are ignored, as are all answers while no listener is set.
    if ((location == null) || (listener == null))
      return;
    try {
      // getLocalAddress is the address this socket was bound to, which tells the listener which
      // interface reached the device. A malformed LOCATION makes new URL throw
      // MalformedURLException, an IOException, which is caught below.
      listener.onRootDeviceAdded(socket.getLocalAddress(), new URL(location));
    } catch (IOException e) {
      Console.getStream().println("UPnP - bad location: " + location);
    }
  }

  /**
   * Returns the value of a header of an SSDP answer (name compared without case), or null.
   */
  private static String findHeader(String message, String name) {
    // Both CRLF and bare LF line endings are accepted; index 0 is the status line, such as
    // HTTP/1.1 200 OK, and is skipped.
    String[] lines = message.split("\r?\n");
    for (int i = 1; i < lines.length; i++) {
      int colon = lines[i].indexOf(':');
      if ((colon > 0) && lines[i].substring(0, colon).trim().equalsIgnoreCase(name))
        return lines[i].substring(colon + 1).trim();
    }
    return null;
  }

  private static InetSocketAddress getTarget() {
    String override = System.getProperty("upnp.ssdp");
    if (override != null) {
      int colon = override.lastIndexOf(':');
      if (colon > 0)
        return new InetSocketAddress(override.substring(0, colon), Integer.parseInt(override.substring(colon + 1)));
      return new InetSocketAddress(override, SSDP_PORT);
    }
    return new InetSocketAddress(SSDP_HOST, SSDP_PORT);
  }

  /**
   * The IPv4 addresses of the interfaces that are up; the loopback address is used only when
   * upnp.ssdp is set or no other address exists.
   */
  private static List getLocalAddresses() throws IOException {
    List result = new ArrayList();
    InetAddress loopback = null;
    // The null check lets an absent enumeration yield an empty list.
    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
    while ((interfaces != null) && interfaces.hasMoreElements()) {
      NetworkInterface ni = (NetworkInterface) interfaces.nextElement();
      // Interfaces that are down are skipped, so no socket is bound to an address that cannot
      // send.
      if (!ni.isUp())
        continue;
      Enumeration addresses = ni.getInetAddresses();
      while (addresses.hasMoreElements()) {
        InetAddress address = (InetAddress) addresses.nextElement();
        // Four address bytes mean IPv4; 16-byte IPv6 addresses are skipped because the search
        // group is IPv4.
        if (address.getAddress().length != 4)
          continue;
        // Only the last loopback address seen is remembered, and it is appended after all others.
        if (address.isLoopbackAddress())
          loopback = address;
        else
          result.add(address);
      }
    }
    if ((loopback != null) && (result.isEmpty() || (System.getProperty("upnp.ssdp") != null)))
      result.add(loopback);
    return result;
  }
}
