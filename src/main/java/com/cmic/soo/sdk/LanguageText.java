package com.cmic.soo.sdk;

public class LanguageText {
	/**
	 * Index i refers to the same terms in every language array; termsKeywords follows the same
	 * language order.
	 */
	public static final String termsSimplified[] = {
			"中国移动认证服务条款", "中国电信天翼账号服务条款", "中国联通认证服务协议"
	};

	public static final String termsTraditional[] = {
			"中國移動認證服務條款", "中國電信天翼賬號服務條款", "中國聯通認證服務協議"
	};

	public static final String termsEnglish[] = {
			"China Mobile Authentication Service Term", "China Telecom Esurfing Account Service Terms", "China Unicom Certification Service Agreement"
	};

	public static final String termsKeywords[] = {
			"服务条款", "服務條款", "Service Term"
	};

	/**
	 * Title of the clause page when none is given, indexed by the app language type in the same
	 * language order.
	 */
	public static final String DEFAULT_CLAUSE_TITLE[] = {
			"服务条款", "服務條款", "Service Terms"
	};

	public static final class AesKeyConfig {
		public static String keyName = "aes_key";
	}
}
