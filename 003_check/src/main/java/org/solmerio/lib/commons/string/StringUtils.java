package org.solmerio.lib.commons.string;

import java.util.Map;

/**
 * Utility methods for strings.
 */
public class StringUtils {

	/**
	 * Replaces the escaped forms (the map's values) by their characters (the map's keys), e.g. with the
	 * entry "\n" to "\\n" each backslash followed by "n" becomes a line break.
	 */
	public static String unescapeChars(String text, Map<String, String> charsToEscapedForms) {
		for (Map.Entry<String, String> entry : charsToEscapedForms.entrySet()) {
			text = text.replace(entry.getValue(), entry.getKey());
		}
		return text;
	}
}
