package eu.galriro.check.framework.shallowparser;

import eu.galriro.check.framework.scanner.ELanguage;

/**
 * Creates shallow parsers.
 */
public class ShallowParserFactory {

	/** Creates a shallow parser for the language. */
	public static IShallowParser createParser(ELanguage language) throws ShallowParserException {
		if (language != ELanguage.MATLAB) {
			throw new ShallowParserException("No shallow parser for " + language);
		}
		return new MatlabShallowParser();
	}
}
