package com.melnevo.ide.commons.client.exceptions;

/** Thrown when the Melnevo server is too old to support a request. */
public class ApiNotSupportedException extends ApiExceptionBase {

	private final String lowestSupportedServerVersion;

	public ApiNotSupportedException(String lowestSupportedServerVersion) {
		super("The request needs a Melnevo server of version " + lowestSupportedServerVersion + " or newer");
		this.lowestSupportedServerVersion = lowestSupportedServerVersion;
	}

	/** The lowest server version that supports the request. */
	public String getLowestSupportedServerVersion() {
		return lowestSupportedServerVersion;
	}
}
