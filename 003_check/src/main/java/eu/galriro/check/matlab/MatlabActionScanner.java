package eu.galriro.check.matlab;

import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.TokenStreamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

import org.solmerio.lib.commons.enums.EnumUtils;

/**
 * Converts a list of tokens to a stream of {@link Symbol}s expected by CUP.
 */
public class MatlabActionScanner implements Scanner {

	/** Placeholder to signal that a token has no corresponding symbol ID */
	private static final int UNKNOWN_SYMBOL = -1;

	/** Maps token types to the IDs of the matching CUP terminal symbols. */
	private static final Map<ETokenType, Integer> tokenToSymbolIds = determineTokenToSymbolIndexMap();

	private List<IToken> tokens;
	private int index = 0;

	public MatlabActionScanner(List<IToken> tokens) {
		// Copies the list so that trimming and appending never change the caller's list.
		this.tokens = new ArrayList<>(tokens);

		// Drop leading EOLs and make sure a non-empty stream ends with an EOL.
		this.tokens = TokenStreamUtils.removeAtFront(this.tokens, ETokenType.EOL);
		if (!this.tokens.isEmpty()
				&& !TokenStreamUtils.endsWith(this.tokens, ETokenType.EOL)) {
			// The EOL is derived from the caller's last token, which is also the last kept token.
			// Trimming only removes from the front.
			this.tokens.add(TokenStreamUtils.createToken(tokens.get(tokens.size() - 1), "\n", ETokenType.EOL));
		}
	}

	@Override
	public Symbol next_token() throws Exception {
		// Once the tokens are used up, EOF is returned on every further call.
		if (index >= tokens.size()) {
			return new Symbol(SymbolConstants.EOF);
		}

		IToken token = tokens.get(index);
		// Any token type without a terminal of the same name aborts the whole parse.
		int symbolId = tokenToSymbolIds.getOrDefault(token.getType(), UNKNOWN_SYMBOL);
		if (symbolId == UNKNOWN_SYMBOL) {
			throw new MatlabActionParserException("Unknown symbol " + token.getType());
		}

		Symbol symbol;
		// Left and right positions are the neighbouring indices, clamped at the ends. For 3
		// tokens: 0 gives (0,1), 1 gives (0,2), 2 gives (1,2).
		if (index == 0) {
			symbol = new Symbol(symbolId, index, index + 1, token);
		} else if (index == tokens.size() - 1) {
			symbol = new Symbol(symbolId, index - 1, index, token);
		} else {
			symbol = new Symbol(symbolId, index - 1, index + 1, token);
		}
		index++;

		return symbol;
	}
	
	/**
	 * Maps each token type whose name equals a terminal name to the index of that
	 * terminal. Token types without a matching terminal are not contained.
	 */
	private static Map<ETokenType, Integer> determineTokenToSymbolIndexMap() {
		Map<ETokenType, Integer> tokenToSymbolIndexMap = new HashMap<>();
		// A symbol ID is the terminal's position in terminalNames. Token types match by exact enum
		// name, and terminals with no such type are skipped.
		for (int i = 0; i < SymbolConstants.terminalNames.length; i++) {
			String terminalName = SymbolConstants.terminalNames[i];
			ETokenType tokenType = EnumUtils.valueOf(ETokenType.class, terminalName);

			if (tokenType == null) {
				continue;
			}

			tokenToSymbolIndexMap.put(tokenType, i);
		}

		return tokenToSymbolIndexMap;
	}

}
