package com.melnevo.ide.commons.servers;

/** The states a Melnevo server can be in, as seen by the IDE. */
public enum EMelnevoServerState {

	/** The server answered and its license is valid. */
	REACHABLE("Server is reachable"),

	/** The server could not be reached. */
	UNREACHABLE("Server is unreachable"),

	/** The server answered, but its license is invalid or expired. */
	LICENSE_INVALID("Server license is invalid or expired"),

	/** The server rejected the credentials. */
	CREDENTIALS_INVALID("Invalid credentials (user name or access key)"),

	/** The server does not support an API version this client can use. */
	API_NOT_SUPPORTED("Server API version is not supported"),

	/** The server answered with an unexpected error. */
	SERVER_ERROR("Server responded with an error");

	private final String description;

	EMelnevoServerState(String description) {
		this.description = description;
	}

	/** Returns a human-readable description of this state. */
	public String getDescription() {
		return description;
	}
}
