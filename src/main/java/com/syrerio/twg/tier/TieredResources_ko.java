package com.syrerio.twg.tier;

import java.util.ListResourceBundle;

/**
 * KO 로케일별 리소스 번들입니다.
 *
 */
public class TieredResources_ko extends ListResourceBundle {

	/**
	 * ListResourceBundle builds its key lookup from this array; the keys must be non-null Strings
	 * and the values non-null.
	 */
	public Object[][] getContents() { return contents; }

	/**
	 * Korean strings under the same keys as the other locales. The usage lines keep the English
	 * argument placeholders, and "wasNotFound" carries its own trailing period, unlike some other
	 * locales. The 6-character minimum must match the other bundles and the check it describes.
	 */
	private static final Object[][] contents = {

		/**
		 * 프로토콜
		 */
		{ "protocol.cim", "CIM" },
		{ "protocol.ssh", "SSH" },
		{ "protocol.dcom", "DCOM" },

		/* 오류 메시지 */
		{ "maxAddressesExceeded", "최대 주소 수가 초과되었습니다." },
		{ "wasNotFound", "없습니다." },

		/* 레벨 0/1 시스템 지원 */
		{ "extension.vendor", "IBM" },
		{ "extension.name", "레벨 0/1 시스템 지원" },

		/**
		 * 각 object 의 이름 속성
		 */
		{ "add.object.title", "시스템" },
		{ "attrib.lbl.machTypeModel", "시스템 유형 및 모델" },
		{ "attrib.lbl.serialNumber", "시스템 일련 번호" },
		{ "attrib.lbl.wbemport", "WBEM 포트" },
		{ "attrib.lbl.url", "웹 URL" },
		{ "attrib.lbl.ssh_version", "SSH 버전" },
		{ "attrib.lbl.ssh_port", "SSH 포트" },
		{ "attrib.lbl.ssh_fingerprint", "SSH 호스트 키 지문" },
		{ "attrib.lbl.lparid", "LPAR ID" },
		{ "attrib.lbl.protocols", "지원 프로토콜" },

		/**
		 * 에이전트리스 시스템 추가 대화 상자의 IP 주소 패널 레이블
		 */
		{ "import", "가져오기" },
		{ "importTip", "파일에서 가져오기" },
		{ "selectAddrFile", "IP 주소 파일 선택" },
		{ "fileOpen", "열린 파일" },

		/**
		 * 레벨 0/1 MOF 디렉토리 이름
		 *  
		 */
		{ "tier0mof.name", "레벨 0: 에이전트리스 시스템" },
                { "tier1mof.name", "레벨 1: IBM Director 코어 서비스 시스템" },

		/**
		 * 에이전트리스 시스템 IP 주소 범위 패널 메시지
		 */
		{ "unicastRangeAccessibleDesc", "이 패널에서 에이전트리스 시스템 발견에 사용할 IP 주소의 범위를 입력할 수 있습니다." },

		/**
		 * SSH password, message 그리고 CIM server panel
		 */
		{ "cert.export.usage", "사용법: ExportCertificate <alias> <password>" },
		{ "cert.import.usage", "사용법: ImportCertificate <filename> <alias> <password>" },
		{ "cert.export.password", "암호는 6자 이상이어야 함" },
		{ "cert.complete", "완료됨" }
	};
}
