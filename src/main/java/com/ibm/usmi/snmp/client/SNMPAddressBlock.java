/*
 * Holds the address data for one network interface: an IP address string, physical address bytes,
 * netmask, host name, description, router address, an integer offset and an SNMP ifType code. The
 * type code feeds GetTypeAsString, whose label GetInventoryType cuts to 20 characters, and the
 * static ValidMultiHomedType test, which rejects PPP, SLIP and modem interfaces. The instance
 * ValidMultiHomedType adds address checks, and Commit uses its result to decide whether to replace
 * the host name with a reverse lookup of the IP address. Reference fields start non-null from the
 * initializer block, and the constructors and setters skip null arguments.
 */
package com.ibm.usmi.snmp.client;

import com.syrerio.twg.libs.IntelByteBuffer;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Uses default Java serialization; every instance field is a String, a byte array or an int, so
 * all of them are written as they stand, including the router address and offset that toString
 * leaves out.
 */
public class SNMPAddressBlock implements Serializable
{
	//
	//  Interface TYPEs (ifType values)
	//
	public static final int TYPE_OTHER              = 1;			// none of the following
    /**
     * The codes run one by one from 1 to 197 and are matched against the type field;
     * GetTypeAsString gives each a label, while any int outside this set, such as 0 or 198, gets
     * the UNKNOWN label there and still passes the static ValidMultiHomedType test.
     */
    public static final int TYPE_REGULAR1822        = 2;
    public static final int TYPE_HDH1822            = 3;
    public static final int TYPE_DDN_X25            = 4;
    public static final int TYPE_RFC877_X25         = 5;
    public static final int TYPE_ETHERNETCSMACD     = 6;
    public static final int TYPE_ISO88023CSMACD     = 7;
    public static final int TYPE_ISO88024TOKENBUS   = 8;
    public static final int TYPE_IS088025TOKENRING  = 9;
    public static final int TYPE_ISO88026MAN        = 10;
    public static final int TYPE_STARLAN            = 11;
    public static final int TYPE_PROTEON_10MBIT     = 12;
    public static final int TYPE_PROTEON_80MBIT     = 13;
    public static final int TYPE_HYPERCHANNEL       = 14;
    public static final int TYPE_FDDI               = 15;
    public static final int TYPE_LAPB               = 16;
    public static final int TYPE_SDLC               = 17;
    public static final int TYPE_DS1                = 18;           // T-1
    public static final int TYPE_E1                 = 19;           // Europeean Equiv. of T-1
    public static final int TYPE_BASICISDN          = 20;
    public static final int TYPE_PRIMARYISDN        = 21;
    public static final int TYPE_PROPPOINTTOPOINTSERIAL   = 22;
    /**
     * One of the three types the static ValidMultiHomedType rejects, so a PPP interface is kept
     * out of the multi-homed list even when it has a usable address.
     */
    public static final int TYPE_PPP                = 23;
    public static final int TYPE_SOFTWARELOOPBACK   = 24;
    public static final int TYPE_EON                = 25;           // CLNP over IP (!)
    public static final int TYPE_ETHERNET_3MBIT     = 26;
    public static final int TYPE_NSIP               = 27;           // XNS over IP
    /**
     * Rejected by the static ValidMultiHomedType in the same way as PPP and MODEM.
     */
    public static final int TYPE_SLIP               = 28;           // Generic SLIP
    public static final int TYPE_ULTRA              = 29;           // ULTRA Technologies
    public static final int TYPE_DS3                = 30;           // T-3
    public static final int TYPE_SIP                = 31;           // SMDS
    public static final int TYPE_FRAME_RELAY        = 32;
    public static final int TYPE_RS232              = 33;
    public static final int TYPE_PARA               = 34;           // Parallel-port
    public static final int TYPE_ARCNET             = 35;
    public static final int TYPE_ARCNETPLUS         = 36;
    public static final int TYPE_ATM                = 37;           // ATM Cells
    public static final int TYPE_MIOX25             = 38;
    public static final int TYPE_SONET              = 39;
    public static final int TYPE_X25PLE             = 40;
    public static final int TYPE_ISO8802LLC         = 41;
    public static final int TYPE_LOCALTALK          = 42;
    public static final int TYPE_SMDSDXI            = 43;
    public static final int TYPE_FRAMERELAYSERVICE  = 44;
    public static final int TYPE_V35                = 45;
    public static final int TYPE_HSSI               = 46;
    public static final int TYPE_HIPPI              = 47;
    /**
     * The third rejected type; GetTypeAsString still labels it MODEM as usual.
     */
    public static final int TYPE_MODEM              = 48;
    public static final int TYPE_AAL5               = 49;           // AAL5 over ATM
    public static final int TYPE_SONETPATH          = 50;
    public static final int TYPE_SONETVT            = 51;
    public static final int TYPE_SMDSICIP           = 52;
    public static final int TYPE_PROPVIRTUAL        = 53;
    public static final int TYPE_PROPMULTIPLEXOR    = 54;
    public static final int TYPE_IEEE80212          = 55;
    public static final int TYPE_FIBRECHANNEL       = 56;
    public static final int TYPE_HIPPIINTERFACE     = 57;
    public static final int TYPE_FRAMERELAYINTERCONNECT = 58;
    public static final int TYPE_AFLANE8023         = 59;
    public static final int TYPE_AFLANE8025         = 60;
    public static final int TYPE_CCTEMUL            = 61;           // ATM emulated
    public static final int TYPE_FASTETHER          = 62;
    public static final int TYPE_ISDN               = 63;
    public static final int TYPE_V11                = 64;           // CCITT V.11/X.21
    public static final int TYPE_V36                = 65;           // CCITT V.36
    public static final int TYPE_G703AT64K          = 66;
    public static final int TYPE_G703AT2MB          = 67;
    public static final int TYPE_QLLC               = 68;           // SNA QLLC
    public static final int TYPE_FASTETHERFX        = 69;
    public static final int TYPE_CHANNEL            = 70;
    public static final int TYPE_IEEE80211          = 71;           // 802.11
    public static final int TYPE_IBM370PARCHAN      = 72;           // IBM370 Parallel Channel
    public static final int TYPE_ESCON              = 73;
    public static final int TYPE_DLSW               = 74;           // Data Link Switching
    public static final int TYPE_ISDNS              = 75;
    public static final int TYPE_ISDNU              = 76;
    public static final int TYPE_LAPD               = 77;
    public static final int TYPE_IPSWITCH           = 78;
    public static final int TYPE_RSRB               = 79;
    public static final int TYPE_ATMLOGICAL         = 80;
    public static final int TYPE_DS0                = 81;           // DS0
    public static final int TYPE_DS0BUNDLE          = 82;           // DS0 Bundle
    public static final int TYPE_BSC                = 83;           // BiSynchronous
    public static final int TYPE_ASYNC              = 84;
    public static final int TYPE_CNR                = 85;
    public static final int TYPE_ISO88025DTR        = 86;           // Token Ring
    public static final int TYPE_EPLRS              = 87;
    public static final int TYPE_ARAP               = 88;
    public static final int TYPE_PROPCNLS           = 89;
    public static final int TYPE_HOSTPAD            = 90;
    public static final int TYPE_TERMPAD            = 91;
    public static final int TYPE_FRAMERELAYMPI      = 92;
    public static final int TYPE_X213               = 93;
    public static final int TYPE_ADSL               = 94;
    public static final int TYPE_RADSL              = 95;
    public static final int TYPE_SDSL               = 96;
    public static final int TYPE_VDSL               = 97;
    public static final int TYPE_ISO88025CRFPINT    = 98;
    public static final int TYPE_MYRINET            = 99;
    public static final int TYPE_VOICEEM            = 100;
    public static final int TYPE_VOICEFXO           = 101;
    public static final int TYPE_VOICEFXS           = 102;
    public static final int TYPE_VOICEENCAP         = 103;
    public static final int TYPE_VOICEOVERIP        = 104;
    public static final int TYPE_ATMDXI             = 105;
    public static final int TYPE_ATMFUNI            = 106;
    public static final int TYPE_ATMIMA             = 107;
    public static final int TYPE_PPPMULTILINKBUNDLE = 108;
    public static final int TYPE_IPOVERCDLC         = 109;
    public static final int TYPE_IPOVERCLAW         = 110;
    public static final int TYPE_STACKTOSTACK       = 111;
    public static final int TYPE_VIRTUALIPADDRESS   = 112;
    public static final int TYPE_MPC                = 113;
    public static final int TYPE_IPOVERATM          = 114;
    public static final int TYPE_ISO88025FIBER      = 115;
    public static final int TYPE_TDLC               = 116;
    public static final int TYPE_GIGABITETHERNET    = 117;
    public static final int TYPE_HDLC               = 118;
    public static final int TYPE_LAPF               = 119;
    public static final int TYPE_V37                = 120;
    public static final int TYPE_X25MLP             = 121;
    public static final int TYPE_X25HUNTGROUP       = 122;
    public static final int TYPE_TRASNPHDLC         = 123;
    public static final int TYPE_INTERLEAVE         = 124;
    public static final int TYPE_FAST               = 125;
    public static final int TYPE_IP                 = 126;
    public static final int TYPE_DOCSCABLEMACLAYER  = 127;
    public static final int TYPE_DOCSCABLEDOWNSTREAM        = 128;
    public static final int TYPE_DOCSCABLEUPSTREAM          = 129;
    public static final int TYPE_A12MPPSWITCH       = 130;
    public static final int TYPE_TUNNEL             = 131;
    public static final int TYPE_COFFEE             = 132;
    public static final int TYPE_CES                = 133;
    public static final int TYPE_ATMSUBINTERFACE    = 134;
    public static final int TYPE_L2VLAN             = 135;
    public static final int TYPE_L3IPVLAN           = 136;
    public static final int TYPE_L3IPXVLAN          = 137;
    public static final int TYPE_DIGITALPOWERLINE   = 138;
    public static final int TYPE_MEDIAMAILOVERIP    = 139;
    public static final int TYPE_DTM                = 140;
    public static final int TYPE_DCN                = 141;
    public static final int TYPE_IPFORWARD          = 142;
    public static final int TYPE_MSDSL              = 143;
    public static final int TYPE_IEEE1394           = 144;
    public static final int TYPE_IF_GSN             = 145;
    public static final int TYPE_DVBRCCMACLAYER     = 146;
    public static final int TYPE_DVBRCCDOWNSTREAM   = 147;
    public static final int TYPE_DVBRCCUPSTREAM     = 148;
    public static final int TYPE_ATMVIRTUAL         = 149;
    public static final int TYPE_MPLSTUNNEL         = 150;
    public static final int TYPE_SRP                = 151;
    public static final int TYPE_VOICEOVERATM       = 152;
    public static final int TYPE_VOICEOVERFRAMERELAY        = 153;
    public static final int TYPE_IDSL               = 154;
    public static final int TYPE_COMPOSITELINK      = 155;
    public static final int TYPE_SS7SIGLINK         = 156;
    public static final int TYPE_PROPWIRELESSP2P    = 157;
    public static final int TYPE_FRFORWARD          = 158;
    public static final int TYPE_RFC1483            = 159;
    public static final int TYPE_USB                = 160;
    public static final int TYPE_IEEE8023ADLAG      = 161;
    public static final int TYPE_BGPPOLICYACCOUNTING = 162;
    public static final int TYPE_FRF16MFRBUNDLE     = 163;
    public static final int TYPE_H323GATEKEEPER     = 164;
    public static final int TYPE_H323PROXY          = 165;
    public static final int TYPE_MPLS               = 166;
    public static final int TYPE_MFSIGLINK          = 167;
    public static final int TYPE_HDSL2              = 168;
    public static final int TYPE_SHDSL              = 169;
    public static final int TYPE_DS1FDL             = 170;
    public static final int TYPE_POS                = 171;
    public static final int TYPE_DVBASIIN           = 172;
    public static final int TYPE_DVBASIOUT          = 173;
    public static final int TYPE_PLC                = 174;
    public static final int TYPE_NFAS               = 175;
    public static final int TYPE_TR008              = 176;
    public static final int TYPE_GR303RDT           = 177;
    public static final int TYPE_GR303IDT           = 178;
    public static final int TYPE_ISUP               = 179;
    public static final int TYPE_PROPDOCSWIRELESSMACLAYER   = 180;
    public static final int TYPE_PROPDOCSWIRELESSDOWNSTREAM = 181;
    public static final int TYPE_PROPDOCSWIRELESSUPSTREAM   = 182;
    public static final int TYPE_HIPERLAN2          = 183;
    public static final int TYPE_PROPBWAP2MP        = 184;
    public static final int TYPE_SONETOVERHEADCHANNEL       = 185;
    public static final int TYPE_DIGITALWRAPPEROVERHEADCHANNEL = 186;
    public static final int TYPE_AAL2               = 187;
    public static final int TYPE_RADIOMAC           = 188;
    public static final int TYPE_ATMRADIO           = 189;
    public static final int TYPE_IMT                = 190;
    public static final int TYPE_MVL                = 191;
    public static final int TYPE_REACHDSL           = 192;
    public static final int TYPE_FRDLCIENDPT        = 193;
    public static final int TYPE_ATMVCIENDPT        = 194;
    public static final int TYPE_OPTICALCHANNEL     = 195;
    public static final int TYPE_OPTICALTRANSPORT   = 196;
    /**
     * Highest code given a name here; a larger value gets the UNKNOWN label and is treated as
     * valid for the multi-homed list.
     */
    public static final int TYPE_PROPATM            = 197;


    //
    //  Construction
    //
    public SNMPAddressBlock(String newIPAddress, byte[] newPhyAddress, String newNetmask, String newHostName, String newDescription, int newOffset, int newType, String theRouterAddressString)
    {
        // By the time this body runs, the instance initializer block at the end of the class has
        // set every reference field to an empty string or an empty array, so each null argument
        // here leaves that default in place; for example a null host name stays "" and isLocalHost
        // can still call equals on it.
        if (newIPAddress != null)
            ipAddress = newIPAddress;
        // The array is kept as passed, not copied, so later writes into the caller's array show up
        // in GetPhyAddress, GetPhyAddressAsString and toString.
        if (newPhyAddress != null)
            physicalAddress = newPhyAddress;
        if (newNetmask != null)
            subNetMask = newNetmask;
        if (newHostName != null)
            hostName = newHostName;
        if (newDescription != null)
            description = newDescription;
        // Offset and type are stored without any range check; a type with no matching constant
        // still works and is labelled UNKNOWN.
        offset = newOffset;
        type = newType;

        //
        //  Are we supposed to set a router address?
        //
        if (theRouterAddressString != null)
        {
            // Without a router argument the router stays the empty string from the initializer,
            // which the shorter constructors rely on.
            router = theRouterAddressString;
        }
    }

    public SNMPAddressBlock(String newIPAddress, byte[] newPhyAddress, String newNetmask, String newHostName, String newDescription, int newOffset, int newType)
    {
        // Delegates with a null router, so a block built this way gets the empty-string router.
        this(newIPAddress, newPhyAddress, newNetmask, newHostName, newDescription, newOffset, newType, null);
    }

    public SNMPAddressBlock(String newIPAddress, byte[] newPhyAddress, String newNetmask, String newHostName, int newOffset, int newType)
    {
        // Passes null for both description and router, leaving each at its empty-string default.
        this(newIPAddress, newPhyAddress, newNetmask, newHostName, null, newOffset, newType, null);
    }

    /**
     * Copy constructor: deep-copies the IP address, host name and physical address bytes, but
     * shares the description, subnet mask and router references.
     */
    public SNMPAddressBlock(SNMPAddressBlock cloneMe)
    {
        // The field reads below need cloneMe to be non-null; a null argument throws
        // NullPointerException here before any field is set.
        ipAddress = new String(cloneMe.ipAddress);

        // A fresh array of the same length, filled by arraycopy, means writing into one block's
        // physical address bytes does not change the other's; an empty source gives an empty copy.
        physicalAddress = new byte[cloneMe.physicalAddress.length];
        System.arraycopy(cloneMe.physicalAddress, 0, physicalAddress, 0, cloneMe.physicalAddress.length);

        hostName = new String(cloneMe.hostName);

        // Strings cannot be modified, so sharing these references gives the same observable result
        // as copying them.
        description = cloneMe.description;
        subNetMask = cloneMe.subNetMask;
        router = cloneMe.router;
        offset = cloneMe.offset;
        type = cloneMe.type;
    }

    /**
     * Returns the address text as stored; nothing here checks its format, and it is the empty
     * string until a non-null value is set.
     */
    public String GetIPAddress()
    {
        return ipAddress;
    }

    public void SetIPAddress(String newIPAddress)
    {
        // A null argument is ignored, so the address can be cleared only by passing an empty
        // string, which ValidMultiHomedType then rejects.
        if (newIPAddress != null)
            ipAddress = newIPAddress;
    }

    /**
     * Returns true whatever the fields hold, so toString prints true on its IsIP line for every
     * block.
     */
    public boolean IsIP()
    {
        // only IP address blocks are supported.
        return true;
    }

    public byte[] GetPhyAddress()
    {
        // Returns the stored array itself rather than a copy, so a caller that writes into it
        // changes this block's physical address.
        return physicalAddress;
    }

    public String GetPhyAddressAsString()
    {
        // The null check guards the helper call; because the initializer, constructors and
        // SetPhyAddress only ever store non-null arrays, a block with no physical address normally
        // hands an empty array to BytesToString.
        if (physicalAddress != null)
            return IntelByteBuffer.BytesToString(physicalAddress);
        return null;
    }

    public void SetPhyAddress(byte[] newPhyAddress)
    {
        // Ignores null like the other setters and keeps the caller's array by reference.
        if (newPhyAddress != null)
            physicalAddress = newPhyAddress;
    }

    public String GetHostName()
    {
        // Holds whatever was passed in or what Commit last resolved; it starts as the empty
        // string, and isLocalHost compares it to localhost.
        return hostName;
    }

    public void SetHostName(String newHostName)
    {
        // Null is ignored; a later Commit on a block that passes ValidMultiHomedType overwrites
        // the name set here.
        if (newHostName != null)
            hostName = newHostName;
    }

    public int GetOffset()
    {
        // Offset is set only by the constructors and carried over by the copy constructor; this
        // class has no setter for it and uses it nowhere besides this getter.
        return offset;
    }

    public int GetType()
    {
        // The ifType code that drives GetTypeAsString, GetInventoryType and the multi-homed check.
        return type;
    }

    public void SetType(int newType)
    {
        // Any int is accepted; changing the type changes the label from GetTypeAsString and can
        // flip ValidMultiHomedType, for example setting 23 makes it return false.
        type = newType;
    }

    public String GetNetmask()
    {
        // Returns the mask text as given; nothing in this class parses it or uses it in the
        // validity checks.
        return subNetMask;
    }

    public void SetNetmask(String newNetmask)
    {
        // Null is ignored, so the mask keeps "" or its last non-null value; the text is not
        // checked.
        if (newNetmask != null)
            subNetMask = newNetmask;
    }

    public String GetDescription()
    {
        // Starts as "" and SetDescription ignores null, so toString, which reads it through this
        // getter, prints an empty value rather than null when no description was given.
        return description;
    }

    public void SetDescription(String newDescription)
    {
        // Null leaves the current description unchanged.
        if (newDescription != null)
            description = newDescription;
    }

    public String getRouterAddress()
    {
        // Returns "" when no router was given to the constructor or to setRouterAddress.
        return router;
    }

    public void setRouterAddress(String newRouterAddress)
    {
        // Same null rule as the other setters: a null leaves the current router unchanged.
        if (newRouterAddress != null)
        {
            router = newRouterAddress;
        }
    }

    //
    //
    //      ValidMultiHomedType:
    //
    //      Return TRUE if the address block is valid and should be included in the multi-homed list.
    //
    public boolean ValidMultiHomedType()
    {
        //
        //  Check the type;
        if (!ValidMultiHomedType(type))
            return false;

        //
        //  0.0.0.0 is not valid
        if (ipAddress.equals("0.0.0.0"))
            return false;

        if (ipAddress.equals(""))
            return false;

        if (isLocalHost())
            return false;

        //
        //  If all tests pass, then this is valid
        return true;
    }

    public boolean isLocalHost()
    {
        //
        // if the hostname or the IPNumber is localhost or 127.0.0.1, then this is a local host.
        //
        if (ipAddress.equals("127.0.0.1"))
            return true;

        // hostName starts as "" and this class never stores null into it, so equals can be called
        // directly; an unresolved block with an empty host name passes this test.
        if (hostName.equals("localhost"))
            return true;

        return false;
    }

    public void Commit()
    {
        if (ValidMultiHomedType() == true)
        {
            //
            //  Try to set the hostname.
            try
            {
                // For an address literal, getByName builds the InetAddress without a lookup, and
                // getHostName then performs a reverse lookup that can block on the network; when
                // that lookup finds no name, getHostName returns the address text, so hostName can
                // end up equal to ipAddress.
                InetAddress hostInetAddress = InetAddress.getByName(ipAddress);
                // The resolved name replaces any host name given earlier; if getByName throws
                // UnknownHostException the empty catch leaves hostName as it was and Commit
                // returns normally.
                hostName = hostInetAddress.getHostName();
            }
            catch(UnknownHostException exception)
            {
            }
        }
    }

    //
    //	Given an interface type (ifType tag), return TRUE if this is a valid interface type.
    //
    public static boolean ValidMultiHomedType(int value)
    {
        //
        //  Some of these types (like ppp) are valid, but are not valid to have multiple addresses.
        //
        switch(value)
        {
            // In a Java switch the default label is chosen only when no case matches, whatever its
            // position, so placing it first does not hide the three cases below; each case
            // returns, so nothing falls through.
            default:
                //
                //  Unknown types, any interface which has an address assigned must be valid.
                //
                return true;


            // Example: value 23 matches here and returns false, while 6 or an unlisted code such
            // as 500 reaches default and returns true.
            case TYPE_PPP:
                    return false;

            case TYPE_SLIP:
                    return false;

            case TYPE_MODEM:
                    return false;

        }
    }

    public String GetInventoryType()
    {
        // Only a default branch exists, so every type takes the same path: get the GetTypeAsString
        // label and cut it to 20 characters.
        switch(type)
        {
            //
            //  if there's anything you want to special case, add them here.

            default:
            {
                //
                //  This will ensure that we don't have to keep updating this
                //
                String RetVal = GetTypeAsString();

                //
                //  Inventory type is limited to 20 characters.
                if (RetVal.length() > 20)
                    RetVal = RetVal.substring(0, 20);

                // Worked example: type 185 gives SONET OVERHEAD CHANNEL (22 characters), cut to
                // SONET OVERHEAD CHANN; type 6 gives ETHERNET CSMACD (15 characters), returned
                // unchanged; an unlisted code gives UNKNOWN.
                return RetVal;
            }

        }
    }

    //
    //	Given an interface type (ifType tag), return a string describing it.
    //
    public String GetTypeAsString()
    {
        // Starts from UNKNOWN so a type with no case, such as 0 or 198, still returns a label and
        // never null.
        String RetVal = new String("UNKNOWN");

        // Each case ends with break so the label it sets is not overwritten by the cases below;
        // for example type 6 sets ETHERNET CSMACD and leaves the switch.
        switch(type)
        {
            case TYPE_OTHER:
                RetVal = new String("OTHER");
                break;
            case TYPE_REGULAR1822:
                RetVal = new String("REGULAR 1822");
                break;
            case TYPE_HDH1822:
                RetVal = new String("HDH 1822");
                break;
            case TYPE_DDN_X25:
                RetVal = new String("DDN X.25");
                break;
            case TYPE_RFC877_X25:
                RetVal = new String("RFC877 X.25");
                break;
            case TYPE_ETHERNETCSMACD:
                RetVal = new String("ETHERNET CSMACD");
                break;
            case TYPE_ISO88023CSMACD:
                RetVal = new String("ISO88023 CSMACD");
                break;
            case TYPE_ISO88024TOKENBUS:
                RetVal = new String("TOKEN BUS");
                break;
            case TYPE_IS088025TOKENRING:
                RetVal = new String("TOKEN RING");
                break;
            case TYPE_ISO88026MAN:
                RetVal = new String("ISO88026 MAN");
                break;
            case TYPE_STARLAN:
                RetVal = new String("STAR LAN");
                break;
            case TYPE_PROTEON_10MBIT:
                RetVal = new String("PROTEON 10MBIT");
                break;
            case TYPE_PROTEON_80MBIT:
                RetVal = new String("PROTEON 80MBIT");
                break;
            case TYPE_HYPERCHANNEL:
                RetVal = new String("HYPERCHANNEL");
                break;
            case TYPE_FDDI:
                RetVal = new String("FDDI");
                break;
            case TYPE_LAPB:
                RetVal = new String("LAPB");
                break;
            case TYPE_SDLC:
                RetVal = new String("SDLC");
                break;
            case TYPE_DS1:
                RetVal = new String("DS1");
                break;
            case TYPE_E1:
                RetVal = new String("E1");
                break;
            case TYPE_BASICISDN:
                RetVal = new String("BASIC ISDN");
                break;
            case TYPE_PRIMARYISDN:
                RetVal = new String("PRIMARY ISDN");
                break;
            case TYPE_PROPPOINTTOPOINTSERIAL:
                RetVal = new String("PROP P2P SERIAL");
                break;
            // PPP, SLIP and MODEM are labelled normally here even though the multi-homed check
            // rejects them.
            case TYPE_PPP:
                RetVal = new String("PPP");
                break;
            case TYPE_SOFTWARELOOPBACK:
                RetVal = new String("SOFTWARE LOOPBACK");
                break;
            case TYPE_EON:
                RetVal = new String("CLNP OVER IP");
                break;
            case TYPE_ETHERNET_3MBIT:
                RetVal = new String("ETHERNET 3MBIT");
                break;
            case TYPE_NSIP:
                RetVal = new String("XNS OVER IP");
                break;
            case TYPE_SLIP:
                RetVal = new String("SLIP");
                break;
            case TYPE_ULTRA:
                RetVal = new String("ULTRA TECHNOLOGIES");
                break;
            case TYPE_DS3:
                RetVal = new String("DS3");
                break;
            case TYPE_SIP:
                RetVal = new String("SMDS, COFFEE");
                break;
            case TYPE_FRAME_RELAY:
                RetVal = new String("FRAME RELAY");
                break;
            case TYPE_RS232:
                RetVal = new String("RS232");
                break;
            case TYPE_PARA:
                RetVal = new String("PARALLEL PORT");
                break;
            case TYPE_ARCNET:
                RetVal = new String("ARCNET");
                break;
            case TYPE_ARCNETPLUS:
                RetVal = new String("ARCNET PLUS");
                break;
            case TYPE_ATM:
                RetVal = new String("ATM");
                break;
            case TYPE_MIOX25:
                RetVal = new String("MIO X.25");
                break;
            case TYPE_SONET:
                RetVal = new String("SONET");
                break;
            case TYPE_X25PLE:
                RetVal = new String("X.25 PLE");
                break;
            case TYPE_ISO8802LLC:
                RetVal = new String("ISO 8802 LLC");
                break;
            case TYPE_LOCALTALK:
                RetVal = new String("LOCAL TALK");
                break;
            case TYPE_SMDSDXI:
                RetVal = new String("SMDS DXI");
                break;
            case TYPE_FRAMERELAYSERVICE:
                RetVal = new String("FRAME RELAY SERVICE");
                break;
            case TYPE_V35:
                RetVal = new String("V35");
                break;
            case TYPE_HSSI:
                RetVal = new String("HSSI");
                break;
            case TYPE_HIPPI:
                RetVal = new String("HIPPI");
                break;
            case TYPE_MODEM:
                RetVal = new String("MODEM");
                break;
            case TYPE_AAL5:
                RetVal = new String("AAL5 OVER ATM");
                break;
            case TYPE_SONETPATH:
                RetVal = new String("SONET PATH");
                break;
            case TYPE_SONETVT:
                RetVal = new String("SONET VT");
                break;
            case TYPE_SMDSICIP:
                RetVal = new String("SMDS ICIP");
                break;
            case TYPE_PROPVIRTUAL:
                RetVal = new String("PROPRIETARY VIRTUAL");
                break;
            case TYPE_PROPMULTIPLEXOR:
                RetVal = new String("PROP MULTIPLEXOR");
                break;
            case TYPE_IEEE80212:
                RetVal = new String("IEEE 802.12");
                break;
            case TYPE_FIBRECHANNEL:
                RetVal = new String("FIBRE CHANNEL");
                break;
            case TYPE_HIPPIINTERFACE:
                RetVal = new String("HIPPI INTERFACE");
                break;
            case TYPE_FRAMERELAYINTERCONNECT:
                // At 23 characters this label is one of several longer than 20, which
                // GetInventoryType shortens to FRAMERELAY INTERCONN.
                RetVal = new String("FRAMERELAY INTERCONNECT");
                break;
            case TYPE_AFLANE8023:
                RetVal = new String("AFLANE 802.3");
                break;
            case TYPE_AFLANE8025:
                RetVal = new String("AFLANE 802.5");
                break;
            case TYPE_CCTEMUL:
                RetVal = new String("ATM EMULATED CIRCUIT");
                break;
            case TYPE_FASTETHER:
                RetVal = new String("FAST ETHERNET");
                break;
            case TYPE_ISDN:
                RetVal = new String("ISDN");
                break;
            case TYPE_V11:
                RetVal = new String("CCITT V.11/X.21");
                break;
            case TYPE_V36:
                RetVal = new String("CCITT  V.36");
                break;
            case TYPE_G703AT64K:
                RetVal = new String("G703 AT 64K");
                break;
            case TYPE_G703AT2MB:
                RetVal = new String("G703 AT 2MB");
                break;
            case TYPE_QLLC:
                RetVal = new String("SNA QLLC");
                break;
            case TYPE_FASTETHERFX:
                RetVal = new String("FAST ETHERNET FX");
                break;
            case TYPE_CHANNEL:
                RetVal = new String("CHANNEL");
                break;
            case TYPE_IEEE80211:
                RetVal = new String("IEEE 802.11");
                break;
            case TYPE_IBM370PARCHAN:
                RetVal = new String("IBM370 PAR CHAN");
                break;
            case TYPE_ESCON:
                RetVal = new String("ESCON");
                break;
            case TYPE_DLSW:
                RetVal = new String("DATA LINK SWITCHING");
                break;
            case TYPE_ISDNS:
                RetVal = new String("ISDN S/T INTERFACE");
                break;
            case TYPE_ISDNU:
                RetVal = new String("ISDN U INTERFACE");
                break;
            case TYPE_LAPD:
                RetVal = new String("LAPD");
                break;
            case TYPE_IPSWITCH:
                RetVal = new String("IP SWITCH");
                break;
            case TYPE_RSRB:
                RetVal = new String("RSRB");
                break;
            case TYPE_ATMLOGICAL:
                RetVal = new String("ATM LOGICAL PORT");
                break;
            case TYPE_DS0:
                RetVal = new String("DIGITAL SIGNAL LEV 0");
                break;
            case TYPE_DS0BUNDLE:
                RetVal = new String("DS0 BUNDLE");
                break;
            case TYPE_BSC:
                RetVal = new String("BISYNCH PROTOCOL");
                break;
            case TYPE_ASYNC:
                RetVal = new String("ASYNC PROTOCOL");
                break;
            case TYPE_CNR:
                RetVal = new String("COMBAT NET RADIO");
                break;
            case TYPE_ISO88025DTR:
                RetVal = new String("ISO 802.5r DTR");
                break;
            case TYPE_EPLRS:
                RetVal = new String("EPLRS");
                break;
            case TYPE_ARAP:
                RetVal = new String("APPLETALK RAP");
                break;
            case TYPE_PROPCNLS:
                RetVal = new String("PROPRIETARY CNLS");
                break;
            case TYPE_HOSTPAD:
                RetVal = new String("HOST PAD");
                break;
            case TYPE_TERMPAD:
                RetVal = new String("TERM PAD");
                break;
            case TYPE_FRAMERELAYMPI:
                RetVal = new String("FRAME RELAY MPI");
                break;
            case TYPE_X213:
                RetVal = new String("CCITT-ITU X213");
                break;
            case TYPE_ADSL:
                RetVal = new String("ADSL");
                break;
            case TYPE_RADSL:
                RetVal = new String("RADSL");
                break;
            case TYPE_SDSL:
                RetVal = new String("SDSL");
                break;
            case TYPE_VDSL:
                RetVal = new String("VDSL");
                break;
            case TYPE_ISO88025CRFPINT:
                RetVal = new String("ISO 802.5 CRFP");
                break;
            case TYPE_MYRINET:
                RetVal = new String("MYRICOM MYRINET");
                break;
            case TYPE_VOICEEM:
                RetVal = new String("VOICE EM");
                break;
            case TYPE_VOICEFXO:
                RetVal = new String("VOICE FXO");
                break;
            case TYPE_VOICEFXS:
                RetVal = new String("VOICE FXS");
                break;
            case TYPE_VOICEENCAP:
                RetVal = new String("VOICE ENCAP");
                break;
            case TYPE_VOICEOVERIP:
                RetVal = new String("VOICE OVER IP");
                break;
            case TYPE_ATMDXI:
                RetVal = new String("ATM DXI");
                break;
            case TYPE_ATMFUNI:
                RetVal = new String("ATM FUNI");
                break;
            case TYPE_ATMIMA:
                RetVal = new String("ATM IMA");
                break;
            case TYPE_PPPMULTILINKBUNDLE:
                RetVal = new String("PPP MULTILINK BUNDLE");
                break;
            case TYPE_IPOVERCDLC:
                RetVal = new String("IBM IP OVER CDLC");
                break;
            case TYPE_IPOVERCLAW:
                RetVal = new String("IBM IP OVER CLAW");
                break;
            case TYPE_STACKTOSTACK:
                RetVal = new String("IBM STACK TO STACK");
                break;
            case TYPE_VIRTUALIPADDRESS:
                RetVal = new String("VIRTUAL IP ADDRESS");
                break;
            case TYPE_MPC:
                RetVal = new String("IBM MPC");
                break;
            case TYPE_IPOVERATM:
                RetVal = new String("IBM IP OVER ATM");
                break;
            case TYPE_ISO88025FIBER:
                RetVal = new String("ISO88025 FIBER");
                break;
            case TYPE_TDLC:
                RetVal = new String("TDLC");
                break;
            case TYPE_GIGABITETHERNET:
                RetVal = new String("GIGABIT ETHERNET");
                break;
            case TYPE_HDLC:
                RetVal = new String("HDLC");
                break;
            case TYPE_LAPF:
                RetVal = new String("LAPF");
                break;
            case TYPE_V37:
                RetVal = new String("V.37");
                break;
            case TYPE_X25MLP:
                RetVal = new String("X.25 MLP");
                break;
            case TYPE_X25HUNTGROUP:
                RetVal = new String("X.25 HUNT GROUP");
                break;
            case TYPE_TRASNPHDLC:
                RetVal = new String("TRASNP HDLC");
                break;
            case TYPE_INTERLEAVE:
                RetVal = new String("INTERLEAVE");
                break;
            case TYPE_FAST:
                RetVal = new String("FAST");
                break;
            case TYPE_IP:
                RetVal = new String("IP");
                break;
            case TYPE_DOCSCABLEMACLAYER:
                RetVal = new String("DOCS CABLE MAC LAYER");
                break;
            case TYPE_DOCSCABLEDOWNSTREAM:
                RetVal = new String("DOCS CABLE DWNSTREAM");
                break;
            case TYPE_DOCSCABLEUPSTREAM:
                RetVal = new String("DOCS CABLE UPSTREAM");
                break;
            case TYPE_A12MPPSWITCH:
                RetVal = new String("A12 MPP SWITCH");
                break;
            case TYPE_TUNNEL:
                RetVal = new String("TUNNEL");
                break;
            case TYPE_COFFEE:
                RetVal = new String("COFFEE POT");
                break;
            case TYPE_CES:
                RetVal = new String("CES");
                break;
            case TYPE_ATMSUBINTERFACE:
                RetVal = new String("ATM SUB INTERFACE");
                break;
            case TYPE_L2VLAN:
                RetVal = new String("L2 VLAN");
                break;
            case TYPE_L3IPVLAN:
                RetVal = new String("L3 IP VLAN");
                break;
            case TYPE_L3IPXVLAN:
                RetVal = new String("L3 IPX VLAN");
                break;
            case TYPE_DIGITALPOWERLINE:
                RetVal = new String("IP OVER POWER LINES");
                break;
            case TYPE_MEDIAMAILOVERIP:
                RetVal = new String("MEDIA MAIL OVER IP");
                break;
            case TYPE_DTM:
                RetVal = new String("DTM");
                break;
            case TYPE_DCN:
                RetVal = new String("DCN");
                break;
            case TYPE_IPFORWARD:
                RetVal = new String("IP FORWARD");
                break;
            case TYPE_MSDSL:
                RetVal = new String("MSDSL");
                break;
            case TYPE_IEEE1394:
                RetVal = new String("IEEE1394");
                break;
            case TYPE_IF_GSN:
                RetVal = new String("IF GSN");
                break;
            case TYPE_DVBRCCMACLAYER:
                RetVal = new String("DVB RCC MAC LAYER");
                break;
            case TYPE_DVBRCCDOWNSTREAM:
                RetVal = new String("DVB RCC DOWNSTREAM");
                break;
            case TYPE_DVBRCCUPSTREAM:
                RetVal = new String("DVB RCC UPSTREAM");
                break;
            case TYPE_ATMVIRTUAL:
                RetVal = new String("ATM VIRTUAL");
                break;
            case TYPE_MPLSTUNNEL:
                RetVal = new String("MPLS TUNNEL");
                break;
            case TYPE_SRP:
                RetVal = new String("SPATIAL REUSE PROTO");
                break;
            case TYPE_VOICEOVERATM:
                RetVal = new String("VOICE OVER ATM");
                break;
            case TYPE_VOICEOVERFRAMERELAY:
                RetVal = new String("VOICE OVER FRAMERELAY");
                break;
            case TYPE_IDSL:
                RetVal = new String("IDSL");
                break;
            case TYPE_COMPOSITELINK:
                RetVal = new String("COMPOSITE LINK");
                break;
            case TYPE_SS7SIGLINK:
                RetVal = new String("SS7 SIGNALING LINK");
                break;
            case TYPE_PROPWIRELESSP2P:
                RetVal = new String("PROP WIRELESS P2P");
                break;
            case TYPE_FRFORWARD:
                RetVal = new String("FRAME FORWARD");
                break;
            case TYPE_RFC1483:
                RetVal = new String("RFC1483");
                break;
            case TYPE_USB:
                RetVal = new String("USB");
                break;
            case TYPE_IEEE8023ADLAG:
                RetVal = new String("IEEE 802.3AD LAG");
                break;
            case TYPE_BGPPOLICYACCOUNTING:
                RetVal = new String("BGP POLICYACCOUNTING");
                break;
            case TYPE_FRF16MFRBUNDLE:
                RetVal = new String("FRF .16 MFR BUNDLE");
                break;
            case TYPE_H323GATEKEEPER:
                RetVal = new String("H323 GATEKEEPER");
                break;
            case TYPE_H323PROXY:
                RetVal = new String("H323 PROXY");
                break;
            case TYPE_MPLS:
                RetVal = new String("MPLS");
                break;
            case TYPE_MFSIGLINK:
                RetVal = new String("MF SIG LINK");
                break;
            case TYPE_HDSL2:
                RetVal = new String("HDSL2");
                break;
            case TYPE_SHDSL:
                RetVal = new String("SHDSL");
                break;
            case TYPE_DS1FDL:
                RetVal = new String("DS1 FDL");
                break;
            case TYPE_POS:
                RetVal = new String("POS");
                break;
            case TYPE_DVBASIIN:
                RetVal = new String("DVB ASI INPUT");
                break;
            case TYPE_DVBASIOUT:
                RetVal = new String("DVB ASI OUTPUT");
                break;
            case TYPE_PLC:
                RetVal = new String("POWER LINE COMM");
                break;
            case TYPE_NFAS:
                RetVal = new String("NFAS");
                break;
            case TYPE_TR008:
                RetVal = new String("TR008");
                break;
            case TYPE_GR303RDT:
                RetVal = new String("REMOTE DIGITAL TERM");
                break;
            case TYPE_GR303IDT:
                RetVal = new String("INT DIGITAL TERM");
                break;
            case TYPE_ISUP:
                RetVal = new String("ISUP");
                break;
            case TYPE_PROPDOCSWIRELESSMACLAYER:
                // The three PROP DOCS WIRELESS labels all exceed 20 characters and share their
                // first 19, so GetInventoryType returns PROP DOCS WIRELESS M, D and U for types
                // 180, 181 and 182, telling them apart only by the last character.
                RetVal = new String("PROP DOCS WIRELESS MACLAYER");
                break;
            case TYPE_PROPDOCSWIRELESSDOWNSTREAM:
                RetVal = new String("PROP DOCS WIRELESS DOWNSTREAM");
                break;
            case TYPE_PROPDOCSWIRELESSUPSTREAM:
                RetVal = new String("PROP DOCS WIRELESS UPSTREAM");
                break;
            case TYPE_HIPERLAN2:
                RetVal = new String("HIPERLAN2");
                break;
            case TYPE_PROPBWAP2MP:
                RetVal = new String("PROP BWAP2 MP");
                break;
            case TYPE_SONETOVERHEADCHANNEL:
                RetVal = new String("SONET OVERHEAD CHANNEL");
                break;
            case TYPE_DIGITALWRAPPEROVERHEADCHANNEL:
                // At 32 characters this label is cut by GetInventoryType to DIGITAL WRAPPER OVER.
                RetVal = new String("DIGITAL WRAPPER OVERHEAD CHANNEL");
                break;
            case TYPE_AAL2:
                RetVal = new String("ATM ADAPT LAYER 2");
                break;
            case TYPE_RADIOMAC:
                RetVal = new String("RADIO MAC");
                break;
            case TYPE_ATMRADIO:
                RetVal = new String("ATM RADIO");
                break;
            case TYPE_IMT:
                RetVal = new String("INTER MACHINE TRUNKS");
                break;
            case TYPE_MVL:
                RetVal = new String("MULTI VIRTUAL LINE DSL");
                break;
            case TYPE_REACHDSL:
                RetVal = new String("LONG REACH DSL");
                break;
            case TYPE_FRDLCIENDPT:
                RetVal = new String("FR DLCI END PT");
                break;
            case TYPE_ATMVCIENDPT:
                RetVal = new String("ATM VCI END PT");
                break;
            case TYPE_OPTICALCHANNEL:
                RetVal = new String("OPTICAL CHANNEL");
                break;
            case TYPE_OPTICALTRANSPORT:
                RetVal = new String("OPTICAL TRANSPORT");
                break;
            case TYPE_PROPATM:
                RetVal = new String("PROPRIETARY ATM");
                break;
        }


        // Returns a new String object on each call, so callers comparing labels need equals rather
        // than ==.
        return RetVal;
    }

    //
    //	debug.
    //
    protected void printit()
    {
        // Writes the multi-line toString text to standard output; println adds one more line break
        // after the newline that toString already ends with.
        System.out.println(toString());
    }

    //
    //	debug.
    //
    public String toString()
    {
        // Builds the text by repeated concatenation, one labelled line per field; netmask, router
        // and offset are not included.
        String RetVal = new String("  Address Block: \n");
        RetVal = RetVal + "    IsIP    : " + IsIP() + "\n";
        // The raw field is printed, so an unset address shows as an empty value after the label.
        RetVal = RetVal + "    IP:       " + ipAddress + "\n";
        RetVal = RetVal + "    HostName: " + hostName + "\n";
        // Uses the full label, not the 20-character inventory form.
        RetVal = RetVal + "    Type    : " + GetTypeAsString() + "\n";
        RetVal = RetVal + "    Description    : " + GetDescription() + "\n";
        RetVal = RetVal + "    Phy Addr: ";
        if (physicalAddress != null)
        {
            int length = physicalAddress.length;

            // The != test stops after the last index; for an empty array the loop runs zero times
            // and the line ends right after the Phy Addr label.
            for (int i = 0; i != length; i++)
            {
                // The byte is sign-extended when widened to int, so a byte holding 0xFF becomes -1
                // here.
                int temp = physicalAddress[i];

                // Masking with 0xFF keeps the low eight bits, giving a value from 0 to 255: -1
                // becomes 255, printed as ff.
                temp = temp & 0x00FF;

                // toHexString does not pad, so 10 prints as a and 0 as 0; each byte is followed by
                // one space, so bytes 0, 10 and 255 give "0 a ff ".
                RetVal = RetVal + Integer.toHexString(temp) + " ";
            }
        }
        // Ends the Phy Addr line, which is written even when the array is empty.
        RetVal = RetVal + "\n";
        return RetVal;
    }

    /**
     * Address text compared literally by ValidMultiHomedType and isLocalHost and passed to
     * InetAddress.getByName in Commit.
     */
    private String ipAddress;
    /**
     * Physical address bytes, held by reference to the array the constructor or SetPhyAddress
     * received, except after the copy constructor, which makes its own array.
     */
    private byte physicalAddress[];
    private String subNetMask;
    private String hostName;
    private String description;
    /**
     * Set only by the constructors and carried over by the copy constructor; read only through
     * GetOffset.
     */
    private int offset;
    /**
     * SNMP ifType code matched against the TYPE_ constants above.
     */
    private int type;

    /**
     * Router address text; it defaults to "" and is read only through getRouterAddress and the
     * copy constructor.
     */
    private String router;

    {
        // This instance initializer runs before each constructor body, after the superclass
        // constructor, so every reference field starts non-null; the constructors and setters then
        // only replace these values with non-null ones.
        ipAddress = "";
        // An empty array rather than null lets toString and GetPhyAddressAsString work on a block
        // built without a physical address.
        physicalAddress = new byte[0];
        subNetMask = "";
        hostName = "";
        description = "";
        router = "";
    }
}
