package com.ibm.usmi.client.cas.usmiimpl.wsproxypool;

import java.net.URI;
import java.util.Hashtable;
import java.util.Objects;

/**
 * What a pooled web-service proxy is for: the agent manager's configuration file, the WSDL of the
 * service, its interface and the proxy's properties; keys with equal parts share proxies.
 */
public class ServerWSProxyKey {

	private final String configFile;
	private final URI wsdl;
	private final Class interfaceClass;
	/**
	 * The table is kept as passed in, not copied, so changing it after the key is in use changes
	 * which keys this one equals.
	 */
	private final Hashtable properties;

	public ServerWSProxyKey(String configFile, URI wsdl, Class interfaceClass, Hashtable properties) {
		this.configFile = configFile;
		this.wsdl = wsdl;
		this.interfaceClass = interfaceClass;
		this.properties = properties;
	}

	public String getConfigFile() {
		return configFile;
	}

	public URI getWsdl() {
		return wsdl;
	}

	public Class getInterfaceClass() {
		return interfaceClass;
	}

	public Hashtable getProperties() {
		return properties;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ServerWSProxyKey)) {
			return false;
		}
		ServerWSProxyKey key = (ServerWSProxyKey) other;
		return Objects.equals(configFile, key.configFile) && Objects.equals(wsdl, key.wsdl)
				&& interfaceClass == key.interfaceClass && Objects.equals(properties, key.properties);
	}

	@Override
	public int hashCode() {
		// Properties are left out of the hash. Keys that differ only in properties share a hash
		// but stay unequal, which keeps equals and hashCode consistent.
		return Objects.hash(configFile, wsdl, interfaceClass);
	}
}
