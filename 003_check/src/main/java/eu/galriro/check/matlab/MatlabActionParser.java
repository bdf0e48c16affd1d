package eu.galriro.check.matlab;

import eu.galriro.check.framework.scanner.IToken;

import java.util.List;

import org.solmerio.lib.commons.collections.Pair;

/**
 * A helper class to parse action text. Uses the grammar's CUP-parser and
 * MatlabActionScanner.
 */
public class MatlabActionParser {

	/**
	 * Bound to one token stream, so each static call creates its own parser.
	 */
	private final MatlabActionParserGenerated matlabActionParser;

	public static MatlabActionAstNode parse(List<IToken> tokens) throws MatlabActionParserException {
		return new MatlabActionParser(tokens).parse();
	}

	public static Pair<MatlabActionAstNode, String> debugParse(List<IToken> tokens)
			throws MatlabActionParserException {
		return new MatlabActionParser(tokens).debugParse();
	}

	/**
	 * Constructor.
	 * 
	 * @param tokens The tokens of the statement that is to be parsed.
	 */
	public MatlabActionParser(List<IToken> tokens) {
		MatlabActionScanner scanner = new MatlabActionScanner(tokens);
		matlabActionParser = new MatlabActionParserGenerated(scanner);
	}

	/**
	 * Parses and returns the parsed AST.
	 */
	public MatlabActionAstNode parse() throws MatlabActionParserException {
		try {
			// The start symbol's value is the AST root that the grammar actions build.
			return (MatlabActionAstNode) matlabActionParser.parse().value;
		} catch (Exception e) {
			// Every failure is wrapped, including a MatlabActionParserException already thrown by
			// the scanner.
			throw new MatlabActionParserException(e);
		}
	}

	/**
	 * Parses in debug mode and returns the parsed AST together with the parser's
	 * debug messages.
	 */
	public Pair<MatlabActionAstNode, String> debugParse() throws MatlabActionParserException {
		try {
			MatlabActionAstNode node = (MatlabActionAstNode) matlabActionParser.debug_parse().value;
			return Pair.createPair(node, matlabActionParser.getDebugMessages());
		} catch (Exception e) {
			throw new MatlabActionParserException(e);
		}
	}

}
