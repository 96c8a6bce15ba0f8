package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

/**
 * Datos de configuración regional en español, subclase específica
 *
 */
public class TieredResources_es extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this once and builds its lookup table from the pairs, so every key
	 * must be a non-null String and every value non-null, or building the table throws.
	 */
	public Object[][] getContents() { return contents; }

	/**
	 * Keys must match those in the other locale bundles of this family exactly; a key missing here
	 * falls back to the parent bundle through the ResourceBundle lookup chain, and a key found
	 * nowhere throws MissingResourceException. A duplicate key keeps only the last pair. The
	 * protocol names and "IBM" stay untranslated, and the angle-bracket usage arguments are shown
	 * literally to the user.
	 */
	private static final Object[][] contents = {

		/**
		 * Protocolos.
		 */
		{ "protocol.cim", "CIM" },
		{ "protocol.ssh", "SSH" },
		{ "protocol.dcom", "DCOM" },

		/* Mensajes de error */
		{ "maxAddressesExceeded", "Se ha excedido el número máximo de direcciones." },
		{ "wasNotFound", "no se ha encontrado" },

		/* Extensión de soporte para nivel 0/1 */
		{ "extension.vendor", "IBM" },
		{ "extension.name", "Soporte de sistema de nivel 0/1" },

		/**
		 * Atributos de nombres para objetos g.
		 */
		{ "add.object.title", "Sistemas" },
		{ "attrib.lbl.machTypeModel", "Tipo y modelo de máquina" },
		{ "attrib.lbl.serialNumber", "Número de serie de la máquina" },
		{ "attrib.lbl.wbemport", "Puerto WBEM" },
		{ "attrib.lbl.url", "WEB URL" },
		{ "attrib.lbl.ssh_version", "Versión SSH" },
		{ "attrib.lbl.ssh_port", "Puerto SSH" },
		{ "attrib.lbl.ssh_fingerprint", "Huella de clave de sistema principal SSH" },
		{ "attrib.lbl.lparid", "ID de LPAR" },
		{ "attrib.lbl.protocols", "Protocolos soportados" },

		/**
		 * Títulos del panel Dirección IP de apertura del cuadro de diálogo de Agregar sistemas sin agente.
		 */
		{ "import", "Importar" },
		{ "importTip", "Importar de un archivo" },
		{ "selectAddrFile", "Seleccionar el archivo de dirección IP" },
		{ "fileOpen", "Abrir archivo" },

		/**
		 * Nombres de directorio de MOF para sistemas de nivel 0/1
		 */
		{ "tier0mof.name", "Nivel 0: Sistemas sin agente" },
                { "tier1mof.name", "Nivel 1: Sistemas de Servicios principales de IBM Director" },

		/**
		 * Mensajes del panel de rango de direcciones IP de sistemas sin agente.
		 */
		{ "unicastRangeAccessibleDesc", "Este panel le permite entrar un rango de direcciones de IP para el descubrimiento del sistema sin agente." },

		/**
		 * Mensajes del panel de contraseña del certificado SSH/CIM
		 */
		{ "cert.export.usage", "Uso : ExportCertificate <alias> <contraseña>" },
		{ "cert.import.usage", "Uso : ImportCertificate <nomb_arch> <alias> <contraseña>" },
		{ "cert.export.password", "La contraseña debe tener como mínimo 6 caracteres" },
		{ "cert.complete", "Completado" }
	};
}
