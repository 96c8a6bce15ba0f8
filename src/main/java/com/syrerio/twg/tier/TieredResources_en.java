/*
 * Supplies the English locale's text, with the same keys and values as the base TieredResources
 * bundle. ResourceBundle.getBundle picks this class for English locales before falling back to the
 * base, so a text changed in only one of the two classes shows up for some locales but not others.
 */
package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

// =================================================
// TieredResources_en is used a base class for other resource bundles
// in the English locale to localize dialog strings, command line resources, and error messages for the library
// =================================================
public class TieredResources_en extends ListResourceBundle
{
	/**
	 * Returns the shared static array directly; ListResourceBundle builds its lookup table from
	 * it.
	 */
	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Key order matches the base bundle row for row, which makes it easy to compare the two. Any
	 * key added to the base bundle but not here is still found through the parent bundle, so
	 * English users see the base text for it.
	 */
	private static final Object[][] contents =
		{
			{ "protocol.cim", "CIM" },
			{ "protocol.dcom", "DCOM" },
			{ "Certificate", "Certificate"},
			{ "ExpiringInHours", "Certificate expiring in (Hours)"},
			{ "attrib.lbl.machTypeModel", "Machine Type and Model"},
			{ "selectAddrFile", "Select IP Address File" },
			{ "attrib.lbl.serialNumber", "Machine Serial Number"},
			{ "cert.export.password", "Password should be atleast 6 characters"},
			{ "attrib.lbl.ssh_port", "SSH Port" },
			{ "maxAddressesExceeded", "The maximum number of addresses has been exceeded."},
			{ "extension.name", "Level 0/1 System Support" },
			{ "attrib.lbl.protocols", "Protocols Supported" },
			{ "attrib.lbl.ssh_version", "SSH Version" },
			{ "Expire", "Expire"},
			{ "CertificateExpireFailedTextTemplate", "The certificate that is used for CIMOM authentication, located in the data\\cim\\keystore\\ibmd_cert.jks file, has expired."},
			{ "cert.complete", "Completed"},
			{ "attrib.lbl.lparid", "LPAR ID" },
			{ "protocol.ssh", "SSH" },
			{ "attrib.lbl.wbemport", "WBEM Port" },
			{ "tier1mof.name",  "Level 1: IBM Director Core Services Systems"},
			{ "fileOpen", "File Open"},
			{ "add.object.title", "Systems" },
			{ "NotValidBefore", "Certificate Not Valid Before"},
			{ "import", "Import"},
			{ "wasNotFound","was not found"},
			{ "cert.export.usage", "Usage : ExportCertificate <alias> <password>"},
			{ "extension.vendor", "IBM" },
			{ "unicastRangeAccessibleDesc", "This panel enables you to enter a range of IP addresses for agentless system discovery."},
			{ "attrib.lbl.url", "WEB URL" },
			{ "cert.import.usage", "Usage : ImportCertificate <filename> <alias> <password>"},
			{ "NotValidAfter", "Certificate Not Valid After"},
			{ "CertificateExpireToFailTextTemplate", "The certificate that is used for CIMOM authentication, located in the data\\cim\\keystore\\ibmd_cert.jks file, will expire soon."},
			{ "importTip","Import from file"},
			{ "attrib.lbl.ssh_fingerprint", "SSH Host Key Fingerprint"},
			{ "tier0mof.name", "Level 0: Agentless Systems" },
			{ "tier2mof.name", "Level 2: Rich Agent Systems" },
			{ "protocol.cas", "CAS" },
			{ "attrib.lbl.casport", "CAS Port" } 
		};
}
