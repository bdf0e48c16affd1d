/*
 * Holds one node of a parsed action tree: its entity type, the tokens it covers and its child
 * nodes. The node stores the token and child lists it is given, and the add methods and getters
 * work on those same lists, so the caller and the node share them. toString renders the whole
 * subtree recursively.
 */
package eu.galriro.check.matlab;

import eu.galriro.check.framework.scanner.IToken;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MatlabActionAstNode {

	private EMatlabActionEntityType type;
	private List<IToken> tokens;
	private List<MatlabActionAstNode> children;

	/**
	 * Starts with an empty ArrayList of children so that addChild and addChildren can append to
	 * it.
	 */
	public MatlabActionAstNode(EMatlabActionEntityType type, List<IToken> tokens) {
		this(type, tokens, new ArrayList<>());
	}

	public MatlabActionAstNode(EMatlabActionEntityType type, List<IToken> tokens,
			List<MatlabActionAstNode> children) {
		this.type = type;
		this.tokens = tokens;
		this.children = children;
	}

	@Override
	public String toString() {
		String representation = type.getReadableName();
		// E.g. a FUNCTION node over the tokens [f, (, x, )] prints its readable name followed by
		// [f].
		if (tokens.size() == 1 || type == EMatlabActionEntityType.FUNCTION) {
			representation += "[" + tokens.get(0).getText() + "]";
		}
		if (type == EMatlabActionEntityType.VARIABLE_WITH_TYPE) {
			representation += "[" + tokens.get(0).getText() + ", " + tokens.get(1).getText() + "]";
		}
		// A single child follows " > " without parentheses, while several children are joined with
		// ", " inside parentheses.
		if (children.size() == 1) {
			representation += " > " + children.get(0).toString();
		} else if (children.size() > 1) {
			representation += " > (" + children.stream().map(MatlabActionAstNode::toString).collect(Collectors.joining(", "))
					+ ")";
		}
		return representation;
	}

	public void addChild(MatlabActionAstNode child) {
		children.add(child);
	}

	public void addChildren(List<MatlabActionAstNode> children) {
		this.children.addAll(children);
	}

	public void addToken(IToken token) {
		tokens.add(token);
	}

	public void addTokens(List<IToken> tokens) {
		this.tokens.addAll(tokens);
	}

	public List<IToken> getTokens() {
		return tokens;
	}

	public EMatlabActionEntityType getType() {
		return type;
	}

	public List<MatlabActionAstNode> getChildren() {
		return children;
	}

	public void setType(EMatlabActionEntityType type) {
		this.type = type;
	}
}
