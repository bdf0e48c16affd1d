package eu.galriro.check.framework.shallowparser;

import eu.galriro.check.framework.scanner.ETokenType;
import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.framework.EShallowEntityType;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Shallow parser for MATLAB: "function ... end" gives a METHOD whose children are the statements and
 * functions of its body; everything else gives STATEMENTs, each with its closing line end, semicolon or
 * comma. A block such as "if ... end" is one statement.
 */
class MatlabShallowParser implements IShallowParser {

	private static final Set<ETokenType> SEPARATORS = EnumSet.of(ETokenType.EOL, ETokenType.SEMICOLON,
			ETokenType.COMMA);

	private static final Set<ETokenType> BLOCK_STARTS = EnumSet.of(ETokenType.IF, ETokenType.FOR,
			ETokenType.PARFOR, ETokenType.WHILE, ETokenType.SWITCH, ETokenType.TRY);

	@Override
	public List<ShallowEntity> parseTopLevel(List<IToken> tokens) {
		List<ShallowEntity> entities = new ArrayList<>();
		parseEntities(tokens, 0, entities, false);
		return entities;
	}

	/**
	 * Parses entities from the index on, skipping lone separators, until the tokens end or, inside a
	 * function, an "end" starts a statement. Returns the index at which it stopped.
	 */
	private static int parseEntities(List<IToken> tokens, int index, List<ShallowEntity> entities,
			boolean insideFunction) {
		while (index < tokens.size()) {
			ETokenType type = tokens.get(index).getType();
			if (insideFunction && type == ETokenType.END) {
				return index;
			}
			if (SEPARATORS.contains(type)) {
				index++;
				continue;
			}
			ShallowEntity entity;
			if (type == ETokenType.FUNCTION) {
				entity = new ShallowEntity(EShallowEntityType.METHOD, tokens, index);
				List<ShallowEntity> children = new ArrayList<>();
				index = parseEntities(tokens, findStatementEnd(tokens, index), children, true);
				children.forEach(entity::addChild);
				// the "end" closing the function
				if (index < tokens.size()) {
					index++;
				}
			} else {
				entity = new ShallowEntity(EShallowEntityType.STATEMENT, tokens, index);
				index = findStatementEnd(tokens, index);
			}
			entity.setEndTokenIndex(index);
			entities.add(entity);
		}
		return index;
	}

	/**
	 * Returns the index after the separator that ends the statement starting at the index, outside brackets
	 * and blocks, or the number of tokens.
	 */
	private static int findStatementEnd(List<IToken> tokens, int index) {
		int bracketDepth = 0;
		int blockDepth = 0;
		for (; index < tokens.size(); index++) {
			ETokenType type = tokens.get(index).getType();
			if (type == ETokenType.LPAREN || type == ETokenType.LBRACK || type == ETokenType.LBRACE) {
				bracketDepth++;
			} else if (type == ETokenType.RPAREN || type == ETokenType.RBRACK || type == ETokenType.RBRACE) {
				bracketDepth--;
			} else if (bracketDepth == 0 && BLOCK_STARTS.contains(type)) {
				blockDepth++;
			} else if (bracketDepth == 0 && type == ETokenType.END) {
				blockDepth--;
			} else if (bracketDepth == 0 && blockDepth <= 0 && SEPARATORS.contains(type)) {
				return index + 1;
			}
		}
		return index;
	}
}
