package com.melnevo.ide.commons.vcs;

import java.io.IOException;

/** Thrown if a working copy cannot be read. */
public class CheckoutException extends IOException {

	private static final long serialVersionUID = 1L;

	public CheckoutException(String message) {
		super(message);
	}

	public CheckoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
