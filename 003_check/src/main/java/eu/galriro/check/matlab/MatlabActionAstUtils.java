/*
 * Walks a tree of MatlabActionAstNode values to collect nodes by entity type, and slices the
 * operator tokens out of a binary node. Both collectors test the root as well as every descendant.
 * The comparison collector goes depth first, and the type collector goes breadth first.
 */
package eu.galriro.check.matlab;

import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.solmerio.lib.commons.assertion.CCSMAssert;

/**
 * Utility methods to work with the {@link MatlabActionAstNode}.
 */
public class MatlabActionAstUtils {

	public static List<MatlabActionAstNode> listComparisonNodes(MatlabActionAstNode rootNode) {
		List<MatlabActionAstNode> comparisonNodes = new LinkedList<>();
		listComparisonNodesRecursively(rootNode, comparisonNodes);
		return comparisonNodes;
	}

	/**
	 * Pre-order traversal: a node is added before any of its descendants, and siblings keep their
	 * child-list order.
	 */
	private static void listComparisonNodesRecursively(MatlabActionAstNode node,
			List<MatlabActionAstNode> comparisonNodes) {

		if (EMatlabActionEntityType.COMPARISON.equals(node.getType())) {
			comparisonNodes.add(node);
		}

		node.getChildren().forEach(child -> listComparisonNodesRecursively(child, comparisonNodes));
	}

	/**
	 * Lists all nodes whose entity type is one of the given entity types.
	 */
	public static List<MatlabActionAstNode> listNodesOfEntityTypeRecursively(
			MatlabActionAstNode rootNode, EMatlabActionEntityType... searchEntityType) {
		List<MatlabActionAstNode> nodesOfEntityType = new ArrayList<>();

		// pop takes from the head while addAll appends to the tail, so the deque works as a FIFO
		// queue and matches come out level by level. With no search types given, the result is
		// empty.
		Deque<MatlabActionAstNode> queue = new ArrayDeque<>(Collections.singleton(rootNode));
		while (!queue.isEmpty()) {
			MatlabActionAstNode current = queue.pop();
			if (Arrays.asList(searchEntityType).contains(current.getType())) {
				nodesOfEntityType.add(current);
			}

			queue.addAll(current.getChildren());
		}

		return nodesOfEntityType;
	}
	
	/**
	 * Extracts the operator's tokens of a binary operator AST-node. (= the tokens
	 * that are in between the tokens of the children)
	 */
	public static List<IToken> extractBinaryOperatorTokens(MatlabActionAstNode binaryOperatorNode) {
		CCSMAssert.isTrue(binaryOperatorNode.getChildren().size() == 2, "Must be used with binary operators only (2 children).");

		List<IToken> allTokens = binaryOperatorNode.getTokens();
		List<IToken> leftChildTokens = binaryOperatorNode.getChildren().get(0).getTokens();
		List<IToken> rightChildTokens = binaryOperatorNode.getChildren().get(1).getTokens();

		// Assumes the parent's tokens are the left child's tokens, then the operator, then the
		// right child's tokens. E.g. the tokens [a, ==, b, c] with left child [a] and right child
		// [b, c] give subList(1, 2) = [==].
		int leftChildEnd = leftChildTokens.size();
		int rightChildBegin = allTokens.size() - rightChildTokens.size();

		// The returned list is a view backed by the node's own token list, not a copy.
		return allTokens.subList(leftChildEnd, rightChildBegin);
	}

}
