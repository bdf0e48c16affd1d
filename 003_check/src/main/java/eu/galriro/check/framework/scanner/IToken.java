package eu.galriro.check.framework.scanner;

/**
 * A token of scanned text.
 */
public interface IToken {

	/** Returns the text of the token. */
	String getText();

	/** Returns the type of the token. */
	ETokenType getType();

	/** Returns the language the token was scanned in. */
	ELanguage getLanguage();

	/** Returns the offset of the token's first character in the text. */
	int getOffset();

	/** Returns the line of the token, starting at 1. */
	int getLineNumber();

	/** Returns the id of the text's origin, e.g. its path. */
	String getOriginId();
}
