/*
 * Builds a lowercase pinyin string from HanziToPinyin3 tokens, taking each type-2 token's target
 * and every other token's source text.
 */
package com.lantenix.lexiang.commonlib.widget.pinyin;

import java.util.ArrayList;

public class PinYin {

	public static String getPinYin(String source) {
		ArrayList<HanziToPinyin3.Token> tokens = HanziToPinyin3.getInstance()
				.get(source);
		StringBuilder sb = new StringBuilder();
		// A null or empty token list gives "".
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin3.Token token : tokens) {
				// type 2: token has a pinyin target
				if (2 == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toLowerCase();
	}
}
