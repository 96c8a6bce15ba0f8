/*
 * Links SNMP credentials to a credential store obtained from SNMPPlugin, one target service at a
 * time, named by accessInfo. Reading walks every auth registry associated with the target and
 * keeps identities whose default credential has type 3 (SNMP) or 4 (SNMPv3). Adding creates a
 * registry, associates it with the target, stores a wildcard source identity and a named target
 * identity holding the same credential, then maps the source to the target. Updating removes all
 * of the target's registries before adding again. Failures inside the store calls are logged
 * rather than rethrown.
 */
package com.ibm.usmi.snmp.client;

import com.ibm.usmi.client.services.IUsmiClient;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.impl.credential.snmpv3.SNMPV3Credentials;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPSecurityClient implements IUsmiClient {

	private static String[] ACCESS_TYPES = new String[] { "SNMP" };

	/**
	 * One random 130-bit value in base 32, made once when the class loads and passed as the
	 * password of every registry added here; a new JVM run gets a different value, and nothing in
	 * this class stores it.
	 */
	private static final char[] REGISTRY_PW = new BigInteger(130, new SecureRandom()).toString(32).toCharArray();

	/**
	 * Operation context given to every mapping that addCredential creates.
	 */
	private static final String OPERATION_CONTEXT = "DEFAULT"; //$NON-NLS-1$

	/**
	 * Same strings that addCredential passes literally when it creates registries for type 3 and
	 * type 4.
	 */
	private static final String[] REGISTRY_TYPES = new String[] {
			"snmp_auth_registry", "snmpv3_auth_registry" };

	private final static Logger logger = Logger
			.getLogger("com.ibm.usmi.client.snmp"); //$NON-NLS-1$
	private static final String CLASSNAME = SNMPSecurityClient.class.getName();

	public SNMPSecurityClient() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.usmi.client.services.IUsmiClient#getTypes()
	 */
	public String[] getTypes() {
		return ACCESS_TYPES;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.usmi.client.services.IUsmiClient#getSupportedRegistryTypes()
	 */
	public String[] getSupportedRegistryTypes() {
		return REGISTRY_TYPES;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.usmi.client.services.IUsmiClient#getCredentials(java.lang.String,
	 * java.util.List)
	 */
	public List<IIdentity> getCredentials(String accessInfo,
			List<Integer> credentialTypes) {

		// A null list selects both types. An empty list selects neither, so the result is an empty
		// list.
		boolean includeSNMP = false;
		boolean includeSNMPv3 = false;

		if (credentialTypes != null) {
			for (Iterator<Integer> i = credentialTypes.iterator(); i.hasNext();) {
				Integer credentialType = i.next();
				// Codes other than 3 and 4, such as 5, only log a warning. A repeated code just
				// sets its flag again.
				switch (credentialType) {
				case 3:
					includeSNMP = true;
					break;
				case 4:
					includeSNMPv3 = true;
					break;
				default:
					logger.log(Level.WARNING,
							"Credential type is not supported"); //$NON-NLS-1$
					break;
				}
			}

		} else {
			includeSNMP = true;
			includeSNMPv3 = true;
		}

		ICTS ctsService = SNMPPlugin.getCTSService();
		List<IIdentity> identities = new ArrayList<IIdentity>();

		try {
			// get all the registries
			List<IAuthRegistry> registries = ctsService
					.getAllAuthRegistriesByTargetService(accessInfo);
			// A null registry list leaves the result empty.
			if (registries != null) {
				for (Iterator<IAuthRegistry> i = registries.iterator(); i
						.hasNext();) {
					IAuthRegistry registry = i.next();
					List<IIdentity> allIdentities = registry.getAllIdentities();
					if (allIdentities != null) {
						for (Iterator<IIdentity> j = allIdentities.iterator(); j
								.hasNext();) {
							IIdentity identity = j.next();
							// get the default credential
							if (identity.hasCredential()) {
								ICredential credential = identity
										.getCredential();
								int type = credential.getCredentialType();
								// A credential has one type, so these two tests never both pass.
								// For example, with credentialTypes [4], an identity of type 3 is
								// dropped and one of type 4 is kept.
								if (includeSNMP
										&& type == 3) {
									identities.add(identity);
								}
								if (includeSNMPv3
										&& type == 4) {
									identities.add(identity);
								}
							}
						}
					}
				}
			}
		} catch (CTSException e) {
			// The caller gets whatever identities were collected before the failure, which can be
			// none.
			logger.log(Level.SEVERE,
					"Could not retrieve auth registries for " + accessInfo); //$NON-NLS-1$
			logger.throwing("CLASSNAME", "getCredentialTypes", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return identities;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.usmi.client.services.IUsmiClient#addCredential(java.lang.String,
	 * java.lang.String, com.ibm.usmi.server.security.cts.services.ICredential)
	 */
	public void addCredential(String accessInfo, String userPrincipal,
			ICredential credential) {
		// The check runs before any store call, so invalid input changes nothing in the store.
		if (userPrincipal == null || credential == null
				|| credential.getCredential() == null) {
			logger
					.log(Level.SEVERE,
							"Attempting to set a credential that contains null members"); //$NON-NLS-1$
			return;
		}
		ICTS ctsService = SNMPPlugin.getCTSService();
		int credentialType = credential.getCredentialType();

		// The type code selects both the payload cast and the registry type. The cast is outside
		// the try, so a payload of the wrong class raises ClassCastException to the caller.
		if (credentialType == 3) {
			// make sure the credential type is SNMP
			logger.log(Level.FINEST,
					"Creating SNMPCredential for " + accessInfo); //$NON-NLS-1$
			SNMPCredential cred = (SNMPCredential) credential.getCredential();
			try {
				// accessInfo is the name of the auth registry. at this point
				// it's assumed that the name of the registry is the same
				// as that of the target service name
				logger.log(Level.FINEST, "Creating auth registry for " //$NON-NLS-1$
						+ accessInfo);
				String registryURL = accessInfo;
				// Each call asks for a new registry named after the target, and
				// removeAllCredentials later finds it through the association made next.
				String registryID = ctsService.addAuthRegistry(registryURL,
						REGISTRY_PW, "snmp_auth_registry"); //$NON-NLS-1$

				ctsService.associateTargetServiceToAuthRegistry(accessInfo,
						registryID, true);
				logger.log(Level.FINEST, "Successfully created auth registry " //$NON-NLS-1$
						+ registryID);
				String username = userPrincipal;
				if (userPrincipal == null) {
					username = cred.getCommunity();
				}
				logger.log(Level.FINEST, "Creating credential and identity for " //$NON-NLS-1$
						+ username);
				// The source identity is the wildcard principal. Both identities hold the same
				// credential in the same registry.
				String sourceIdentityId = ctsService.addIdentity(
						"any_authenticated_user", //$NON-NLS-1$
						cred, registryID);

				// create target identity
				String targetIdentityId = ctsService.addIdentity(username,
						cred, registryID);
				logger.log(Level.FINEST,
						"Successfully created source identity " //$NON-NLS-1$
								+ sourceIdentityId
								+ ", target identity " + targetIdentityId); //$NON-NLS-1$

				// now add the mapping
				logger.log(Level.FINEST, "Creating mapping for " + username); //$NON-NLS-1$
				// Both identities must already be stored, because the mapping looks them up by ID.
				// Reordering these steps would break that lookup.
				String mappingID = ctsService.addMapping(ctsService
						.getIdentityById(sourceIdentityId), ctsService
						.getIdentityById(targetIdentityId), accessInfo,
						OPERATION_CONTEXT);
				logger.log(Level.FINEST,
						"Successfully created mapping with ID: " + mappingID); //$NON-NLS-1$
			} catch (Exception e) {
				// Any failure skips the remaining steps and undoes none of the earlier ones. For
				// example, if addMapping fails, the registry and both identities stay in the
				// store.
				logger.log(Level.FINEST, "Could not create credentials for " //$NON-NLS-1$
						+ accessInfo);
				logger.throwing(CLASSNAME, "createSNMPCredential", e); //$NON-NLS-1$

				e.printStackTrace();
			}
			
		}
		else if (credentialType == 4) {
			SNMPV3Credentials cred = (SNMPV3Credentials) credential.getCredential();
			logger.log(Level.FINEST,
					"Creating SNMPV3Credential for " + accessInfo); //$NON-NLS-1$
			try {
				// accessInfo is the name of the auth registry. at this point
				// it's assumed that the name of the registry is the same
				// as that of the target service name
				logger.log(Level.FINEST, "Creating auth registry for " //$NON-NLS-1$
						+ accessInfo);
				String registryURL = accessInfo;
				String registryID = ctsService.addAuthRegistry(registryURL, REGISTRY_PW, "snmpv3_auth_registry"); //$NON-NLS-1$
				
				// In the SNMP branch a failed association aborts the whole add. Here it is only
				// logged, and the identities and mapping are still created.
				try {
					ctsService.associateTargetServiceToAuthRegistry(accessInfo,
							registryID, true);
				} catch (Exception e) {
					logger.log(Level.FINEST, "Could not associateTargetServiceToAuthRegistry error = " + e); //$NON-NLS-1$
				}
				
				logger.log(Level.FINEST, "Successfully created auth registry " //$NON-NLS-1$
						+ registryID);
				
				logger.log(Level.FINEST, "Creating credential and identity for " //$NON-NLS-1$
						+ userPrincipal);
				String sourceIdentityId = ctsService.addIdentity(
						"any_authenticated_user", //$NON-NLS-1$
						cred, registryID);
				
				// create target identity
				String targetIdentityId = ctsService.addIdentity(userPrincipal,
						cred, registryID);
				logger.log(Level.FINEST,
						"Successfully created source identity " //$NON-NLS-1$
								+ sourceIdentityId
								+ ", target identity " + targetIdentityId); //$NON-NLS-1$
				
				// now add the mapping
				logger.log(Level.FINEST, "Creating mapping for " + userPrincipal); //$NON-NLS-1$
				String mappingID = ctsService.addMapping(ctsService
						.getIdentityById(sourceIdentityId), ctsService
						.getIdentityById(targetIdentityId), accessInfo,
						OPERATION_CONTEXT);
				logger.log(Level.FINEST,
						"Successfully created mapping with ID: " + mappingID); //$NON-NLS-1$
			} catch (Exception e) {
				logger.log(Level.FINEST, "Could not create credentials for " //$NON-NLS-1$
						+ accessInfo);
				logger.throwing("CLASSNAME", "createSNMPCredential", e); //$NON-NLS-1$ //$NON-NLS-2$
				
				e.printStackTrace();
			}
		}
		else {
			logger.log(Level.WARNING,
					"Credential type is not supported: " + credentialType); //$NON-NLS-1$
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.usmi.client.services.IUsmiClient#removeAllCredentials(java.lang.String)
	 */
	public void removeAllCredentials(String accessInfo) {
		final String methodName = "removeAllCredentials(accessInfo)"; //$NON-NLS-1$

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, methodName);
		}
		
			logger.log(Level.FINEST, "Removing CTS credentials for " + accessInfo); //$NON-NLS-1$
			try {
				ICTS ctsService = SNMPPlugin.getCTSService();
				List<IAuthRegistry> registries = ctsService
				.getAllAuthRegistriesByTargetService(accessInfo);

				if (registries != null) {
					Iterator<IAuthRegistry> iter = registries.iterator();
					while (iter.hasNext()) {
						IAuthRegistry aReg = iter.next();
						// Only registries are removed explicitly. Any effect on their identities
						// and mappings depends on the store.
						ctsService.removeAuthRegistry(aReg.getRegistryId());
						if (logger.isLoggable(Level.FINEST)) {
							logger.log(
									Level.FINEST,
									"Successfully removed auth registry" //$NON-NLS-1$
									+ "ID: " //$NON-NLS-1$
									+ aReg.getRegistryId() + " for target service: " //$NON-NLS-1$
									+ accessInfo);
						}
					}
				} else {
					if (logger.isLoggable(Level.FINEST)) {
						logger
						.log(
								Level.FINEST,
								"No authentication registry found associated with the target service " //$NON-NLS-1$
								+ accessInfo);
					}
				}
			} catch (Exception exception) {
				// An exception ends the loop early, and registries removed before it stay removed.
				// The exception is logged only when FINER is enabled.
				if (logger.isLoggable(Level.FINER)) {
					logger.throwing(CLASSNAME, methodName, exception);
				}
			}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASSNAME, methodName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.usmi.client.services.IUsmiClient#updateCredential(java.lang.String
	 * , java.lang.String, com.ibm.usmi.server.security.cts.services.ICredential)
	 */
	public void updateCredential(String accessInfo, String userPrincipal,
			ICredential credential) {
		if (userPrincipal == null || credential == null
				|| credential.getCredential() == null) {
			logger
					.log(Level.SEVERE,
							"Attempting to update a credential that contains null members"); //$NON-NLS-1$
			return;
		}
		// The guard is repeated so that invalid input leaves existing registries in place. Removal
		// comes first so the add starts from an empty target. If the add then fails, the target is
		// left with no registries.
		removeAllCredentials(accessInfo);
		addCredential(accessInfo, userPrincipal, credential);
	}
}
