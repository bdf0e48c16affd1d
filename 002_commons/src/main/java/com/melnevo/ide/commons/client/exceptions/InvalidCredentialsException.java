package com.melnevo.ide.commons.client.exceptions;

import com.melnevo.ide.commons.servers.EMelnevoServerState;

import java.net.URI;

/** Thrown when the Melnevo server rejects the user name or access key. */
public class InvalidCredentialsException extends NetworkExceptionBase {

	public InvalidCredentialsException(URI serverUrl) {
		super("Melnevo server " + serverUrl + " rejected the credentials", EMelnevoServerState.CREDENTIALS_INVALID);
	}
}
