package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

/**
 * Données de version française, sous-classe spécifique.
 *
 */
public class TieredResources_fr extends ListResourceBundle {

	/**
	 * The same array is returned on every call and is not copied, so a caller that writes into it
	 * changes what the bundle sees if its table has not yet been built.
	 */
	public Object[][] getContents() { return contents; }

	/**
	 * Holds the French strings under the same keys as the other locales. The space before each
	 * colon follows French typography and is part of the text. The "cert.export.password" message
	 * states a minimum of 6 characters; if the length check that uses it changes, this text must
	 * change with it, in every locale.
	 */
	private static final Object[][] contents = {

		/**
		 * Protocoles.
		 */
		{ "protocol.cim", "CIM" },
		{ "protocol.ssh", "SSH" },
		{ "protocol.dcom", "DCOM" },

		/* Messages d'erreur */
		{ "maxAddressesExceeded", "Le nombre maximal d'adresses a été dépassé." },
		{ "wasNotFound", "introuvable" },

		/* Prise en charge du système de niveau 0/1 */
		{ "extension.vendor", "IBM" },
		{ "extension.name", "Prise en charge du système de niveau 0/1" },

		/**
		 * Attributs de noms d'objet g.
		 */
		{ "add.object.title", "Systèmes" },
		{ "attrib.lbl.machTypeModel", "Type et modèle de machine" },
		{ "attrib.lbl.serialNumber", "Numéro de série de la machine" },
		{ "attrib.lbl.wbemport", "Port WBEM" },
		{ "attrib.lbl.url", "URL WEB" },
		{ "attrib.lbl.ssh_version", "Version SSH" },
		{ "attrib.lbl.ssh_port", "Port SSH" },
		{ "attrib.lbl.ssh_fingerprint", "Empreinte de la clé du système hôte SSH" },
		{ "attrib.lbl.lparid", "ID partitionnement logique" },
		{ "attrib.lbl.protocols", "Protocoles pris en charge" },

		/**
		 * Titres de panneau d'adresse IP de la boîte de dialogue d'ouverture Ajouter des systèmes sans agent
		 */
		{ "import", "Importer" },
		{ "importTip", "Importer à partir du fichier" },
		{ "selectAddrFile", "Sélectionner un fichier d'adresses IP" },
		{ "fileOpen", "Ouverture de fichier" },

		/**
		 * Noms des répertoires de noms de type de gestion (MOF) pour les systèmes de niveau 0 et 1  
		 */
		{ "tier0mof.name", "Niveau 0 : systèmes sans agent" },
                { "tier1mof.name", "Niveau 1 : IBM Director Services de base systèmes" },

		/**
		 * Messages du panneau de plage d'adresses IP d'un système sans agent.
		 */
		{ "unicastRangeAccessibleDesc", "Cette sous-fenêtre vous permet d'entrer une plage d'adresses IP pour la reconnaissance des systèmes sans agent." },

		/**
		 * Messages de la sous-fenêtre du mot de passe de certificat SSH/CIM 
		 */
		{ "cert.export.usage", "Syntaxe : ExportCertificate <alias> <mot_de_passe>" },
		{ "cert.import.usage", "Syntaxe : ImportCertificate <nom_fichier> <alias> <mot_de_passe>" },
		{ "cert.export.password", "Le mot de passe doit contenir au moins 6 caractères" },
		{ "cert.complete", "Terminé" }
	};
}
