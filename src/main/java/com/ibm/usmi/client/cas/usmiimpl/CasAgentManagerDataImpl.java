/*
 * Holds one agent manager's data as it was when the snapshot was taken. The constructor sets the
 * ten final fields, and each getter returns one of them unchanged. The address list is kept as the
 * caller passed it and is not copied, so later changes to that list show through getIPAddresses.
 */
package com.ibm.usmi.client.cas.usmiimpl;

import com.ibm.usmi.client.cas.ICasAgentManagerData;

import java.util.List;

/**
 * A snapshot of one agent manager's data, as CasClient lists them. The catalogue port is both the
 * agent manager's port and the port that registration goes through.
 */
public class CasAgentManagerDataImpl implements ICasAgentManagerData {

	private final String name;
	private final String ipAddress;
	private final String version;
	private final boolean isDefault;
	private final String userName;
	private final String password;
	private final String registrationPassword;
	private final int port;
	private final List<String> ipAddresses;
	private final boolean embedded;

	/**
	 * The arguments are positional, and several share a type (six Strings, two booleans). The
	 * compiler will not catch two of them swapped, so callers must follow this exact order.
	 */
	public CasAgentManagerDataImpl(String name, String ipAddress, String version, boolean isDefault, String userName,
			String password, String registrationPassword, int port, List<String> ipAddresses, boolean embedded) {
		this.name = name;
		this.ipAddress = ipAddress;
		this.version = version;
		this.isDefault = isDefault;
		this.userName = userName;
		this.password = password;
		this.registrationPassword = registrationPassword;
		this.port = port;
		this.ipAddresses = ipAddresses;
		this.embedded = embedded;
	}

	public String getName() {
		return name;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public String getCASVersion() {
		return version;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String getAgentManagerUserName() {
		return userName;
	}

	public String getAgentManagerPassword() {
		return password;
	}

	public String getAgentManagerRegistrationPassword() {
		return registrationPassword;
	}

	public int getAgentManagerPort() {
		return port;
	}

	/**
	 * Reads the same field as getAgentManagerPort, so within one instance the two ports are always
	 * equal.
	 */
	public int getAgentManagerRegistrationPort() {
		return port;
	}

	public List<String> getIPAddresses() {
		return ipAddresses;
	}

	public boolean isEmbedded() {
		return embedded;
	}
}
