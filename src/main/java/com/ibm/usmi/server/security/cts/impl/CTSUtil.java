package com.ibm.usmi.server.security.cts.impl;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.server.security.cts.services.IIdentity;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CTSUtil class provides utility methods to support CTS operations, such as
 * resource cache processing.
 * 
 */
public class CTSUtil 
{
  /**
   * Logger is named after the package, so one configuration covers all CTS classes.
   */
  private static final String CLASS_NAME        = CTSUtil.class.getName();
  private static final String PACKAGE_NAME      = CTSUtil.class.getPackage()
                                                               .getName();

  private static Logger       logger = Logger.getLogger(PACKAGE_NAME);

  public CTSUtil() {
    super();
  }

  /**
   * Returns the resource instance for a credential.
   * 
   * @param identityId The identity ID of the credential to be returned
   * @param cachingService
   *          The resource caching service object.
   * @return The caching resource instance of the credential.
   * @throws ResourceCachingException
   *           A problem has occurred caching the credential.
   */
  public ResourceInstance getIdentityResourceInstance(String identityId, ResourceCachingService cachingService)
      throws ResourceCachingException {
    String methodName = "getIdentityResourceInstance(identity, cachingService)";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, methodName);
    }

    // Order follows the credential type codes 1 to 5 used in the IIdentity overload.
    ResourceReference[] identityResrcRefs = new ResourceReference[] { 
        new ResourceReference("PasswordCredential", identityId, "PasswordCredentials"),
        new ResourceReference("RsaCredential", identityId, "RsaCredentials"),
        new ResourceReference("SNMPCredential", identityId, "SNMPCredentials"),
        new ResourceReference("SNMPv3Credential", identityId, "SNMPv3Credentials"),
        new ResourceReference("X509CertificateCredential", identityId, "X509CertificateCredentials"), };
    ResourceInstance[] identityInstance = cachingService.getResources(identityResrcRefs);

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, methodName);
    }

    // The first lookup that found the credential is returned, checked in type-code order.
    ResourceInstance result = null;
    for (int i = 0; identityInstance != null && i < identityInstance.length && result == null; i++) {
      result = identityInstance[i];
    }
    return result;
  }

  /**
   * Returns the resource instance for a credential.
   * 
   * @param identity
   *          The credential to be returned
   * @param cachingService
   *          The resource caching service object.
   * @return The caching resource instance of the credential.
   * @throws ResourceCachingException
   *           A problem has occurred caching the credential.
   */
  public ResourceInstance getIdentityResourceInstance(IIdentity identity, ResourceCachingService cachingService)
      throws ResourceCachingException {
    String methodName = "getIdentityResourceInstance(identity, cachingService)";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, methodName);
    }

    // Stays null for a null identity or a type outside 1 to 5, for example the 0 that IdentityImpl
    // gives to unknown credential types.
    ResourceInstance identityInstance = null;

    if (identity != null) {
      int identityType = identity.getType();
      String identityId = identity.getIdentityId();
      // Type codes map to resource classes: 1 password, 2 RSA, 3 SNMP, 4 SNMPv3, 5 X.509
      // certificate.
      switch (identityType) {
      case 1: {
        ResourceReference identityResrcRef = new ResourceReference("PasswordCredential",
            identityId, "PasswordCredentials");
        identityInstance = cachingService.getResource(identityResrcRef);
        break;
      }
      case 2: {
        ResourceReference identityResrcRef = new ResourceReference("RsaCredential", identityId,
            "RsaCredentials");
        identityInstance = cachingService.getResource(identityResrcRef);
        break;
      }
      case 3: {
        ResourceReference identityResrcRef = new ResourceReference("SNMPCredential", identityId,
            "SNMPCredentials");
        identityInstance = cachingService.getResource(identityResrcRef);
        break;
      }
      case 4: {
        ResourceReference identityResrcRef = new ResourceReference("SNMPv3Credential",
            identityId, "SNMPv3Credentials");
        identityInstance = cachingService.getResource(identityResrcRef);
        break;
      }
      case 5: {
        ResourceReference identityResrcRef = new ResourceReference("X509CertificateCredential",
            identityId, "X509CertificateCredentials");
        identityInstance = cachingService.getResource(identityResrcRef);
        break;
      }
      }
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, methodName);
    }
    return identityInstance;
  }
}
