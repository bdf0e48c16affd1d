package eu.galriro.check.framework.shallowparser;

import eu.galriro.check.framework.scanner.IToken;
import eu.galriro.check.framework.shallowparser.framework.ShallowEntity;

import java.util.List;

/**
 * Parses tokens into coarse entities such as methods and statements.
 */
public interface IShallowParser {

	/** Returns the top-level entities of the tokens. */
	List<ShallowEntity> parseTopLevel(List<IToken> tokens);
}
