/*
 * Represents a registry type as one string of the form oid-format, where format is caseIgnore or
 * caseExact, and keeps the oid and format parts alongside it. An instance is filled either from
 * the combined string, which set(String) splits at its single hyphen, or from the two parts, which
 * set(String, String) joins. Both setters reject any format other than the two constants. Static
 * helpers look up the predefined type strings in types and map them to and from shorthand names
 * through the parallel shorthandNames array, matched by index.
 */
package com.ibm.usmi.server.security.cts.services;

public class RegistryType {
	
	/**
	 * Combined oid-format string; it stays null until a set method succeeds, so get and toString
	 * return null for an instance built with the no-argument constructor.
	 */
	private String regType = null;
	private String oid = null;
	/**
	 * Starts as caseExact even while oid is still null.
	 */
	private String nameFormat = CASE_EXACT;
	
	public RegistryType() {
		
	}
	
	public RegistryType(String value) {
		set(value);
	}
	
	public RegistryType(String oid, String nameFormat) {
		set(oid, nameFormat);
	}
	
	public String getOid() {
		return oid;
	}
	
	public String getNameFormat() {
		return nameFormat;
	}
	

	public String toString() {
		return regType;
	}
	
	public String get() {
		return regType;
	}
	
	/**
	 * Checks run in order: a null part gives NullPointerException, an empty part gives
	 * IllegalArgumentException, and a format other than the exact constants gives
	 * IllegalArgumentException. Fields are assigned only after every check passes, e.g.
	 * ("1.3.18.0.2.33.5", "caseExact") yields "1.3.18.0.2.33.5-caseExact".
	 */
	public void set(String oid, String nameFormat) {
		 //validate input parameters
		 if (oid == null || nameFormat == null) 
			 throw new NullPointerException();
		 if (oid.length() == 0 || nameFormat.length() == 0)
			 throw new IllegalArgumentException();
		 if (!nameFormat.equals(CASE_IGNORE) && !nameFormat.equals(CASE_EXACT))
			 throw new IllegalArgumentException();
		 
		 this.oid = oid;
		 this.nameFormat = nameFormat;
		 regType = oid + "-" + nameFormat;
	}
	
	public void set(String value) {
		if (value == null)
			throw new NullPointerException();
		
		int hyphen = value.indexOf('-');
		// The hyphen must have at least one character on each side, so "-caseExact" and "1.2-" are
		// both rejected.
		if (hyphen < 1 || hyphen == value.length() - 1) 
			throw new IllegalArgumentException();
		
		if (hyphen != value.lastIndexOf('-')) 
			throw new IllegalArgumentException();
		 
		 // regType is stored before the format check and set back to null if that check fails; oid
		 // and nameFormat keep their earlier values in that case.
		 regType = value;
		 String fmt = value.substring(hyphen + 1);
		 if (!fmt.equals(CASE_IGNORE) && !fmt.equals(CASE_EXACT)) {
			 regType = null;
			 throw new IllegalArgumentException();
		 }
		hyphen = regType.indexOf('-');
		// Example: "1.3.18.0.2.33.7-caseIgnore" splits into oid "1.3.18.0.2.33.7" and nameFormat
		// "caseIgnore".
		oid = regType.substring(0, hyphen);
		nameFormat = regType.substring(hyphen + 1);
	}
	
	/**
	 * Compares the combined strings without regard to letter case; both instances need a non-null
	 * regType and t must be non-null, otherwise NullPointerException is thrown.
	 */
	public boolean equals(RegistryType t) {
		return regType.equalsIgnoreCase(t.regType);
	}
	
	public static boolean isPredefined(String inRegType) {
		boolean b = false;
		for (int i = 0; i < types.length; ++i) {
			// String.matches treats inRegType as a regular expression that must match the whole
			// predefined string, so a dot in it matches any character.
			if (types[i].matches(inRegType))
				return true;
		}
		return b;
	}
	
	public static String getRegTypeFromShorthandName(String shortName) {
		for (int i = 0; i < shorthandNames.length; ++i) {
			// A match at position i returns types[i], e.g. "AIX" at index 10 gives REGTYPE_AIX;
			// shortName is used as a case-sensitive regular expression, and a name that matches
			// nothing comes back unchanged.
			if (shorthandNames[i].matches(shortName)) 
				return types[i];
		}
		return shortName;
	}
	
	public static String getShorthandName(String regType) {
		for (int i = 0; i < types.length; ++i) {
			// The shorthand at the same index is returned, which is blank for types without one,
			// such as REGTYPE_NDS.
			if (types[i].matches(regType)) 
				return shorthandNames[i];
		}
		return "";
	}
	
	public static boolean isCaseSensitive(String oid) {
		// Only the suffix is checked, so both "1.3.18.0.2.33.5-caseExact" and a bare "caseExact"
		// give true; a null argument throws NullPointerException.
		if (oid.endsWith(CASE_EXACT))
			return true;
		return false;
	}
	
	public static final String CASE_IGNORE = "caseIgnore";
	public static final String CASE_EXACT = "caseExact";
	
	public static final String REGTYPE_RACF                       = "1.3.18.0.2.33.1-" + CASE_IGNORE;
	public static final String REGTYPE_OS400                      = "1.3.18.0.2.33.2-" + CASE_IGNORE;
	public static final String REGTYPE_KERBEROS_EX                = "1.3.18.0.2.33.3-" + CASE_EXACT;
	public static final String REGTYPE_KERBEROS_IG                = "1.3.18.0.2.33.4-" + CASE_IGNORE;
	public static final String REGTYPE_AIX                        = "1.3.18.0.2.33.5-" + CASE_EXACT;
	public static final String REGTYPE_NDS                        = "1.3.18.0.2.33.6-" + CASE_IGNORE;
	public static final String REGTYPE_LDAP                       = "1.3.18.0.2.33.7-" + CASE_IGNORE;
	public static final String REGTYPE_POLICY_DIRECTOR            = "1.3.18.0.2.33.8-" + CASE_IGNORE;
	/**
	 * Same string as REGTYPE_POLICY_DIRECTOR, so both names resolve to one entry in types.
	 */
	public static final String REGTYPE_TIVOLI_ACCESS_MANAGER      = REGTYPE_POLICY_DIRECTOR;
	public static final String REGTYPE_WIN2K                      = "1.3.18.0.2.33.9-" + CASE_IGNORE;
	public static final String REGTYPE_LINUX                      = "1.3.18.0.2.33.11-" + CASE_EXACT;
	public static final String REGTYPE_DOMINO_LONG                = "1.3.18.0.2.33.12-" + CASE_IGNORE;
	public static final String REGTYPE_DOMINO_SHORT               = "1.3.18.0.2.33.13-" + CASE_IGNORE;
	public static final String REGTYPE_LDAP_SHORT                 = "1.3.18.0.2.33.14-" + CASE_IGNORE;
	public static final String REGTYPE_OTHER_IG                   = "1.3.18.0.2.33.20-" + CASE_IGNORE;
	public static final String REGTYPE_OTHER_EX                   = "1.3.18.0.2.33.21-" + CASE_EXACT;
	public static final String REGTYPE_X509                       = "1.3.18.0.2.33.15-" + CASE_EXACT;
	public static final String REGTYPE_RSA                        = "1.3.18.0.2.33.16-" + CASE_EXACT;
	public static final String REGTYPE_SNMP                       = "1.3.18.0.2.33.17-" + CASE_EXACT;
	public static final String REGTYPE_SNMPv3                     = "1.3.18.0.2.33.19-" + CASE_EXACT;	
    
    /**
     * Entry i pairs with shorthandNames[i], so an entry added here must go at the same position in
     * that array.
     */
    private static final String[] types = {
    	REGTYPE_OS400,
    	REGTYPE_KERBEROS_EX,
    	REGTYPE_KERBEROS_IG,
    	REGTYPE_DOMINO_LONG,
    	REGTYPE_DOMINO_SHORT,
    	REGTYPE_WIN2K,
    	REGTYPE_X509,
    	REGTYPE_RSA,
    	REGTYPE_SNMP,
    	REGTYPE_SNMPv3,
    	REGTYPE_AIX,
    	REGTYPE_RACF,
    	REGTYPE_NDS,
    	REGTYPE_LDAP,
    	REGTYPE_LDAP_SHORT,
    	REGTYPE_POLICY_DIRECTOR,
    	REGTYPE_LINUX,
    	REGTYPE_OTHER_IG,
    	REGTYPE_OTHER_EX    	
    };
    
    private static final String[] shorthandNames = {
    	"OS400",        //  i5/OS
    	"",             //  Kerberos (case sensitive)
    	"",             //  Kerberos (case-insensitive)
    	"",				//  Domino long form
    	"",				//  Domino short form
    	"WINDOWS",      //  Windows workstations
    	"",
    	"",             //  RSA
    	"",             //  SNMP
    	"",             //  SNMPv3
    	"AIX",          //  AIX
    	"RACF", 		//  RACF
    	"", 			//  NDS
    	"LDAP", 		//  LDAP
    	"LDAP_SHORT",   // 	LDAP short form
    	"",             //  Tivoli Access Manager
    	"LINUX", 		//  Linux systems    	
    	"",				//  Other (Case-insensitive)
    	""				//  other (case-sensitive)
    };
    
    private static final String[] readableNames = {
    	"i5/OS",
    	"Kerberos - case sensitive",
    	"Kerberos",
    	"Domino - short name",
    	"Domino - short name",
    	"Windows - local workstation",
    	"X.509",
    	"AIX",
    	"RACF",
    	"Novell Directory Services",
    	"LDAP",
    	"LDAP - short name",
    	"Tivoli Access Manager",
    	"Linux",
    	"Other",	
    	"Other - case sensitive" 	
    };
	

}
