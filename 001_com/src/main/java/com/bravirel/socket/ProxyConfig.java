/*
 * Holds settings for reaching a proxy: a resolved address, a port defaulting to 1080, and a
 * username and password defaulting to empty strings, all stored as given without checks.
 */
package com.bravirel.socket;

import java.io.IOException;
import java.net.InetAddress;

public class ProxyConfig {

	private InetAddress address;
	private int port = 1080;
	private String username = "";
	private String password = "";

	public InetAddress getAddress() {
		return address;
	}

	public void setAddress(InetAddress address) throws IOException {
		this.address = address;
	}

	/**
	 * The name is resolved first, so a lookup failure throws before the stored address changes.
	 */
	public void setAddressByName(String name) throws IOException {
		setAddress(InetAddress.getByName(name));
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String string) {
		username = string;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String string) {
		password = string;
	}

}
