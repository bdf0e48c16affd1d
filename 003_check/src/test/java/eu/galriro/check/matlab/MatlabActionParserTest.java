/*
 * Tests scanning MATLAB text into tokens and parsing those tokens into action trees. The tests
 * compare tree toString output and token type names with expected strings, check that debugParse
 * returns messages, and check how scanner and syntax failures are wrapped. The tokens helper is
 * also used by the other MATLAB action tests in this package.
 */
package eu.galriro.check.matlab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.galriro.check.framework.scanner.ELanguage;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.scanner.ScannerUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.solmerio.lib.commons.collections.Pair;

class MatlabActionParserTest {

	/**
	 * Scans the text as MATLAB; the file name handed to the scanner is always "test.slx".
	 */
	static List<IToken> tokens(String text) {
		return ScannerUtils.getTokens(text, ELanguage.MATLAB, "test.slx");
	}

	@Test
	void parsesActionText() throws MatlabActionParserException {
		assertEquals("Statement list > Assignment > (Variable[x], Addition > (Variable[a], Integer literal[1]))",
				MatlabActionParser.parse(tokens("x = a + 1")).toString());
		assertEquals("Statement list > Assignment > (Variable[y], Bool operation > (Comparison > (Function[f] > "
				+ "Variable[x], Integer literal[2]), Variable[b]))",
				MatlabActionParser.parse(tokens("y = f(x) > 2 && b")).toString());
		// The leading newline, the ";" and "," separators, the "%" comment and the "..."
		// continuation are expected to leave four statements in one list, and the comment and the
		// continuation produce no nodes.
		assertEquals("Statement list > (Unary operation > Power > (Integer literal[2], Variable[n]), "
				+ "Bool operation > Parenthesis > Bool operation > (Variable[a], Boolean literal[true]), "
				+ "Variable with type[int16, q], Function[g] > (String literal['s'], Time literal[sec]))",
				MatlabActionParser.parse(tokens("\n-2^n; ~(a | true), int16 q % note\ng('s', ...\n sec)\n"))
						.toString());
	}

	@Test
	void scansMatlab() {
		// The comment after 2 gives no token, but the newline gives EOL; "a'" gives TRANSPOSE,
		// "~=" gives NOTEQ, and the doubled quote inside "it""s" stays within a single
		// STRING_LITERAL.
		assertEquals("IDENTIFIER EQ FLOATING_POINT_LITERAL PLUS INTEGER_LITERAL EOL IF IDENTIFIER TRANSPOSE NOTEQ "
				+ "STRING_LITERAL END",
				tokens("x = 1.5e3 + 2 % comment\nif a' ~= \"it\"\"s\" end").stream().map(token -> token.getType().name())
						.collect(Collectors.joining(" ")));
	}

	@Test
	void debugParseReportsMessages() throws MatlabActionParserException {
		// debugParse returns the same tree as parse together with a message text, and the test
		// only requires that text to be non-empty.
		Pair<MatlabActionAstNode, String> result = MatlabActionParser.debugParse(tokens("x = 1"));
		assertEquals("Statement list > Assignment > (Variable[x], Integer literal[1])", result.getFirst().toString());
		assertFalse(result.getSecond().isEmpty());
	}

	@Test
	void failsOnTokenWithoutTerminalAndOnSyntaxError() {
		MatlabActionParserException unknown = assertThrows(MatlabActionParserException.class,
				() -> MatlabActionParser.parse(tokens("x = [1, 2]")));
		// Both failures reach the test as MatlabActionParserException, and the underlying message
		// is read from the cause: "[" has no terminal, while a second "=" is a syntax error that
		// names the token and the line.
		assertEquals("Unknown symbol LBRACK", unknown.getCause().getMessage());
		MatlabActionParserException syntax = assertThrows(MatlabActionParserException.class,
				() -> MatlabActionParser.parse(tokens("x = = 1")));
		assertEquals("Syntax error at '=' in line 1", syntax.getCause().getMessage());
	}
}
