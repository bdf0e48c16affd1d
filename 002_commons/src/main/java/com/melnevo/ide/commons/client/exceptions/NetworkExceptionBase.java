package com.melnevo.ide.commons.client.exceptions;

import com.melnevo.ide.commons.servers.EMelnevoServerState;

/**
 * Base class of the exceptions thrown when the Melnevo server could not be used, e.g. because it is unreachable or
 * rejects the credentials. Each tells the {@link EMelnevoServerState server state} it implies.
 */
public abstract class NetworkExceptionBase extends Exception {

	private final EMelnevoServerState serverState;

	protected NetworkExceptionBase(String message, EMelnevoServerState serverState) {
		super(message);
		this.serverState = serverState;
	}

	/** The state the server is in, as shown by this exception. */
	public EMelnevoServerState getServerState() {
		return serverState;
	}
}
