/*
 * Builds a tree from one device element of a UPnP description: each Device reads its type and
 * friendly name, creates an UpnpService for every element child of ServiceList and a child Device
 * for every element child of DeviceList, and adds one tab of log indent per level. Every node
 * shares the same DocumentWrapper and RootDevice, and URL resolution is passed up to the
 * RootDevice. Lookups walk the finished tree: findDevice searches depth first, while findService
 * looks only at this device's own services.
 */
package com.zalrelix.upnp;

import com.zalrelix.utility.DocumentWrapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Device {

  /**
   * Owner of the whole tree, passed unchanged to every sub-device so all of them resolve URLs
   * through the same root.
   */
  private RootDevice rootDevice;
  private DocumentWrapper wrapper;
  private String deviceType;
  private String friendlyName;
  private List subDevices = new ArrayList();
  private List services = new ArrayList();

  protected Device(DocumentWrapper wrapper, RootDevice rootDevice, Node node,
      String indent) {
    this.rootDevice = rootDevice;
    this.wrapper = wrapper;

    deviceType = wrapper.getValue(wrapper.getChild(node, "DeviceType")).trim();
    friendlyName = wrapper.getValue(wrapper.getChild(node, "FriendlyName"))
        .trim();

    Console
        .getStream()
        .println(
            indent + "Device Added\n" + indent + "\tFriendly Name: "
                + friendlyName + "\n" + indent + "\tType: " + deviceType);

    Node serviceList = wrapper.getChild(node, "ServiceList");
    if (serviceList != null) {
      NodeList list = serviceList.getChildNodes();
      // Only element children are used, so whitespace text nodes between entries are skipped.
      for (int i = 0; i < list.getLength(); i++) {
        Node service = list.item(i);
        if (wrapper.isElement(service))
          services.add(new UpnpService(wrapper, this, service, indent + "\t"));
      }
    }

    Node deviceList = wrapper.getChild(node, "DeviceList");
    if (deviceList != null) {
      NodeList list = deviceList.getChildNodes();
      for (int i = 0; i < list.getLength(); i++) {
        Node device = list.item(i);
        if (wrapper.isElement(device))
          subDevices.add(new Device(wrapper, rootDevice, device, indent + "\t"));
      }
    }
  }

  protected String resolveUrl(String val) {
    return rootDevice.resolveUrl(val);
  }

  protected RootDevice getRootDevice() {
    return rootDevice;
  }

  protected String getDeviceType() {
    return deviceType;
  }

  protected String getFriendlyName() {
    return friendlyName;
  }

  protected Device[] getSubDevices() {
    Device[] value = new Device[subDevices.size()];
    subDevices.toArray(value);
    return value;
  }

  /**
   * Pre-order search with a case-insensitive type match: this device wins over its children, the
   * first matching branch in DeviceList order comes next, and null means no match.
   */
  protected Device findDevice(String deviceType) {
    if (getDeviceType().equalsIgnoreCase(deviceType))
      return this;

    Device[] subDevices = getSubDevices();
    for (int i = 0; i < subDevices.length; i++) {
      Device device = subDevices[i].findDevice(deviceType);
      if (device != null)
        return device;
    }

    return null;
  }

  protected UpnpService findService(String serviceType) {
    UpnpService[] serviceList = getServices();
    for (int i = 0; i < serviceList.length; i++) {
      if (serviceList[i].getServiceType().equalsIgnoreCase(serviceType))
        return serviceList[i];
    }

    return null;
  }

  protected UpnpService[] getServices() {
    UpnpService[] value = new UpnpService[services.size()];
    services.toArray(value);
    return value;
  }
}
