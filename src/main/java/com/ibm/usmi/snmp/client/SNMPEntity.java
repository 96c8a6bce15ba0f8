package com.ibm.usmi.snmp.client;

public class SNMPEntity {
	private SNMPAddressBlock[]          addressBlocks;

	private int                         portNum;

	private int                         policyRetries;

	private int                         policyTimeout;

    private int                         RealEntity;

	public SNMPEntity(String Address) {
		policyRetries = -1 ;
		portNum = 161;

		String address = Address;

		if(address.startsWith("snmp://")) {
			address = address.substring("snmp://".length());
			if(address.endsWith("/"))
				address = address.substring(0, address.length() - 1);

			int index = address.lastIndexOf(':');

			if(index > -1) {
				String host = address.substring(0, index);
				String portString = address.substring(index+1);
				address = host;

				// A non-numeric port is printed and ignored, leaving 161, while the host part is
				// still used as the address.
				try {
					portNum = Integer.parseInt(portString);
				} catch(NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		}

		addressBlocks = new SNMPAddressBlock[1];
		addressBlocks[0] = new SNMPAddressBlock(address, null, address, null, 0, 1);
	}

	public SNMPEntity(SNMPAddressBlock[] addressBlocks) {
		policyRetries = -1 ;
		portNum = 161;

		// Fills a fresh array with a new block built from each given one, so replacing slots in
		// the caller's array does not change this entity.
		this.addressBlocks = new SNMPAddressBlock[addressBlocks.length];

		for(int i = 0; i < this.addressBlocks.length; i++)
			this.addressBlocks[i] = new SNMPAddressBlock(addressBlocks[i]);
	}

	public final String GetAddress() {
		return addressBlocks[0].GetIPAddress();
	}

	public final String GetAddress(int PrimaryAddress) {

		// An index at or past the array end yields null instead of throwing.
		if(PrimaryAddress >= addressBlocks.length)
			return null;

		return addressBlocks[PrimaryAddress].GetIPAddress();
	}

	public SNMPAddressBlock[]                       getAddressList                 ()    {
		return addressBlocks;
	}

	public int                                      getAddressListLength           ()    {
		return addressBlocks.length;
	}

    public final int                                SetPort                        (int Port)                          {
        portNum = Port;
        return 1;
    }

    public final int                                GetPort                        ()    {
        return portNum;
    }

    public final int                                GetPolicyTimeout               ()    {
        return policyTimeout;
    }

    public final int                                SetPolicyTimeout               (int time)                          {
        policyTimeout = time;
        return 1;
    }

    public final int                                GetActualTimeout               ()   {
        return policyTimeout;
    }

    public final int                                GetPolicyRetry                 ()    {
        return policyRetries;
    }

    public final int                                SetPolicyRetry                 (int retry)                         {
        policyRetries = retry;
        return 1;
    }

    public final int                                GetActualRetry                 ()   {
        return policyRetries;
    }

}
