package eu.galriro.check.framework.shallowparser;

/**
 * Thrown if no shallow parser can be created.
 */
public class ShallowParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ShallowParserException(String message) {
		super(message);
	}
}
