/*
 * Tests the tree helpers of MatlabActionAstUtils on trees that MatlabActionParser builds from
 * MATLAB text, using the tokens helper of MatlabActionParserTest. The tests check the order in
 * which comparisons and nodes of chosen entity types are listed, and how the operator of a binary
 * node is read. Each check turns the listed nodes into one string of token texts and compares it
 * with an expected string.
 */
package eu.galriro.check.matlab;

import static eu.galriro.check.matlab.MatlabActionParserTest.tokens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MatlabActionAstUtilsTest {

	/**
	 * Joins each node's token texts without spaces, and the nodes with " | ", so the node for "b <
	 * 1" reads "b<1" and a whole listing fits in one expected string.
	 */
	private static String texts(List<MatlabActionAstNode> nodes) {
		return nodes.stream().map(node -> node.getTokens().stream().map(IToken::getText).collect(Collectors.joining()))
				.collect(Collectors.joining(" | "));
	}

	@Test
	void listsComparisonsInPreOrder() throws MatlabActionParserException {
		MatlabActionAstNode root = MatlabActionParser.parse(tokens("a = (b < 1) == (c > 2)\nd >= 3"));
		// The outer "==" comparison is expected before the comparisons nested in its operands, and
		// the comparison of the second statement comes last, which is pre-order; the outer node
		// has exactly one operator token.
		List<MatlabActionAstNode> comparisons = MatlabActionAstUtils.listComparisonNodes(root);
		assertEquals("(b<1)==(c>2) | b<1 | c>2 | d>=3", texts(comparisons));
		assertEquals("==", MatlabActionAstUtils.extractBinaryOperatorTokens(comparisons.get(0)).get(0).getText());
		assertEquals(1, MatlabActionAstUtils.extractBinaryOperatorTokens(comparisons.get(0)).size());
	}

	@Test
	void listsNodesOfTypesInLevelOrder() throws MatlabActionParserException {
		MatlabActionAstNode root = MatlabActionParser.parse(tokens("x = f(a, 1) + b"));
		// The expected order x, b, a, 1 puts b, which sits directly under the addition, before f's
		// arguments a and 1, which sit one level deeper, so nodes come level by level rather than
		// in text order.
		assertEquals("x | b | a | 1", texts(MatlabActionAstUtils.listNodesOfEntityTypeRecursively(root,
				EMatlabActionEntityType.VARIABLE, EMatlabActionEntityType.INTEGER_LITERAL)));
	}

	@Test
	void extractingOperatorOfNonBinaryNodeFails() throws MatlabActionParserException {
		// The root's first child is the negation node itself; it has no binary operator, so the
		// helper is expected to fail with an AssertionError.
		MatlabActionAstNode negation = MatlabActionParser.parse(tokens("~a")).getChildren().get(0);
		assertThrows(AssertionError.class, () -> MatlabActionAstUtils.extractBinaryOperatorTokens(negation));
	}
}
