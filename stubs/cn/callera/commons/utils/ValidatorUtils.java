// Stand-in for the maker's framework class cn.callera.commons.utils.ValidatorUtils, which no registry serves.
package cn.callera.commons.utils;

import cn.callera.commons.model.GeneralException;

import org.apache.commons.lang.StringUtils;

/**
 * Checks of client text: its length and the blocked words that the host sets.
 */
public class ValidatorUtils {
	/** Error code of a text whose length is outside the allowed range. */
	public static final int LENGTH_ILLEGAL = 1;
	/** Error code of a text that holds a blocked word. */
	public static final int KEYWORD_ILLEGAL = 2;

	private static volatile String[] talkKeywords = new String[0];

	public static void setTalkKeywords(String... keywords) {
		talkKeywords = keywords.clone();
	}

	public static void checkLength(String text, int min, int max) {
		if (text == null || text.length() < min || text.length() > max) {
			throw new GeneralException(LENGTH_ILLEGAL, min, max);
		}
	}

	public static void checkTalkKeyword(String text) {
		for (String keyword : talkKeywords) {
			if (text.contains(keyword)) {
				throw new GeneralException(KEYWORD_ILLEGAL);
			}
		}
	}

	/**
	 * @return the text with each blocked word masked by '*'
	 */
	public static String replaceTalkKeyword(String text) {
		for (String keyword : talkKeywords) {
			text = StringUtils.replace(text, keyword, StringUtils.repeat("*", keyword.length()));
		}
		return text;
	}
}
