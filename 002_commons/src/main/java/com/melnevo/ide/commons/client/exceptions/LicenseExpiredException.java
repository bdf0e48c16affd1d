package com.melnevo.ide.commons.client.exceptions;

import com.melnevo.ide.commons.servers.EMelnevoServerState;

import java.net.URI;

/** Thrown when a call needs a valid license, but the Melnevo server has none. */
public class LicenseExpiredException extends NetworkExceptionBase {

	public LicenseExpiredException(URI serverUrl, String message) {
		super(serverUrl + ": " + message, EMelnevoServerState.LICENSE_INVALID);
	}
}
