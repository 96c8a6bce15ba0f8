/*
 * Supplies German text for ResourceBundle lookups in the German locale. Keys absent here, such as
 * Certificate, Expire, tier2mof.name, protocol.cas and attrib.lbl.casport, are answered by the
 * parent base bundle TieredResources, so their text stays English.
 */
package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

// =================================================
// TieredResources_de is used a base class for other resource bundles
// in the German locale to localize dialog strings, command line resources, and error messages for the library
// =================================================

public class TieredResources_de extends ListResourceBundle
{

	/**
	 * Hands ListResourceBundle the shared static array, from which it builds its key lookup.
	 */
	public Object[][] getContents()
	{
		return contents;
	}

	/**
	 * Keys must match those in TieredResources exactly, or the lookup falls through to the English
	 * base text; some values, such as tier1mof.name, keep English words.
	 */
	private static final Object[][] contents =
		{
			{ "protocol.cim", "CIM" },
			{ "protocol.dcom", "DCOM" },
			{ "selectAddrFile", "IP-Adressendatei auswählen" },
			{ "attrib.lbl.serialNumber", "Seriennummer der Maschine"},
			{ "cert.export.password", "Kennwort muss aus mindestens 6 Zeichen bestehen"},
			{ "attrib.lbl.ssh_port", "SSH-Port" },
			{ "maxAddressesExceeded", "Die maximale Anzahl von Adressen wurde überschritten."},
			{ "extension.name", "Systemunterstützung Stufe 0/1" },
			{ "attrib.lbl.protocols", "Unterstützte Protokolle" },
			{ "attrib.lbl.ssh_version", "SSH-Version" },
			{ "cert.complete", "Ausgeführt"},
			{ "attrib.lbl.lparid", "LPAR-ID" },
			{ "protocol.ssh", "SSH" },
			{ "attrib.lbl.wbemport", "WBEM-Port" },
			{ "tier1mof.name", "Stufe 1: IBM Director Core Services Systems" },
			{ "fileOpen", "Datei geöffnet" },
			{ "add.object.title", "Systeme"},
			{ "import", "Importieren"},
			{ "wasNotFound", "wurde nicht gefunden"},
			{ "attrib.lbl.machTypeModel", "Maschinentyp und -modell"},
			{ "cert.export.usage", "Syntax: ExportCertificate <Aliasname> <Kennwort>"},
			{ "extension.vendor", "IBM" },
			{ "unicastRangeAccessibleDesc", "In diesem Fenster können Sie einen IP-Adressbereich für die Erkennung von Systemen ohne Agenten angeben."},
			{ "attrib.lbl.url", "WEB-URL" },
			{ "cert.import.usage", "Syntax: ImportCertificate <Dateiname> <Aliasname> <Kennwort>"},
			{ "importTip", "Aus Datei importieren"},
			{ "attrib.lbl.ssh_fingerprint", "Elektronischer Fingerabdruck für SSH-Host-Schlüssel"},
			{ "tier0mof.name",  "Stufe 0: Systeme ohne Agenten"}
		};
}
