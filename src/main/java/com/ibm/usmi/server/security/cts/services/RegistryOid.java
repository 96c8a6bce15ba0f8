package com.ibm.usmi.server.security.cts.services;

/**
 * Registry type OIDs of the form 1.3.18.0.2.33.n, used as registryType values.
 */
public class RegistryOid
{
    /**
     * a Registry: RACF
     */
    public static final String OID_RACF = "1.3.18.0.2.33.1";

    /**
     * a Registry: OS400/AS400
     */
    public static final String OID_OS400 = "1.3.18.0.2.33.2";

    /**
     * a Registry: Windows Kerberos
     */
    public static final String OID_KERBEROS1 = "1.3.18.0.2.33.3";


    /**
     * a Registry: Kerberos
     */
    public static final String OID_KERBEROS2 = "1.3.18.0.2.33.4";


    /**
     * a Registry: AIX
     */
    public static final String OID_AIX = "1.3.18.0.2.33.5";

    /**
     * a Registry: Novell Object Store (NDS/eDirectory)
     */
    public static final String OID_NDS ="1.3.18.0.2.33.6";


    /**
     * a Registry: LDAP
     */
    public static final String OID_LDAP = "1.3.18.0.2.33.7";


    /**
     * a Registry: Tivoli Policy Director
     */
    public static final String OID_POLICY_DIRECTOR = "1.3.18.0.2.33.8";


    /**
     * Has the same value as OID_POLICY_DIRECTOR, so the two names cannot be told apart by value.
     */
    public static final String OID_TIVOLI_ACCESS_MANAGER = "1.3.18.0.2.33.8";


    /**
     * a Registry: Windows
     */
    public static final String OID_WIN2K = "1.3.18.0.2.33.9";


    /**
     * a Registry: Linux
     */
    public static final String OID_LINUX = "1.3.18.0.2.33.11";



    /**
     * a Registry: Lotus Domino long
     */
    public static final String OID_DOMINO_LONG= "1.3.18.0.2.33.12";


    /**
     * a Registry: Lotus Domino short
     */
    public static final String OID_DOMINO_SHORT = "1.3.18.0.2.33.13";


    /**
     * a Registry: LDAP short
     */
    public static final String OID_LDAP_SHORT = "1.3.18.0.2.33.14";



    /**
     * a Registry: X509
     */
    public static final String OID_X509 = "1.3.18.0.2.33.15";


    /**
     * a Registry: RSA
     */
    public static final String OID_RSA = "1.3.18.0.2.33.16";


    /**
     * a Registry: SNMP
     */
    public static final String OID_SNMP = "1.3.18.0.2.33.17";


    /**
     * a Registry: SNMPv2
     */
    public static final String OID_SNMPv2 = "1.3.18.0.2.33.18";


    /**
     * a Registry: SNMPv3
     */
    public static final String OID_SNMPv3 = "1.3.18.0.2.33.19";



    /**
     * OID_OTHER1 and OID_OTHER2 are not in oids, so isPredefined returns false for them.
     */
    public static final String OID_OTHER1 = "1.3.18.0.2.33.20";


    public static final String OID_OTHER2 = "1.3.18.0.2.33.21";


    /**
     * Only these entries count as predefined; SNMP, SNMPv2 and SNMPv3 are absent, and one entry is
     * a literal with no named constant.
     */
    public static final String[] oids = new String[]  {
        OID_OS400, OID_KERBEROS1, OID_KERBEROS2, OID_DOMINO_LONG
        , OID_DOMINO_SHORT, OID_WIN2K, "1.3.18.0.2.33.10", OID_AIX
        , OID_RACF, OID_NDS, OID_LDAP, OID_LDAP_SHORT, OID_POLICY_DIRECTOR, OID_LINUX, OID_X509, OID_RSA };


    /**
     * Returns true if any listed OID matches the argument; a null argument throws
     * NullPointerException.
     */
    public static boolean isPredefined( String oid )
    {
        boolean b = false;
        for ( int i=0; i<oids.length; i++ )
        {
            // String.matches treats the argument as a regular expression, so "." in the argument
            // matches any character, and the whole listed OID must match it.
            if ( oids[i].matches(oid) )
                return true;
        }
        return b;
    }
}
