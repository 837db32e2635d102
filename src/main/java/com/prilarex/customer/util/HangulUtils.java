package com.prilarex.customer.util;

/**
 * Korean initial consonants (chosung) for the CHOSUNG column and the initial-consonant search.
 */
public class HangulUtils {

	private static final char HANGUL_BEGIN = 0xAC00;
	private static final char HANGUL_END = 0xD7A3;
	private static final int CHOSUNG_UNIT = 21 * 28;

	private static final char[] CHOSUNG = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ',
			'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	private static boolean isSyllable(char c) {
		return c >= HANGUL_BEGIN && c <= HANGUL_END;
	}

	/**
	 * Each Hangul syllable of value becomes its initial consonant; every other character stays.
	 * "홍길동" gives "ㅎㄱㄷ".
	 */
	public static String getHangulInitialSound(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			sb.append(isSyllable(c) ? CHOSUNG[(c - HANGUL_BEGIN) / CHOSUNG_UNIT] : c);
		}
		return sb.toString();
	}

	/**
	 * The form of value to match searchKeyword against: its initial consonants when the keyword
	 * holds no whole syllable (e.g. "ㅎㄱ"), else value itself (e.g. for "홍길").
	 */
	public static String getHangulInitialSound(String value, String searchKeyword) {
		for (int i = 0; i < searchKeyword.length(); i++) {
			if (isSyllable(searchKeyword.charAt(i))) {
				return value;
			}
		}
		return getHangulInitialSound(value);
	}
}
