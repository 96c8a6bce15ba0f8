package com.ibm.usmi.client.cas.setup;

import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.ServiceNotSupportedException;
import com.ibm.tivoli.cas.client.proxy.internal.HTTPClientImpl;
import com.syrerio.twg.engine.slp.Attribute;
import com.syrerio.twg.engine.slp.ServiceLocationException;
import com.syrerio.twg.engine.slp.UserAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for setting up the CAS client with an agent manager.
 */
public class CasSetupUtils {

	private static final Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");

	/** The SLP service type of the common agent. */
	public static final String AGENT_SERVICE_TYPE = "service:management-software.IBM:usma";

	/** The SLP attribute of the common agent that tells whether an agent manager manages it. */
	public static final String MANAGED_ATTRIBUTE = "managed";

	/** Where an agent manager tells its instance id. */
	public static final String AM_INSTANCE_ID_URI = "/AgentMgr/InstanceID";

	/**
	 * Asks the agent manager at the host and catalogue port for its instance id; null when no agent
	 * manager answers there.
	 */
	public static String getAgentManagerInstanceId(String host, int port) {
		try {
			String id = new HTTPClientImpl().invoke(new URL("http", host, port, AM_INSTANCE_ID_URI), null, "", 0);
			// An empty or all-blank answer counts as no instance id, the same as no answer. A real
			// id is returned trimmed.
			return id == null || id.trim().length() == 0 ? null : id.trim();
		} catch (MalformedURLException e) {
			// A malformed address is logged as a warning. The other two failures are expected when
			// no agent manager is there, so they are logged only at FINE.
			logger.log(Level.WARNING, "Bad agent manager address " + host + ":" + port, e);
		} catch (CommunicationException e) {
			logger.log(Level.FINE, "No agent manager at " + host + ":" + port + ": " + e.getMessage());
		} catch (ServiceNotSupportedException e) {
			logger.log(Level.FINE, "The agent manager at " + host + ":" + port + " tells no instance id");
		}
		return null;
	}

	/**
	 * Runs the process and waits for it to end; its error output, unless the caller joined it to the
	 * standard output, goes to this program's. Gives no output and -1 when it cannot be started.
	 */
	public static ProcessResult executeProcess(ProcessBuilder pb) {
		// Standard error is passed through to this process unless it is already merged. Otherwise
		// an unread error pipe could fill up and stall the child while only stdout is read.
		if (!pb.redirectErrorStream()) {
			pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		}
		try {
			Process process = pb.start();
			// Closing the child's input tells it no input is coming, so a child that reads stdin
			// ends instead of waiting forever.
			process.getOutputStream().close();
			// All of stdout is read before waitFor(), because waiting first could deadlock once
			// the child fills the output pipe. The output is decoded as UTF-8 whatever the
			// platform charset is.
			String stdout = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			int exitCode = process.waitFor();
			logger.log(Level.FINE, pb.command() + " ended with " + exitCode + ": " + stdout);
			return new ProcessResult(exitCode, stdout);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot run " + pb.command(), e);
		} catch (InterruptedException e) {
			// Restores the interrupt status so callers up the stack can see it. The result is then
			// -1 with no output, the same as a start failure.
			Thread.currentThread().interrupt();
		}
		return new ProcessResult(-1, null);
	}

	public static void sleep(long millis) {
		try {
			// An interrupt ends the sleep early without an exception, and the flag is set again
			// for the caller to check.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static Properties loadProperties(File file) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			properties.load(in);
		} finally {
			// The stream is closed even when load() fails, and a failure to close is only logged.
			close(in);
		}
		return properties;
	}

	public static void saveProperties(Properties properties, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// No header comment is written, but store() still adds its date line.
			properties.store(out, null);
		} finally {
			close(out);
		}
	}

	/** Loads the file's properties and sets each of them in target. */
	public static void loadAndSetProperties(File file, Properties target) throws IOException {
		// Keys from the file replace equal keys already in target. Other keys in target stay.
		target.putAll(loadProperties(file));
	}

	/** Closes the stream, if any, logging a failure. */
	public static void close(Closeable closeable) {
		// A null argument does nothing, so callers can pass a stream that was never opened.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				logger.log(Level.FINE, "close failed", e);
			}
		}
	}

	/**
	 * Whether SLP finds a common agent at the address (the host of its service URL, compared as
	 * addresses when both resolve) whose managed attribute is true.
	 */
	public static boolean isUsmiAgentManaged(UserAgent ua, String address) throws ServiceLocationException {
		for (String url : ua.findServices(AGENT_SERVICE_TYPE)) {
			if (sameHost(url.substring(AGENT_SERVICE_TYPE.length()), address)) {
				Attribute managed = Attribute.find(MANAGED_ATTRIBUTE, ua.findAttributes(url));
				// Only a value equal to Boolean.TRUE counts; the String "true" would not. The
				// first matching service ends the search.
				if (managed != null && Boolean.TRUE.equals(managed.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the host of the address part of a service URL ("://host:port...") is the address. */
	private static boolean sameHost(String urlAddress, String address) {
		try {
			String host = new URI("slp" + urlAddress).getHost();
			// Both sides are resolved and compared as addresses, so a host name matches its IP
			// address. This may cost a name lookup for each service found.
			return host != null && InetAddress.getByName(host).equals(InetAddress.getByName(address));
		} catch (URISyntaxException e) {
			logger.log(Level.FINE, "Not a service URL: " + urlAddress);
		} catch (UnknownHostException e) {
			logger.log(Level.FINE, "Unknown host in " + urlAddress);
		}
		return false;
	}
}
