/*
 * Holds the six values of one scanned token and returns them unchanged through the IToken getters.
 * All fields are final and equals is not overridden, so two tokens are equal only if they are the
 * same object.
 */
package eu.galriro.check.framework.scanner;

/**
 * Plain implementation of {@link IToken}. Tokens are equal only if they are the same object.
 */
public class Token implements IToken {

	private final ETokenType type;
	private final String text;
	private final ELanguage language;
	/**
	 * This is the character index of the token's first character in the scanned text.
	 */
	private final int offset;
	/**
	 * Counting starts at 1; an EOL token carries the line it ends.
	 */
	private final int lineNumber;
	private final String originId;

	public Token(ETokenType type, String text, ELanguage language, int offset, int lineNumber, String originId) {
		this.type = type;
		this.text = text;
		this.language = language;
		this.offset = offset;
		this.lineNumber = lineNumber;
		this.originId = originId;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public ETokenType getType() {
		return type;
	}

	@Override
	public ELanguage getLanguage() {
		return language;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public String getOriginId() {
		return originId;
	}
}
