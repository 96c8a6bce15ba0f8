package com.ibm.usmi.client.cas.usmiimpl.wsproxypool;

import com.ibm.tivoli.cas.client.agent.AgentClient;
import com.ibm.tivoli.cas.client.agent.AgentClientFactory;
import com.ibm.usmi.client.cas.wsproxy.PooledWSProxy;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * A pool of web-service proxies of agents, by key: a borrowed proxy is one returned earlier for the
 * same key, or a new one made through the agent manager's client library.
 */
public class WSProxyPoolUtil {

	/**
	 * Idle proxies per key, used as a stack, so the most recently returned proxy is lent first.
	 * Every access locks the map itself.
	 */
	private static final Map<ServerWSProxyKey, Deque<Object>> idle = new HashMap<ServerWSProxyKey, Deque<Object>>();

	/**
	 * The WSDL URL of a service of the agent at the address and port, e.g.
	 * "https://10.0.0.5:9510/ws/pid/com.example.IService?wsdl".
	 */
	public static String getWSDLURLString(String ipAddress, int port, String serviceName) {
		String host = ipAddress;
		try {
			if (InetAddress.getByName(ipAddress) instanceof Inet6Address && !ipAddress.startsWith("[")) {
				host = "[" + ipAddress + "]";
			}
		} catch (UnknownHostException e) {
			// a host name stays as it is
		}
		return "https://" + host + ":" + port + "/ws/pid/" + serviceName + "?wsdl";
	}

	public static PooledWSProxy borrowProxy(ServerWSProxyKey key) throws Exception {
		synchronized (idle) {
			Deque<Object> proxies = idle.get(key);
			if (proxies != null && !proxies.isEmpty()) {
				return new PooledWSProxy(proxies.pop(), key);
			}
		}
		// A new proxy is made outside the lock, so a slow client call does not hold up other
		// borrowers; two callers may each make one for the same key.
		AgentClient client = AgentClientFactory.getAgentClient(key.getConfigFile(), key.getWsdl().getHost(), key.getWsdl().getPort());
		Object proxy = key.getProperties() == null
				? client.getProxy(key.getWsdl().toString(), key.getInterfaceClass())
				: client.getProxy(key.getWsdl().toString(), key.getInterfaceClass(), key.getProperties());
		return new PooledWSProxy(proxy, key);
	}

	public static void returnProxy(PooledWSProxy pooled) {
		// Only a wrapper whose pool object is a ServerWSProxyKey goes back to the pool; null and
		// anything else are dropped.
		if (pooled == null || !(pooled.getPoolObject() instanceof ServerWSProxyKey)) {
			return;
		}
		synchronized (idle) {
			// The pool has no size limit; each return adds one idle proxy under its key.
			idle.computeIfAbsent((ServerWSProxyKey) pooled.getPoolObject(), k -> new ArrayDeque<Object>()).push(pooled.getProxy());
		}
	}
}
