package com.syrerio.twg.tier;

import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the identity of each tiered managed object made (its unique ID, SSH fingerprint and
 * addresses) and finds the object of a system by them, so that a system found again is not made
 * twice.
 */
class TieredManagedObjectTracker
{
	private static class Entry
	{
		final long moid;
		final long uid;
		final String fingerprint;
		final TWGStringArray ipAddresses;
		final TWGStringArray hostnames;
		final TWGStringArray macAddresses;

		Entry(long moid, long uid, String fingerprint, TWGStringArray ipAddresses, TWGStringArray hostnames, TWGStringArray macAddresses)
		{
			this.moid = moid;
			this.uid = uid;
			this.fingerprint = fingerprint;
			this.ipAddresses = ipAddresses;
			this.hostnames = hostnames;
			this.macAddresses = macAddresses;
		}
	}

	/**
	 * The list iterates over a snapshot, so add() may remove entries while looping over them, and
	 * lookups can run during an add without a ConcurrentModificationException.
	 */
	private final List<Entry> entries = new CopyOnWriteArrayList<Entry>();

	/**
	 * Keeps the identity of the object; one kept for the same object before is replaced.
	 */
	void add(long moid, long uid, String fingerprint, TWGStringArray ipAddresses, TWGStringArray hostnames, TWGStringArray macAddresses)
	{
		// Every earlier entry with this moid is dropped before the new one is appended, so one
		// object keeps at most one identity. A replaced object moves to the end of the search
		// order.
		for (Entry entry : entries)
		{
			if (entry.moid == moid)
				entries.remove(entry);
		}
		entries.add(new Entry(moid, uid, fingerprint, ipAddresses, hostnames, macAddresses));
	}

	/**
	 * The object of the system the hints describe: by its unique ID, else by its SSH fingerprint,
	 * else by its addresses; 0 if none.
	 */
	long findByAttributeHintList(AttributeHintList attributeHintList)
	{
		// Each weaker key is tried only while no object has been found, so a unique ID match
		// always wins over a fingerprint or address match.
		long moid = 0;
		DataValue uid = attributeHintList.getAttributeValue("NativeMO.uniqueid");
		if (uid instanceof TWGLong)
			moid = findByUID(((TWGLong) uid).getValue());
		DataValue fingerprint = attributeHintList.getAttributeValue("MO.SSHFingerprint");
		if (moid == 0 && fingerprint instanceof TWGString)
			moid = findByFingerprint(((TWGString) fingerprint).getValue());
		if (moid == 0)
			moid = findByAddressInfo(array(attributeHintList, "MO.IPaddrs"), array(attributeHintList, "MO.IPhosts"), array(attributeHintList, "MO.MACAddrList"));
		return moid;
	}

	private static TWGStringArray array(AttributeHintList attributeHintList, String id)
	{
		DataValue value = attributeHintList.getAttributeValue(id);
		// A hint that is missing or of another type gives null, which shares() counts as no match.
		return value instanceof TWGStringArray ? (TWGStringArray) value : null;
	}

	/**
	 * The object with this unique ID (not 0); 0 if none.
	 */
	long findByUID(long uid)
	{
		for (Entry entry : entries)
		{
			// A uid of 0 never matches, so entries kept with uid 0 can be found only by
			// fingerprint or address.
			if (uid != 0 && entry.uid == uid)
				return entry.moid;
		}
		return 0;
	}

	/**
	 * The object with this SSH fingerprint; 0 if none.
	 */
	long findByFingerprint(String fingerprint)
	{
		for (Entry entry : entries)
		{
			// A null or empty fingerprint matches nothing, even an entry kept with an empty one.
			if (fingerprint != null && fingerprint.length() > 0 && fingerprint.equals(entry.fingerprint))
				return entry.moid;
		}
		return 0;
	}

	/**
	 * The object that has one of these IP addresses, host names (whatever their case) or MAC
	 * addresses (whatever their case); 0 if none.
	 */
	long findByAddressInfo(TWGStringArray ipAddresses, TWGStringArray hostnames, TWGStringArray macAddresses)
	{
		for (Entry entry : entries)
		{
			// The first entry in list order that shares any single value wins. One common IP
			// address or host name is enough.
			if (shares(entry.ipAddresses, ipAddresses) || shares(entry.hostnames, hostnames) || shares(entry.macAddresses, macAddresses))
				return entry.moid;
		}
		return 0;
	}

	private static boolean shares(TWGStringArray held, TWGStringArray asked)
	{
		// An entry or a query without this kind of address never matches on it.
		if (held == null || asked == null)
			return false;
		for (int i = 0; i < held.getLength(); i++)
		{
			for (int j = 0; j < asked.getLength(); j++)
			{
				if (held.getValueAt(i).equalsIgnoreCase(asked.getValueAt(j)))
					return true;
			}
		}
		return false;
	}
}
