package com.ibm.usmi.server.security.cts.impl;

import java.util.Hashtable;

public class CTSConstants {
   
   // Logger name for all CTS
   public static final String LOGGER_NAME = "com.ibm.usmi.server.security.cts";
 
   // Any authenticated user "String"
   public static final String ANY_SOURCEUSER = "any_authenticated_user";
   // Any dummy authentication registry name "String"
   public static final String ANY_AUTH_REG_NAME = "any_dummy_localhost";
   // Any dummy password "char[]"
   public final static char[] ANY_PASSWORD = "any_dummy_password".toCharArray();
   // Default Operational Context string return if none specified.
   public static final String DEFAULT_OP_CONTEXT = "DEFAULT";

   // The type of credential mapping number that represents a "Other" (type not yet defined).
   public static final int OTHER = 0;
   // The type of credential mapping number that represents a "password" credential.
   public static final int PASSWORD = 1;
   // The type of credential mapping number that represents a "RSA" credential.
   public static final int RSA = 2;
   // The type of credential mapping number that represents a "SNMPv1" credential.
   public static final int SNMP = 3;
   // The type of credential mapping number that represents a "SNMPv3" credential.
   public static final int SNMPv3 = 4;
   // The type of credential mapping number that represents a "x509" credential.
   public static final int X509 = 5;

   // The possible types for an authentication registry.
   // The type of a specific authentication registry type that represents a "Other" (type not yet defined).
   public static final String REGTYPE_OTHER = "other_auth_registry";
   // The type of a specific authentication registry type that represents a local OS Password type.
   public static final String REGTYPE_LOCAL_OS_PW = "localOS_auth_registry";
   // The type of a specific authentication registry type that represents a LDAP Password type.
   public static final String REGTYPE_LDAP_PW = "ldap_auth_registry";
   // The type of a specific authentication registry type that represents a system using RSA credentials.
   public static final String REGTYPE_RSA = "rsa_auth_registry";
   // The type of a specific authentication registry type that represents a system using SNMPv1 credentials.
   public static final String REGTYPEv1_SNMP = "snmp_auth_registry";
   // The type of a specific authentication registry type that represents a system using SNMPv3 credentials.
   public static final String REGTYPE_SNMPv3 = "snmpv3_auth_registry";
   // The type of a specific authentication registry type that represents a system using x509 credentials.
   public static final String REGTYPE_X509 = "x509_auth_registry";
   // The type of a specific authentication registry type that represents a system using domain credentials.
   public static final String REGTYPE_DOMAIN = "domain_auth_registry";

   // String ref to credential mapping number, which is used as the key, 
   // that leads to the concrete credential type.
   private static Hashtable<String, String> credRegMapping = new Hashtable<String, String>();

   /**
    * This method initializes the hashtables for use later on.
    */
   private static void init() {
      credRegMapping.put(Integer.toString(OTHER), REGTYPE_OTHER);
      credRegMapping.put(Integer.toString(PASSWORD), REGTYPE_LOCAL_OS_PW);
      credRegMapping.put(Integer.toString(RSA), REGTYPE_RSA);
      credRegMapping.put(Integer.toString(SNMP), REGTYPEv1_SNMP);
      credRegMapping.put(Integer.toString(SNMPv3), REGTYPE_SNMPv3);
      credRegMapping.put(Integer.toString(X509), REGTYPE_X509);
      // The domain type has no named number; it takes the key X509 + 1, which is "6". A new
      // constant with value 6 would clash with this entry.
      credRegMapping.put(Integer.toString(X509 + 1), REGTYPE_DOMAIN);
   }


   /**
    * Credential types that can be used when
    * creating an authentication registry.
    */
   enum CredentialType {
      PASSWORD,
      RSA,
      SNMP,
      SNMPv3,
      X509,
      DOMAIN,
   }

}
