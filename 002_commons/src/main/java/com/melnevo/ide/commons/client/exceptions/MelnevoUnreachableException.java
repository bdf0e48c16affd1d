package com.melnevo.ide.commons.client.exceptions;

import com.melnevo.ide.commons.servers.EMelnevoServerState;

import java.net.URI;

/** Thrown when the Melnevo server at the given URL could not be reached. */
public class MelnevoUnreachableException extends NetworkExceptionBase {

	public MelnevoUnreachableException(URI serverUrl) {
		super("Melnevo server " + serverUrl + " is unreachable", EMelnevoServerState.UNREACHABLE);
	}

	/** Keeps the failure that made the server unreachable as cause. */
	public MelnevoUnreachableException(URI serverUrl, Throwable cause) {
		this(serverUrl);
		initCause(cause);
	}
}
