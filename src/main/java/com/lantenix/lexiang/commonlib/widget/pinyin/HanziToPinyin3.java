package com.lantenix.lexiang.commonlib.widget.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a string into tokens for sorting and searching by pinyin, handing the Chinese
 * characters to pinyin4j. A run of ASCII letters and digits is one LATIN token; each Chinese
 * character is one PINYIN token whose target is its (first) reading in upper case without tone;
 * any other character is an UNKNOWN token. Whitespace only separates tokens.
 */
public class HanziToPinyin3 {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		/** LATIN, PINYIN or UNKNOWN. */
		public int type;
		/** The original text of the token. */
		public String source;
		/** The pinyin for a PINYIN token, else the source itself. */
		public String target;

		public Token() {
		}

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin3 instance;

	private final HanyuPinyinOutputFormat format;

	private HanziToPinyin3() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin3 getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin3();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null || input.length() == 0) {
			return tokens;
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				latin.append(c);
				continue;
			}
			flushLatin(latin, tokens);
			if (Character.isWhitespace(c)) {
				continue;
			}
			String pinyin = toPinyin(c);
			String source = String.valueOf(c);
			if (pinyin != null) {
				tokens.add(new Token(Token.PINYIN, source, pinyin));
			} else {
				tokens.add(new Token(Token.UNKNOWN, source, source));
			}
		}
		flushLatin(latin, tokens);
		return tokens;
	}

	private static void flushLatin(StringBuilder latin, ArrayList<Token> tokens) {
		if (latin.length() > 0) {
			String text = latin.toString();
			tokens.add(new Token(Token.LATIN, text, text));
			latin.setLength(0);
		}
	}

	private String toPinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (readings != null && readings.length > 0 && readings[0] != null) {
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// WITHOUT_TONE with WITH_V is a valid combination, so this does not happen.
		}
		return null;
	}
}
