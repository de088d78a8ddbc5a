/*
 * Lazily created singleton that starts a DeviceRegistry and a PortMapper, receives root devices
 * from the registry, and records each WAN connection handler together with its root device.
 * Listeners hear NOTIFY_READY when new handlers arrive. When a root device turns invalid, its
 * handlers are taken back from the PortMapper.
 */
package com.zalrelix.upnp;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry point of the UPnP layer: one instance searches the network for gateways, hands each
 * router's WAN connection service to the PortMapper, and tells its listeners (code 0) when a
 * router is ready for port mappings.
 */
public final class Console implements DeviceListener, RootDeviceStateListener {

  public static final int NOTIFY_READY = 0;

  private static Console instance;

  private DeviceRegistry registry;
  private PortMapper portMapper;
  private List listeners = Collections.synchronizedList(new ArrayList());
  /**
   * Entries are Object[] pairs of a root device and a WanConnectionService, so onStateChanged can
   * drop one device's handlers.
   */
  private List handlers = Collections.synchronizedList(new ArrayList());

  private Console() {
  }

  public static synchronized Console getInstance() {
    if (instance == null)
      instance = new Console();
    return instance;
  }

  /**
   * Where the UPnP layer writes its log.
   */
  public static PrintStream getStream() {
    return System.out;
  }

  public void addListener(MappingListener listener) {
    // A listener added twice is kept only once, but it is told again if a router is already known.
    if (!listeners.contains(listener))
      listeners.add(listener);
    // a listener added once a router is known is told at once
    if (!handlers.isEmpty())
      listener.onNotify(NOTIFY_READY);
  }

  public void removeListener(MappingListener listener) {
    listeners.remove(listener);
  }

  /**
   * Starts the search; later calls do nothing.
   */
  public synchronized void start() {
    if (registry != null)
      return;
    registry = new DeviceRegistry();
    // portMapper exists before this object starts listening for devices, so addHandlers never
    // finds it null.
    portMapper = new PortMapper(registry);
    registry.addDeviceListener(this);
  }

  /**
   * Null until start has been called.
   */
  public synchronized PortMapper getPortMapper() {
    return portMapper;
  }

  public void onDeviceAvailable(RootDevice device) {
    device.addListener(this);
    int before = handlers.size();
    // Walks the device and all its sub-devices; listeners are told only if at least one new
    // handler was found.
    addHandlers(device, device.getDevice());
    if (handlers.size() > before)
      notifyListeners(NOTIFY_READY);
  }

  private void addHandlers(RootDevice root, Device device) {
    if (device == null)
      return;
    UpnpService[] services = device.getServices();
    for (int i = 0; i < services.length; i++) {
      ServiceSource source = services[i].createHandler();
      if (source instanceof WanConnectionService) {
        WanConnectionService handler = (WanConnectionService) source;
        handlers.add(new Object[] { root, handler });
        portMapper.addHandler(handler);
      }
    }
    Device[] subDevices = device.getSubDevices();
    for (int i = 0; i < subDevices.length; i++)
      addHandlers(root, subDevices[i]);
  }

  /**
   * A root device replaced by a new announcement gives up its handlers.
   */
  public void onStateChanged(RootDevice device, boolean isInvalid) {
    if (!isInvalid)
      return;
    // The synchronized list is locked by hand for the whole scan; walking backward keeps the
    // indexes valid while entries are removed.
    synchronized (handlers) {
      for (int i = handlers.size() - 1; i >= 0; i--) {
        Object[] entry = (Object[]) handlers.get(i);
        if (entry[0] == device) {
          portMapper.removeHandler((WanConnectionService) entry[1]);
          handlers.remove(i);
        }
      }
    }
  }

  private void notifyListeners(int code) {
    // Copying first lets a listener add or remove listeners during onNotify.
    Object[] all = listeners.toArray();
    for (int i = 0; i < all.length; i++)
      ((MappingListener) all[i]).onNotify(code);
  }
}
