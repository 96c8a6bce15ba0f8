package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

/**
 * Locale specific zh_CN resource bundle
 *
 */
public class TieredResources_zh_CN extends ListResourceBundle {

	/**
	 * Returns the shared static array; ResourceBundle resolves the zh_CN locale to this class by
	 * its name suffix.
	 */
	public Object[][] getContents() { return contents; }

	/**
	 * Simplified Chinese strings under the same keys as the other locales. The colons in the usage
	 * lines and tier names are full-width and belong to the text. "tier1mof.name" leaves the
	 * service name in English. The 6-character minimum must match the other bundles.
	 */
	private static final Object[][] contents = {

		/**
		 * Protocols
		 */
		{ "protocol.cim", "CIM" },
		{ "protocol.ssh", "SSH" },
		{ "protocol.dcom", "DCOM" },

		/* Error messages */
		{ "maxAddressesExceeded", "已超过最大地址数。" },
		{ "wasNotFound", "找不到" },

		/* Tier 0/1 system 支持 */
		{ "extension.vendor", "IBM" },
		{ "extension.name", "第 0/1 层系统支持" },

		/**
		 * names for g objects
		 */
		{ "add.object.title", "系统" },
		{ "attrib.lbl.machTypeModel", "机器类型和型号" },
		{ "attrib.lbl.serialNumber", "机器序列号" },
		{ "attrib.lbl.wbemport", "WBEM 端口" },
		{ "attrib.lbl.url", "WEB URL" },
		{ "attrib.lbl.ssh_version", "SSH 版本" },
		{ "attrib.lbl.ssh_port", "SSH 端口" },
		{ "attrib.lbl.ssh_fingerprint", "SSH 主机密钥指纹" },
		{ "attrib.lbl.lparid", "LPAR 标识" },
		{ "attrib.lbl.protocols", "支持的协议" },

		/**
		 * Titles for opening add agentless system dialog IP panel
		 */
		{ "import", "导入" },
		{ "importTip", "从文件导入" },
		{ "selectAddrFile", "选择 IP 地址文件" },
		{ "fileOpen", "文件打开" },

		/**
		 * MOF dir names for tier 0/1 systems
		 */
		{ "tier0mof.name", "第 0 层：无代理的系统" },
                { "tier1mof.name", "第 1 层：IBM Director Core Services Systems" },

		/**
		 * Agentless System IP Address Range Panel Message
		 */
		{ "unicastRangeAccessibleDesc", "该面板使您能够输入用于无代理的系统发现的一组 IP 地址。" },

		/**
		 * SSH password, message and CIM server panel
		 */
		{ "cert.export.usage", "用法：ExportCertificate <alias> <password>" },
		{ "cert.import.usage", "用法：ImportCertificate <filename> <alias> <password>" },
		{ "cert.export.password", "密码应至少有 6 个字符" },
		{ "cert.complete", "已完成" }
	};
}
