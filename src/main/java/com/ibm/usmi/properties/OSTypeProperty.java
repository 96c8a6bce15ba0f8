/*
 * Describes the operating system of a physical resource as a read-only property holding one
 * integer code from the constants below. Each constructor checks the code against the inclusive
 * range MIN_OS_TYPE_VALUE to MAX_OS_TYPE_VALUE and stores the caller's locale. It then uses
 * convertTypeToString to turn the code into a localized display value through PropUtil resource
 * keys. getEnumValues later reuses the stored locale and the same switch to list the text for
 * every code from 0 up to MAX_OS_TYPE_VALUE. The static helpers isWindows, isLinux, isAIX and
 * isOS400 classify a raw code without building a property; isWindows checks membership in the set
 * from getWindowsOSTypes.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <P>
 * Indicates the operating system running on this physical resource, using the values defined
 * as constants in this class.
 * 
 * <PRE>
 * Read Only: yes
 * Display: yes
 * Modifiers:
 * SORTWEIGHT=50
 * </PRE>
 */

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")

public class OSTypeProperty
    extends Property
{
    /**
     * The integer codes are the values this property holds. They serve as the case labels in
     * convertTypeToString and as array indexes in getEnumValues, so changing a value moves its
     * text to a different slot of the enum list.
     */
    public final static int OTHER = 0;
    /**
     * The constructor puts this code in place of a null osType before it checks the range and
     * builds the display text.
     */
    public final static int UNKNOWN = 1; //default value
    public final static int MACOS = 2;
    public final static int ATTUNIX = 3; // AT&T UNIX
    public final static int DGUX = 4;
    public final static int DECNT = 5;
    public final static int TRU64UNIX = 6; // Digital Tru64 UNIX
    public final static int OPENVMS = 7;
    public final static int HPUX = 8; // HP-UX
    public final static int AIX = 9; // IBM AIX
    public final static int MVS = 10;
    public final static int OS400 = 11;
    public final static int OS2 = 12;
    public final static int JAVAVM = 13;
    public final static int MSDOS = 14;
    public final static int WIN3X = 15;
    public final static int WIN95 = 16;
    public final static int WIN98 = 17;
    public final static int WINNT = 18;
    public final static int WINCE = 19;
    public final static int HYPERVISOR = 20;
    public final static int NETWARE = 21;
    public final static int OSF = 22;
    public final static int APPLIANCE = 23;
    public final static int RELIANTUNIX = 24;
    public final static int SCOUNIXWARE = 25;
    public final static int SCOOPENSERVER = 26;
    public final static int SEQUENT = 27;
    public final static int IRIX = 28;
    public final static int SOLARIS = 29;
    public final static int SUNOS = 30;
    public final static int U6000 = 31; // U6000 Series
    public final static int PURESCALE = 31;
    public final static int ASERIES = 32; // ASeries
    public final static int HPNONSTOPOS = 33;
    public final static int HPNONSTOPOSS = 34;
    public final static int BS2000 = 35;
    public final static int LINUX = 36;
    public final static int LYNX = 37;
    public final static int XENIX = 38;
    public final static int VM = 39;
    public final static int INTERACTIVEUNIX = 40;
    public final static int BSDUNIX = 41;
    public final static int FREEBSD = 42;
    public final static int NETBSD = 43;
    public final static int GNUHURD = 44;
    public final static int OS9 = 45;
    public final static int MACHKERNEL = 46;
    public final static int INFERNO = 47;
    public final static int QNX = 48;
    public final static int EPOC = 49;
    public final static int IXWORKS = 50;
    public final static int VXWORKS = 51;
    public final static int MINT = 52;
    public final static int BEOS = 53;
    public final static int HPMPE = 54; // HP MPE
    public final static int NEXTSTEP = 55;
    public final static int PALMPILOT = 56;
    public final static int RHAPSODY = 57;
    public final static int WIN2000 = 58;
    public final static int DEDICATED = 59;
    public final static int OS390 = 60;
    public final static int VSE = 61;
    public final static int TPF = 62;
    public final static int WINME = 63;
    public final static int CALDERAOPENUNIX = 64;
    public final static int OPENBSD = 65;
    public final static int NOTAPPLICABLE = 66;
    public final static int WINXP = 67;
    public final static int ZOS = 68; // z/OS
    public final static int WIN2003 = 69;
    public final static int HMCOS = 70;
    public final static int IVM = 71;
    
    /**
     * The codes from 72 to 77 extend the list past 71, and WIN2008_64 is the highest. Each of 70
     * to 77 has its own case in convertTypeToString and also appears in getWindowsOSTypes.
     */
    public final static int WIN2003_64   = 70;
    public final static int WINXP_64     = 71;
    public final static int WINXP_EMBEDDED = 72;
    public final static int WINVISTA     = 73; 
    public final static int WINVISTA_64  = 74;
    public final static int WINDOWS_EMBEDDED_POS = 75; 
    public final static int WIN2008     = 76;
    public final static int WIN2008_64   = 77;
    
    /**
     * These two values bound the range check in the constructor and set the size of the
     * getEnumValues array. With WIN2008_64 at 77 the array has 78 slots. A new constant above 77
     * needs MAX_OS_TYPE_VALUE raised, or the constructor rejects it and getEnumValues leaves it
     * out.
     */
    public static int MIN_OS_TYPE_VALUE = OTHER;
    public static int MAX_OS_TYPE_VALUE = WIN2008_64;
    
    /**
     * The property id and type code are passed unchanged to the Property superclass constructor.
     */
    public static final String PROPID_OS_TYPE = "OSType";
    public static final int PROPTYPE_OS_TYPE = 10;
    
    /**
     * Holds the constructor's locale, because getEnumValues takes no locale argument yet must
     * localize its text the same way as the display value.
     */
    private Locale locale = null;
    /**
     * 
     * @param osType - Int value representing the OS type of the physical resource.
     * @return true if the value is one of the windows OS types
     */
    public static boolean isWindows(final int osType) {
        // Builds a new set through getWindowsOSTypes on every call and tests the code with Integer
        // equality after autoboxing. For example, isWindows(WINNT) with 18 returns true, while
        // isWindows(LINUX) with 36 returns false.
        return getWindowsOSTypes().contains(osType);
        
    }
    /**
     * 
     * @return A collection of the possible Microsoft Windows OS Types.
     */
    public static Collection<Integer> getWindowsOSTypes() {
        
        // Lists the Windows codes in no particular order. Arrays.asList returns a fixed-size view,
        // which is why it is copied into a HashSet below before it is returned.
        List<Integer> osTypes = Arrays.asList(new Integer[] {
                new Integer(OSTypeProperty.WIN2000),
                new Integer(OSTypeProperty.WIN2003),
                new Integer(OSTypeProperty.WIN2008),
                new Integer(OSTypeProperty.WINXP),
                new Integer(OSTypeProperty.WINNT),
                new Integer(OSTypeProperty.WINVISTA),
                new Integer(OSTypeProperty.WIN98),
                new Integer(OSTypeProperty.WIN95),
                new Integer(OSTypeProperty.WIN3X),
                new Integer(OSTypeProperty.WINCE),
                new Integer(OSTypeProperty.WINME),
                new Integer(OSTypeProperty.WIN2003_64),
                new Integer(OSTypeProperty.WINXP_64),
                new Integer(OSTypeProperty.WINXP_EMBEDDED),
                new Integer(OSTypeProperty.WINVISTA),
                new Integer(OSTypeProperty.WINVISTA_64),
                new Integer(OSTypeProperty.WINDOWS_EMBEDDED_POS),
                new Integer(OSTypeProperty.WIN2008),
                new Integer(OSTypeProperty.WIN2008_64)
        });
        
        // The HashSet merges the two repeated entries, WINVISTA and WIN2008. The 19 listed codes
        // therefore become 17 distinct ones. Every call returns a fresh set, so a caller that
        // changes it does not affect later calls.
        Set<Integer> WindowsOSTypes = new HashSet<Integer>();

        WindowsOSTypes.addAll(osTypes);
        return WindowsOSTypes;
    }
    /**
     * 
     * @param osType - Int value representing the OS type of the physical resource.
     * @return true if the value is LINUX 
     */
    public static boolean isLinux(final int osType) {
                       
            // Returns true only for the single LINUX code, 36. No other code in the list counts as
            // Linux here.
            return (osType == OSTypeProperty.LINUX);
    }
    /**
     * 
     * @param osType - Int value representing the OS type of the physical resource.
     * @return true if the value is AIX 
     */
    public static boolean isAIX(final int osType) {
        
        // Returns true only for the single AIX code, 9.
        return (osType == OSTypeProperty.AIX);
    }
    
    /**
     * 
     * @param osType - Int value representing the OS type of the physical resource.
     * @return true if the value is OS400 
     */
    public static boolean isOS400(final int osType) {
        
        // Returns true only for the single OS400 code, 11.
        return (osType == OSTypeProperty.OS400);
    }
    
    /**
     * Constructor for OSType Property 
     * @param osType - Int value representing the OS type of the physical resource.
     * @param loc Locale for user
     * @param qualifiers Attribute qualifiers for this property.
     * @throws ResourceCollectionException
     */
    public OSTypeProperty(final Integer osType, final Locale loc, final Map qualifiers)
                   throws ResourceCollectionException
    {
        // Runs the full validation and display setup first, so an invalid code throws before any
        // qualifiers are applied. The given qualifiers are applied after the SORTWEIGHT qualifier
        // that the two-argument constructor sets.
        this(osType, loc);
        
        // Set qualifiers
        setQualifiers(qualifiers);
    }

    /**
     * Constructor for OSType Property 
     * @param osType - Int value representing the OS type of the physical resource.
     * @param loc Locale for user
     * @throws ResourceCollectionException
     */
    public OSTypeProperty(Integer osType, final Locale loc)
                   throws ResourceCollectionException
    {
        // The superclass receives the caller's argument exactly as given, so a null argument is
        // what Property is constructed with. The replacement below changes only the local variable
        // that feeds the range check and the display text.
        super(PROPID_OS_TYPE, osType, PROPTYPE_OS_TYPE);
        
        // Putting UNKNOWN in place of null lets the intValue calls and the switch in
        // convertTypeToString unbox safely. A null code is therefore shown as the UNKNOWN text.
        if (osType == null)
            osType = new Integer(UNKNOWN);
        
        // The range check is inclusive on both ends. Code 0 (OTHER) and code 77 (WIN2008_64) pass,
        // while -1 or 78 throws ResourceCollectionException with the value in the message.
        if (osType.intValue() < MIN_OS_TYPE_VALUE || osType.intValue() > MAX_OS_TYPE_VALUE) {
            throw new ResourceCollectionException("Invalid OS type value: " + osType);
        }
        // The locale is saved only after validation succeeds, because a rejected code throws
        // before the object can be used.
        locale = loc;
        // The display name and the description are looked up by fixed resource keys in the
        // caller's locale. Neither depends on the code.
        setDisplayName( PropUtil.getString("Prop.OSType.DisplayName.Key", loc));
        // The code has been validated and cannot be null at this point, so the switch in
        // convertTypeToString always unboxes without error.
        setDisplayValue( convertTypeToString(osType, loc));
        setDescription( PropUtil.getString("Prop.OSType.Description.Key", loc));

        // The property is marked read-only and left visible, which matches the class javadoc.
        setReadOnly(1);
        setHidden(false);
        
        // Set property modifiers
        setQualifier("SORTWEIGHT", "50");
    }
    /**
     * Converts the OS type to a String.
     * @param status Integer value of the OS type
     * @param loc Locale for user
     * @return String values of the OS Type.
     */
    private String convertTypeToString(Integer status, final Locale loc) {
        
        // Unboxes the Integer and maps each code to a PropUtil resource key looked up in loc. A
        // null status would throw here, but both callers pass a non-null value.
        switch (status) { 
            case OTHER:
                return PropUtil.getString("Prop.OSType.OTHER.Key", loc);
            case UNKNOWN:
                return PropUtil.getString("Prop.OSType.UNKNOWN.Key", loc);
            case MACOS:
                return PropUtil.getString("Prop.OSType.MACOS.Key", loc);
            case ATTUNIX:
                return PropUtil.getString("Prop.OSType.ATTUNIX.Key", loc);
            case DGUX:
                return PropUtil.getString("Prop.OSType.DGUX.Key", loc);
            case DECNT:
                return PropUtil.getString("Prop.OSType.DECNT.Key", loc);
            case TRU64UNIX:
                return PropUtil.getString("Prop.OSType.TRU64UNIX.Key", loc);
            case OPENVMS:
                return PropUtil.getString("Prop.OSType.MVS.Key", loc);
            case HPUX:
                return PropUtil.getString("Prop.OSType.HPUX.Key", loc);
            case AIX:
                return PropUtil.getString("Prop.OSType.AIX.Key", loc);
            case MVS:
                return PropUtil.getString("Prop.OSType.MVS.Key", loc);
            case OS400:
                return PropUtil.getString("Prop.OSType.OS400.Key", loc);
            case OS2:
                return PropUtil.getString("Prop.OSType.OS2.Key", loc);
            case JAVAVM:
                return PropUtil.getString("Prop.OSType.JAVAVM.Key", loc);
            case MSDOS:
                return PropUtil.getString("Prop.OSType.MSDOS.Key", loc);
            case WIN3X:
                return PropUtil.getString("Prop.OSType.WIN3X.Key", loc);
            case WIN95:
                return PropUtil.getString("Prop.OSType.WIN95.Key", loc);
            case WIN98:
                return PropUtil.getString("Prop.OSType.WIN98.Key", loc);
            case WINNT:
                return PropUtil.getString("Prop.OSType.WINNT.Key", loc);
            case WINCE:
                return PropUtil.getString("Prop.OSType.WINCE.Key", loc);
            case HYPERVISOR:
                return PropUtil.getString("Prop.OSType.HYPERVISOR.Key", loc);
            case NETWARE:
                return PropUtil.getString("Prop.OSType.NETWARE.Key", loc);
            case OSF:
                return PropUtil.getString("Prop.OSType.OSF.Key", loc);
            case APPLIANCE:
                return PropUtil.getString("Prop.OSType.APPLIANCE.Key", loc);
            case RELIANTUNIX:
                return PropUtil.getString("Prop.OSType.RELIANTUNIX.Key", loc);
            case SCOUNIXWARE:
                return PropUtil.getString("Prop.OSType.SCOUNIXWARE.Key", loc);
            case SCOOPENSERVER:
                return PropUtil.getString("Prop.OSType.SCOOPENSERVER.Key", loc);
            case SEQUENT:
                return PropUtil.getString("Prop.OSType.SEQUENT.Key", loc);
            case IRIX:
                return PropUtil.getString("Prop.OSType.IRIX.Key", loc);
            case SOLARIS:
                return PropUtil.getString("Prop.OSType.SOLARIS.Key", loc);
            case SUNOS:
                return PropUtil.getString("Prop.OSType.SUNOS.Key", loc);
            case PURESCALE:
                return PropUtil.getString("Prop.OSType.PURESCALE.Key", loc);
            case ASERIES:
                return PropUtil.getString("Prop.OSType.ASERIES.Key", loc);
            case HPNONSTOPOS:
                return PropUtil.getString("Prop.OSType.HPNONSTOPOS.Key", loc);
            case HPNONSTOPOSS:
                return PropUtil.getString("Prop.OSType.HPNONSTOPOSS.Key", loc);
            case BS2000:
                return PropUtil.getString("Prop.OSType.BS2000.Key", loc);
            case LINUX:
                return PropUtil.getString("Prop.OSType.LINUX.Key", loc);
            case LYNX:
                return PropUtil.getString("Prop.OSType.LYNX.Key", loc);
            case XENIX:
                return PropUtil.getString("Prop.OSType.XENIX.Key", loc);
            case VM:
                return PropUtil.getString("Prop.OSType.VM.Key", loc);
            case INTERACTIVEUNIX: // Interactive UNIX
                return PropUtil.getString("", loc);
            case BSDUNIX: // BSD UNIX
                return PropUtil.getString("Prop.OSType.INTERACTIVEUNIX.Key", loc);
            case FREEBSD: // FreeBSD
                return PropUtil.getString("Prop.OSType.FREEBSD.Key", loc);
            case NETBSD: // NetBSD
                return PropUtil.getString("Prop.OSType.NETBSD.Key", loc);
            case GNUHURD: // GNU Hurd
                return PropUtil.getString("Prop.OSType.GNUHURD.Key", loc);
            case OS9: // OS 9
                return PropUtil.getString("Prop.OSType.OS9.Key", loc);
            case MACHKERNEL: // Mach Kernel
                return PropUtil.getString("Prop.OSType.MACHKERNEL.Key", loc);
            case INFERNO: // Inferno
                return PropUtil.getString("Prop.OSType.INFERNO.Key", loc);
            case QNX: // QNX
                return PropUtil.getString("Prop.OSType.QNX.Key", loc);
            case EPOC: // EPOC
                return PropUtil.getString("Prop.OSType.EPOC.Key", loc);
            case IXWORKS: // IxWorks
                return PropUtil.getString("Prop.OSType.IXWORKS.Key", loc);
            case VXWORKS:
                return PropUtil.getString("Prop.OSType.VXWORKS.Key", loc);
            case MINT: // MiNT
                return PropUtil.getString("Prop.OSType.MINT.Key", loc);
            case BEOS: // BeOS
                return PropUtil.getString("Prop.OSType.BEOS.Key", loc);
            case HPMPE: // HP MPE
                return PropUtil.getString("Prop.OSType.HPMPE.Key", loc);
            case NEXTSTEP: // NextStep
                return PropUtil.getString("Prop.OSType.NEXTSTEP.Key", loc);
            case PALMPILOT: // PalmPilot
                return PropUtil.getString("Prop.OSType.PALMPILOT.Key", loc);
            case RHAPSODY: // Rhapsody
                return PropUtil.getString("Prop.OSType.RHAPSODY.Key", loc);
            case WIN2000: // Windows 2000
                return PropUtil.getString("Prop.OSType.WIN2000.Key", loc);
            case DEDICATED: // Dedicated
                return PropUtil.getString("Prop.OSType.DEDICATED.Key", loc);
            case OS390:
                return PropUtil.getString("Prop.OSType.OS390.Key", loc);
            case VSE:
                return PropUtil.getString("Prop.OSType.VSE.Key", loc);
            case TPF:
                return PropUtil.getString("Prop.OSType.TPF.Key", loc);
            case WINME: // Windows Me
                return PropUtil.getString("Prop.OSType.WINME.Key", loc);
            case CALDERAOPENUNIX:
                return PropUtil.getString("Prop.OSType.CALDERAOPENUNIX.Key", loc);
            case OPENBSD: // OpenBSD
                return PropUtil.getString("Prop.OSType.OPENBSD.Key", loc);
            case NOTAPPLICABLE: // Not Applicable
                return PropUtil.getString("Prop.OSType.NOTAPPLICABLE.Key", loc);
            case WINXP: // Windows XP
                return PropUtil.getString("Prop.OSType.WINXP.Key", loc);
            case ZOS: // z/OS
                return PropUtil.getString("Prop.OSType.ZOS.Key", loc);
            case WIN2003:
                return PropUtil.getString("Prop.OSType.WIN2003.Key", loc);
            case WIN2003_64:
                return PropUtil.getString("Prop.OSType.WIN2003_64.Key", loc);
            case WINXP_64:
                return PropUtil.getString("Prop.OSType.WINXP_64.Key", loc);
            case WINXP_EMBEDDED:
                return PropUtil.getString("Prop.OSType.WINXP_EMBEDDED.Key", loc);
            case WINVISTA:
                return PropUtil.getString("Prop.OSType.WINVISTA.Key", loc);
            case WINVISTA_64:
                return PropUtil.getString("Prop.OSType.WINVISTA_64.Key", loc);
            case WINDOWS_EMBEDDED_POS:
                return PropUtil.getString("Prop.OSType.WINDOWS_EMBEDDED_POS.Key", loc);
            case WIN2008:
                return PropUtil.getString("Prop.OSType.WIN2008.Key", loc);
            case WIN2008_64:
                return PropUtil.getString("Prop.OSType.WIN2008_64.Key", loc);
            // Every code from 0 to 77 has its own case, so this branch is reached only for a value
            // outside that range. In that case it returns the number itself as text; for example,
            // 80 returns "80".
            default:
                return status.toString();
        }
        
    }
    
    /**
     * Gets a list of the possible OS types.
     * @return Array containing the possible values.
     */
    @Override
    public String[] getEnumValues() {
        
        // The array has length MAX_OS_TYPE_VALUE + 1, which is 78, so each index equals its code,
        // and s[36] holds the LINUX text.
        String[] s = new String[MAX_OS_TYPE_VALUE+1];
        
        int i = 0;
        // Starts at 0, which equals MIN_OS_TYPE_VALUE, so every slot is filled. Each int is
        // autoboxed for convertTypeToString, and the text uses the locale saved by the
        // constructor.
        for (i = 0; i <= MAX_OS_TYPE_VALUE; i++) {
            s[i] = convertTypeToString(i, locale);
        }
        return s;
    }
}
