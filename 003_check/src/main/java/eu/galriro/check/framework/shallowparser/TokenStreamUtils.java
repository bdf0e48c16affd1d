package eu.galriro.check.framework.shallowparser;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.Token;

import java.util.List;

/**
 * Utility methods for lists of tokens.
 */
public class TokenStreamUtils {

	/** Returns the tokens without the tokens of the given type at their front. */
	public static List<IToken> removeAtFront(List<IToken> tokens, ETokenType type) {
		int start = 0;
		while (start < tokens.size() && tokens.get(start).getType() == type) {
			start++;
		}
		return tokens.subList(start, tokens.size());
	}

	/** Returns whether the first token has the given type. */
	public static boolean startsWith(List<IToken> tokens, ETokenType type) {
		return !tokens.isEmpty() && tokens.get(0).getType() == type;
	}

	/** Returns whether the last token has the given type. */
	public static boolean endsWith(List<IToken> tokens, ETokenType type) {
		return !tokens.isEmpty() && tokens.get(tokens.size() - 1).getType() == type;
	}

	/** Creates a token with the given text and type at the place of the given token. */
	public static IToken createToken(IToken token, String text, ETokenType type) {
		return new Token(type, text, token.getLanguage(), token.getOffset(), token.getLineNumber(),
				token.getOriginId());
	}

	/** Returns the language of the first token, or null for no tokens. */
	public static ELanguage getLanguage(List<IToken> tokens) {
		if (tokens.isEmpty()) {
			return null;
		}
		return tokens.get(0).getLanguage();
	}
}
