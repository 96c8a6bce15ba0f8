/*
 * Represents a registry type as one string of the form oid-nameFormat, where the format is
 * caseExact or caseIgnore, and keeps the oid and format parts beside it. The set methods validate
 * the input and then join or split the parts. Equality and hashing ignore the letter case of the
 * whole string. Static lookups map between the predefined strings and short names through arrays
 * that share one index order.
 */
package com.ibm.usmi.services.security.cts;

@com.ibm.sysmgmt.utils.Copyright("\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor Ltd. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor Ltd.\n\n\n")
public class RegistryType {

  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor Ltd. 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor Ltd.\n\n\n";
  /**
   * The two format suffixes; each predefined type below appends one after a hyphen, so the suffix
   * alone decides isCaseSensitive.
   */
  public static final String CASE_IGNORE = "caseIgnore";
  public static final String CASE_EXACT = "caseExact";
  public static final String REGTYPE_RACF = "1.3.18.0.2.33.1-"+CASE_IGNORE;
  public static final String REGTYPE_OS400 = "1.3.18.0.2.33.2-"+CASE_IGNORE;
  public static final String REGTYPE_KERBEROS_EX = "1.3.18.0.2.33.3-"+CASE_EXACT; //"CaseExact: Kerberos"
  public static final String REGTYPE_KERBEROS_IG = "1.3.18.0.2.33.4-"+CASE_IGNORE;
  public static final String REGTYPE_AIX = "1.3.18.0.2.33.5-"+CASE_EXACT;          //"CaseExact: AIX"
  public static final String REGTYPE_NDS = "1.3.18.0.2.33.6-"+CASE_IGNORE;
  public static final String REGTYPE_LDAP = "1.3.18.0.2.33.7-"+CASE_IGNORE;        //"CaseIgnore: LDAP - long"
  public static final String REGTYPE_POLICY_DIRECTOR = "1.3.18.0.2.33.8-"+CASE_IGNORE;
  /**
   * Same value as REGTYPE_POLICY_DIRECTOR, so the two constants are equal and hit the same lookup
   * entry.
   */
  public static final String REGTYPE_TIVOLI_ACCESS_MANAGER = "1.3.18.0.2.33.8-"+CASE_IGNORE;
  public static final String REGTYPE_WIN2K = "1.3.18.0.2.33.9-"+CASE_IGNORE;       //"CASEIGNORE: Windows - Local Workstation"
  public static final String REGTYPE_X509 = "1.3.18.0.2.33.10-"+CASE_IGNORE;
  public static final String REGTYPE_LINUX = "1.3.18.0.2.33.11-"+CASE_EXACT;       //"CaseExact: Linux"
  public static final String REGTYPE_DOMINO_LONG = "1.3.18.0.2.33.12-"+CASE_IGNORE;
  public static final String REGTYPE_DOMINO_SHORT = "1.3.18.0.2.33.13-"+CASE_IGNORE;  //"CASEIGNORE: DOMINO - short name"
  public static final String REGTYPE_LDAP_SHORT = "1.3.18.0.2.33.14-"+CASE_IGNORE;    //"CASEIGNORE: LDAP - short name"
  public static final String REGTYPE_OTHER_IG = "1.3.18.0.2.33.15-"+CASE_IGNORE;      //"CASEIGNORE: Other"
  public static final String REGTYPE_OTHER_EX = "1.3.18.0.2.33.16-"+CASE_EXACT;       //"CASEEXACT: Other"

	/**
	 * regType and oid stay null, and nameFormat stays caseExact, until a set call succeeds.
	 */
	private String		regType		= null;
	private String		oid			    = null;
	private String		nameFormat	= CASE_EXACT;

	/**
	 * Index i here, in shorthandNames and in readableNames names the same type, so adding or
	 * moving an entry needs the same change in all three; an empty short name means none.
	 */
	private final static String[] types = {
		REGTYPE_OS400,
		REGTYPE_KERBEROS_EX,
		REGTYPE_KERBEROS_IG,
		REGTYPE_DOMINO_LONG,
		REGTYPE_DOMINO_SHORT,
		REGTYPE_WIN2K,
		REGTYPE_X509,
		REGTYPE_AIX,
		REGTYPE_RACF,
		REGTYPE_NDS,
		REGTYPE_LDAP,
		REGTYPE_LDAP_SHORT,
    REGTYPE_TIVOLI_ACCESS_MANAGER,
		REGTYPE_LINUX,
		REGTYPE_OTHER_IG,
		REGTYPE_OTHER_EX};

	// These must line up with the ones above.
	private final static String[] shorthandNames	= {
		"OS400",
		"",
		"",
		"",
		"",
		"WINDOWS",
		"",
		"AIX",
		"RACF",
		 "",
		"LDAP",
		"LDAP_SHORT",
		    "",
		"LINUX",
		"",
		""};

  // These must line up with the ones above.
  static final String[] readableNames = {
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
    "Other - case sensitive", 
  };

	public RegistryType()
  {
  	super();
	}

	public RegistryType(String value)
  {
		set(value);
	}

	public RegistryType( String oid, String nameFormat)
  {
		set(oid,nameFormat);
	}

	public String getOid()
  {
		return oid;
	}

	public final String getNameFormat()
  {
		return nameFormat;
	}

	public String toString()
  {
		return regType;
	}

	public String get()
  {
		return regType;
	}

	/**
	 * For oid 1.3.18.0.2.33.7 and caseIgnore, regType becomes 1.3.18.0.2.33.7-caseIgnore; null,
	 * empty or unknown-format arguments throw before any field changes.
	 */
	public final void set( String oid, String nameFormat)
  {
		if ( oid==null || nameFormat==null )
			throw new NullPointerException();
		if ( oid.length()==0 || nameFormat.length()==0 ||
          !(nameFormat.equals(CASE_EXACT) || nameFormat.equals(CASE_IGNORE)) )
			throw new IllegalArgumentException();
		this.oid		= oid;
		this.nameFormat	= nameFormat;
		regType	= oid+"-"+nameFormat;
	}

	public final void set( String value )
	{
		if ( value==null )
			throw new NullPointerException();
		// For 1.3.18.0.2.33.5-caseExact the hyphen is at index 15, giving oid 1.3.18.0.2.33.5 and
		// format caseExact.
		int hyphen	= value.indexOf('-');
		// Rejects a missing hyphen (-1), a leading one (0) or a trailing one; the next check
		// rejects a second hyphen.
		if ( hyphen<1||hyphen==(value.length()-1) )
			throw new IllegalArgumentException();
		if ( hyphen!=value.lastIndexOf('-') )
			throw new IllegalArgumentException();
		regType	= value;

		// name format part of the given value
		String fmt	= value.substring( hyphen+1 );
    if ( fmt.equals(CASE_EXACT) || fmt.equals(CASE_IGNORE) )
      ;
		else {
			regType	= null;
			throw new IllegalArgumentException();
		}
    hyphen	= regType.indexOf('-');
		oid			= regType.substring( 0, hyphen );
		nameFormat	= regType.substring( hyphen+1 );
	}

	/**
	 * Case-insensitive, so 1.3-caseExact equals 1.3-CASEEXACT; t must not be null.
	 */
	public boolean equals( RegistryType t )
	{
		return regType.equalsIgnoreCase( t.regType );
	}

	public boolean equals( Object o )
  {
		if ( o instanceof RegistryType )
			return regType.equalsIgnoreCase( ((RegistryType)o).regType );
		else return super.equals(o);
	}

	/**
	 * Lower-casing keeps the hash consistent with the case-insensitive equals.
	 */
	public int hashCode()
  {
		return regType.toLowerCase().hashCode();
	}

	/**
	 * The argument acts as a regular expression that must match a whole predefined string; a
	 * well-formed type absent from the list gives false.
	 */
	public static boolean isPredefined(String inRegType)
	{
		boolean b = false;

		for(int i = 0; i < types.length; i++)
		{
			if(types[i].matches(inRegType))
			{
				b = true;

				break;
			}
		}

		return b;
	}

	/**
	 * Returns the type at the short name's index, so LINUX gives REGTYPE_LINUX; input matching no
	 * short name comes back unchanged.
	 */
	public static String getRegTypeFromShorthandName(String shortName)
	{
		for(int i = 0; i < shorthandNames.length; i++)
		{
			if(shorthandNames[i].matches(shortName))
				return types[i];
		}
			
		return shortName;
	}
	
	/**
	 * Returns an empty string both for an unknown type and for a predefined type without a short
	 * name.
	 */
	public static String getShorthandName(String regType)
	{
		for(int i = 0; i < types.length; i++)
		{
			if(types[i].matches(regType))
				return shorthandNames[i];
		}
			
		return "";
	}

	/**
	 * Checks only the suffix: 1.3.18.0.2.33.11-caseExact gives true, any caseIgnore string false.
	 */
	public static boolean isCaseSensitive ( String oid )
	{
		if( oid.endsWith( CASE_EXACT ) )
			return true;
		else
			return false;
	}
}
