package eu.galriro.check.matlab;

/**
 * Thrown if action text cannot be scanned or parsed.
 */
public class MatlabActionParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public MatlabActionParserException(String message) {
		super(message);
	}

	public MatlabActionParserException(Throwable cause) {
		super(cause);
	}
}
