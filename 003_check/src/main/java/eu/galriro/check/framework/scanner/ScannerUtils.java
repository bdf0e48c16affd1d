/*
 * Turns text into a flat list of tokens in one left-to-right pass. At each position it first skips
 * comments, line continuations and blanks. It then tries, in order, a line break, a number, a
 * word, a transposing quote, a string and finally the operator table. The two static maps, filled
 * once in the initializer, drive word and operator recognition. The type of the previous token
 * decides whether a quote is a transpose. The language argument is only stored on each token and
 * does not change the scanning.
 */
package eu.galriro.check.framework.scanner;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans text into tokens.
 */
public class ScannerUtils {

	/**
	 * Matches "3", "3.", "3.5", ".5" and "1e-3"; group 2 holds the exponent, if any.
	 */
	private static final Pattern NUMBER = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	/**
	 * Words must start with a letter, so "_x" falls through to the operator table and yields
	 * ILLEGAL_CHARACTER for "_".
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z]\\w*");

	/**
	 * A doubled quote stays inside the string, as in 'it''s'; a line break ends the match, so an
	 * unclosed quote is not a string.
	 */
	private static final Pattern STRING = Pattern.compile("'([^'\\n]|'')*'|\"([^\"\\n]|\"\")*\"");

	/** Keywords and other words with their own token type. */
	private static final Map<String, ETokenType> WORDS = new LinkedHashMap<>();

	/** Operators and delimiters, the two-character ones first. */
	private static final Map<String, ETokenType> OPERATORS = new LinkedHashMap<>();

	/** Token types after which a quote is a transpose and starts no string. */
	private static final Set<ETokenType> TRANSPOSABLE = EnumSet.of(ETokenType.IDENTIFIER, ETokenType.RPAREN,
			ETokenType.RBRACK, ETokenType.RBRACE, ETokenType.INTEGER_LITERAL, ETokenType.FLOATING_POINT_LITERAL,
			ETokenType.TRANSPOSE, ETokenType.END);

	static {
		// EnumSet.range follows declaration order, so every constant declared from FUNCTION to
		// PERSISTENT becomes a keyword under its lower-case name.
		for (ETokenType keyword : EnumSet.range(ETokenType.FUNCTION, ETokenType.PERSISTENT)) {
			WORDS.put(keyword.name().toLowerCase(), keyword);
		}
		WORDS.put("true", ETokenType.BOOLEAN_LITERAL);
		WORDS.put("false", ETokenType.BOOLEAN_LITERAL);
		WORDS.put("sec", ETokenType.TIME_LITERAL);
		WORDS.put("msec", ETokenType.TIME_LITERAL);
		WORDS.put("usec", ETokenType.TIME_LITERAL);

		// The first matching entry wins in insertion order, so two-character operators come first;
		// otherwise "<=" would scan as LT then EQ.
		OPERATORS.put("==", ETokenType.EQEQ);
		OPERATORS.put("~=", ETokenType.NOTEQ);
		OPERATORS.put("!=", ETokenType.NOTEQ);
		OPERATORS.put("<=", ETokenType.LTEQ);
		OPERATORS.put(">=", ETokenType.GTEQ);
		OPERATORS.put("&&", ETokenType.ANDAND);
		OPERATORS.put("||", ETokenType.OROR);
		OPERATORS.put(".*", ETokenType.MULT);
		OPERATORS.put("./", ETokenType.DIV);
		OPERATORS.put(".^", ETokenType.POWER);
		OPERATORS.put(".'", ETokenType.TRANSPOSE);
		OPERATORS.put("=", ETokenType.EQ);
		OPERATORS.put("<", ETokenType.LT);
		OPERATORS.put(">", ETokenType.GT);
		OPERATORS.put("&", ETokenType.AND);
		OPERATORS.put("|", ETokenType.OR);
		OPERATORS.put("~", ETokenType.NOT);
		OPERATORS.put("!", ETokenType.NOT);
		OPERATORS.put("+", ETokenType.PLUS);
		OPERATORS.put("-", ETokenType.MINUS);
		OPERATORS.put("*", ETokenType.MULT);
		OPERATORS.put("/", ETokenType.DIV);
		OPERATORS.put("\\", ETokenType.BACKSLASH);
		OPERATORS.put("^", ETokenType.POWER);
		OPERATORS.put(":", ETokenType.COLON);
		OPERATORS.put(".", ETokenType.DOT);
		OPERATORS.put("(", ETokenType.LPAREN);
		OPERATORS.put(")", ETokenType.RPAREN);
		OPERATORS.put("[", ETokenType.LBRACK);
		OPERATORS.put("]", ETokenType.RBRACK);
		OPERATORS.put("{", ETokenType.LBRACE);
		OPERATORS.put("}", ETokenType.RBRACE);
		OPERATORS.put(",", ETokenType.COMMA);
		OPERATORS.put(";", ETokenType.SEMICOLON);
	}

	/**
	 * Scans the text. Only MATLAB is known: comments ("%" to the line end) and line continuations ("..." to
	 * the line end, including the line break) are dropped; each line break gives an EOL token.
	 */
	public static List<IToken> getTokens(String text, ELanguage language, String originId) {
		List<IToken> tokens = new ArrayList<>();
		int line = 1;
		int index = 0;
		while (index < text.length()) {
			char c = text.charAt(index);
			// The index stops at the line break itself, so a comment line still yields its EOL
			// token.
			if (c == '%') {
				index = lineEnd(text, index);
				continue;
			}
			if (text.startsWith("...", index)) {
				// The line break is consumed with the continuation, so no EOL is emitted; the line
				// is counted here instead.
				index = lineEnd(text, index) + 1;
				line++;
				continue;
			}
			if (c != '\n' && Character.isWhitespace(c)) {
				index++;
				continue;
			}

			ETokenType type;
			int end;
			Matcher matcher;
			if (c == '\n') {
				type = ETokenType.EOL;
				end = index + 1;
			} else if ((matcher = NUMBER.matcher(text).region(index, text.length())).lookingAt()) {
				end = matcher.end();
				// "2" is an integer literal; "2.0", "2." and "2e3" are floating-point literals.
				boolean floating = matcher.group().contains(".") || matcher.group(2) != null;
				type = floating ? ETokenType.FLOATING_POINT_LITERAL : ETokenType.INTEGER_LITERAL;
			} else if ((matcher = IDENTIFIER.matcher(text).region(index, text.length())).lookingAt()) {
				end = matcher.end();
				// The lookup is case-sensitive, so "End" is an identifier while "end" is END.
				type = WORDS.getOrDefault(matcher.group(), ETokenType.IDENTIFIER);
			} else if (c == '\'' && !tokens.isEmpty() && TRANSPOSABLE.contains(tokens.get(tokens.size() - 1).getType())) {
				type = ETokenType.TRANSPOSE;
				end = index + 1;
			} else if ((matcher = STRING.matcher(text).region(index, text.length())).lookingAt()) {
				end = matcher.end();
				type = ETokenType.STRING_LITERAL;
			} else {
				// This is the fallback when no operator matches, e.g. for "@": it becomes a
				// single-character illegal token, and scanning goes on.
				type = ETokenType.ILLEGAL_CHARACTER;
				end = index + 1;
				for (Map.Entry<String, ETokenType> operator : OPERATORS.entrySet()) {
					if (text.startsWith(operator.getKey(), index)) {
						type = operator.getValue();
						end = index + operator.getKey().length();
						break;
					}
				}
			}
			tokens.add(new Token(type, text.substring(index, end), language, index, line, originId));
			// The line is raised after the EOL token has been added, so the EOL carries the number
			// of the line it ends.
			if (type == ETokenType.EOL) {
				line++;
			}
			index = end;
		}
		return tokens;
	}

	/** Returns the index of the first line break from the index on, or the text's length if there is none. */
	private static int lineEnd(String text, int index) {
		int lineBreak = text.indexOf('\n', index);
		// For a comment on the last line this returns the text length, which ends the scan.
		return lineBreak < 0 ? text.length() : lineBreak;
	}
}
