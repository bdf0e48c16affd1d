package com.melnevo.ide.commons.plugin.services;

/**
 * Thrown if a resource is of a type that cannot be handled, e.g. a binary file that should be read as text.
 */
public class UnsupportedTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedTypeException(String message) {
		super(message);
	}

	public UnsupportedTypeException(String message, Throwable cause) {
		super(message, cause);
	}
}
