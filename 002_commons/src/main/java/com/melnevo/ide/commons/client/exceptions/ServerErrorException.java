package com.melnevo.ide.commons.client.exceptions;

import com.melnevo.ide.commons.servers.EMelnevoServerState;

import java.net.URI;

/** Thrown when the Melnevo server answers with an error code or an answer the client cannot use. */
public class ServerErrorException extends NetworkExceptionBase {

	public ServerErrorException(URI serverUrl, String message) {
		super("Melnevo server " + serverUrl + ": " + message, EMelnevoServerState.SERVER_ERROR);
	}
}
