package com.ibm.usmi.client.cas.setup;

import com.syrerio.twg.libs.TWGEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * The settings of the agent manager that comes with this server's installation, read from
 * agentmanagerconfig.properties in the data directory: its host and catalogue port, the resource
 * manager's user and password, the agent registration password, and whether it is embedded.
 */
public class AMInstallConfiguration {

	public static final String CONFIG_FILE = "agentmanagerconfig.properties";

	private String amHost = "127.0.0.1";
	private int amPort = 9513;
	private String rmUser;
	private String rmPass;
	private String regPass;
	private boolean embeddedAM = true;

	/**
	 * Reads the file; a setting it lacks keeps its default (host 127.0.0.1, port 9513, embedded).
	 */
	public void loadDefaultConfiguration() throws IOException {
		Properties props = CasSetupUtils.loadProperties(new File(TWGEnvironment.getDataDirectory(), CONFIG_FILE));
		amHost = props.getProperty("am.host", amHost).trim();
		try {
			// trim lets a value such as " 9513 " parse. A non-number becomes an IOException naming
			// the file, so callers handle one exception type.
			amPort = Integer.parseInt(props.getProperty("am.port", Integer.toString(amPort)).trim());
		} catch (NumberFormatException e) {
			throw new IOException("am.port is not a number in " + CONFIG_FILE, e);
		}
		// These three have no defaults, stay null when their keys are absent, and are not trimmed.
		rmUser = props.getProperty("rm.user");
		rmPass = props.getProperty("rm.password");
		regPass = props.getProperty("registration.password");
		// Any value other than "true", ignoring case, gives false, so a misspelt value turns
		// embedding off.
		embeddedAM = Boolean.parseBoolean(props.getProperty("am.embedded", Boolean.toString(embeddedAM)).trim());
	}

	public String getAmHost() {
		return amHost;
	}

	public int getAmPort() {
		return amPort;
	}

	public String getRmUser() {
		return rmUser;
	}

	public String getRmPass() {
		return rmPass;
	}

	public String getRegPass() {
		return regPass;
	}

	public boolean isEmbeddedAM() {
		return embeddedAM;
	}
}
