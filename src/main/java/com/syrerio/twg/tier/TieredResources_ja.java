/*
 * Supplies Japanese display strings as key/value pairs; ResourceBundle.getBundle picks this class
 * for the Japanese locale by matching the _ja suffix of the class name. A key missing here is
 * looked up next in the parent bundle of the chain.
 */
package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

/**
 * ロケール固有の Resource Bundle
 *
 */
public class TieredResources_ja extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this once, on the first key lookup, and copies the pairs into its
	 * own lookup table; later lookups read only that table.
	 */
	public Object[][] getContents() { return contents; }

	/**
	 * Each row pairs a String key with its text; a key must match the other locale classes exactly
	 * for callers to find it, and a null key or value makes the bundle throw when it is loaded.
	 */
	private static final Object[][] contents = {

		/**
		 * プロトコル
		 */
		{ "protocol.cim", "CIM" },
		{ "protocol.ssh", "SSH" },
		{ "protocol.dcom", "DCOM" },

		/* エラー・メッセージ */
		{ "maxAddressesExceeded", "アドレスの最大数を超えました。" },
		{ "wasNotFound", "見つかりません" },

		/* レベル 0/1 のシステム・サポート */
		{ "extension.vendor", "IBM" },
		{ "extension.name", "レベル 0/1 のシステム・サポート" },

		/**
		 * オブジェクトの名前属性
		 */
		{ "add.object.title", "システム" },
		{ "attrib.lbl.machTypeModel", "マシン・タイプおよびモデル" },
		{ "attrib.lbl.serialNumber", "マシン・シリアル番号" },
		{ "attrib.lbl.wbemport", "WBEM ポート" },
		{ "attrib.lbl.url", "Web URL" },
		{ "attrib.lbl.ssh_version", "SSH バージョン" },
		{ "attrib.lbl.ssh_port", "SSH ポート" },
		{ "attrib.lbl.ssh_fingerprint", "SSH ホスト鍵指紋" },
		{ "attrib.lbl.lparid", "LPAR ID" },
		{ "attrib.lbl.protocols", "サポートされるプロトコル" },

		/**
		 * エージェントレス・システムの追加ダイアログの IP パネルのタイトル
		 */
		{ "import", "インポート" },
		{ "importTip", "ファイルからインポート" },
		{ "selectAddrFile", "IP アドレス・ファイルの選択" },
		{ "fileOpen", "ファイル・オープン" },

		/**
		 * レベル 0/1 のシステムの MOF ディレクトリー名
		 *  
		 */
		{ "tier0mof.name", "レベル 0: エージェントレス・システム" },
                { "tier1mof.name", "レベル 1: IBM Director コア・サービス・システム" },

		/**
		 * エージェントレス・システムの IP アドレス範囲パネルのメッセージ
		 */
		{ "unicastRangeAccessibleDesc", "このパネルでは、エージェントレス・システム・ディスカバリーの IP アドレスの範囲を入力できます。" },

		/**
		 * SSH/CIM 証明書パスワード・パネルのメッセージ
		 */
		{ "cert.export.usage", "使用法: ExportCertificate <alias> <password>" },
		{ "cert.import.usage", "使用法: ImportCertificate <filename> <alias> <password>" },
		{ "cert.export.password", "パスワードは少なくとも 6 文字でなければなりません" },
		{ "cert.complete", "完了" }
	};
}
