/*
 * Supplies Traditional Chinese display strings, which ResourceBundle.getBundle chooses for the
 * zh_TW locale; a key missing here is searched in any less specific bundle, such as zh, and then
 * the base bundle.
 */
package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

/**
 * Locale-specific zh_TW 資源組件
 *
 */
public class TieredResources_zh_TW extends ListResourceBundle {

	/**
	 * Returns the array itself; ListResourceBundle reads it once, on the first lookup, to build
	 * its key map.
	 */
	public Object[][] getContents() { return contents; }

	/**
	 * The keys mirror the other locale classes so that getString resolves the same name in every
	 * language; getString throws MissingResourceException only when no bundle in the chain has the
	 * key.
	 */
	private static final Object[][] contents = {

		/**
		 * 通訊協定
		 */
		{ "protocol.cim", "CIM" },
		{ "protocol.ssh", "SSH" },
		{ "protocol.dcom", "DCOM" },

		/* 錯誤訊息 */
		{ "maxAddressesExceeded", "已超出位址的最大數目。" },
		{ "wasNotFound", "找不到" },

		/* 等級 0/1 系統支援 */
		{ "extension.vendor", "IBM" },
		{ "extension.name", "等級 0/1 系統支援" },

		/**
		 * 物件名稱屬性
		 */
		{ "add.object.title", "系統" },
		{ "attrib.lbl.machTypeModel", "機型和型號" },
		{ "attrib.lbl.serialNumber", "機器序號" },
		{ "attrib.lbl.wbemport", "WBEM 埠" },
		{ "attrib.lbl.url", "WEB URL" },
		{ "attrib.lbl.ssh_version", "SSH 版本" },
		{ "attrib.lbl.ssh_port", "SSH 埠" },
		{ "attrib.lbl.ssh_fingerprint", "SSH 主機金鑰特徵" },
		{ "attrib.lbl.lparid", "LPAR ID" },
		{ "attrib.lbl.protocols", "支援的通訊協定" },

		/**
		 * 開啟尚無代理程式系統對話框的標籤位址 IP 位址面板
		 */
		{ "import", "匯入" },
		{ "importTip", "從檔案匯入" },
		{ "selectAddrFile", "選取 IP 位址檔案" },
		{ "fileOpen", "檔案開啟" },

		/**
		 * 等級 0/1 系統檔案目錄名稱的 MOF 目錄
		 *  
		 */
		{ "tier0mof.name", "層次 0：無代理站系統" },
                { "tier1mof.name", "層次 1：IBM Director 基核服務系統" },

		/**
		 * 尚無代理站系統 IP 位址範圍面板訊息
		 */
		{ "unicastRangeAccessibleDesc", "此畫面可讓您輸入無代理站系統偵測的 IP 位址範圍。" },

		/**
		 * SSH 密碼、訊息，以及 CIM 伺服器面板
		 */
		{ "cert.export.usage", "用法：ExportCertificate <alias> <password>" },
		{ "cert.import.usage", "用法：ImportCertificate <filename> <alias> <password>" },
		{ "cert.export.password", "密碼至少應有 6 個字元" },
		{ "cert.complete", "已完成" }
	};
}
