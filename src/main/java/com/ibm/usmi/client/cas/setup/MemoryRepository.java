package com.ibm.usmi.client.cas.setup;

import com.ibm.tivoli.cas.client.Repository;

import java.util.Properties;
import java.util.UUID;

/**
 * A credential repository kept in memory for the life of the setup program: a new instance id,
 * and the registration with an agent manager once one is made. Nothing is written to disk, so the
 * setup's own registration does not outlive it.
 */
public class MemoryRepository implements Repository {

	/**
	 * One random id per instance, fixed for the instance's life.
	 */
	private final String instanceId = UUID.randomUUID().toString();
	private Properties registration;

	public String getInstanceID() {
		return instanceId;
	}

	/**
	 * Null until setRegistration() is called. The methods are synchronized so a registration set
	 * on one thread is seen by others.
	 */
	public synchronized Properties getRegistration() {
		return registration;
	}

	public synchronized void setRegistration(Properties registration) {
		this.registration = registration;
	}
}
