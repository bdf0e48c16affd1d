package com.melnevo.ide.commons.client.exceptions;

/**
 * Base class of the exceptions thrown when the Melnevo server was reached, but could not answer the request, e.g.
 * because the requested project does not exist.
 */
public abstract class ApiExceptionBase extends Exception {

	protected ApiExceptionBase(String message) {
		super(message);
	}
}
